/*
 * Parses XML text into a DOM and reads values back out. loadString builds a Document,
 * GetNodeByPath walks it by a slash-separated element path, and getStringByNode pulls the text
 * from the element found. Each step returns null on a bad input or a miss, and the next step turns
 * a null argument into null, so the three can be chained without checks.
 */
package com.lantefen.api.Arithmetic;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Xml {

	/**
	 *  加载XML
	 */
	public static Document loadString(String XmlString) {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止解析外部实体 (not every parser supports these features)
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder dombuilder = factory.newDocumentBuilder();

			//  \u8f6c\u6362\u4e3aUTF-8 \u7f16\u7801\u6d41
			InputSource inputS = new InputSource(new StringReader(XmlString));
			inputS.setEncoding("UTF-8");
			document = dombuilder.parse(inputS);
			return document;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	
	
	
	public static Node GetNodeByPath(Document doc,String NodePath)
	{
		Node node =null;
		
		if(doc==null)return node;
		
		// Only element children are compared, and the first match at each level is followed; a
		// leading slash yields an empty first segment that matches nothing, so "/root" returns
		// null while "root" finds the root element.
		String[] PathList=NodePath.split("/");
		NodeList TempLi= doc.getChildNodes();
		for(int j=0;j<PathList.length;j++)
		{
			NodeList level=TempLi;
			for(int i=0;i<TempLi.getLength();i++)
			{
				if(TempLi.item(i) instanceof Element)
				{
					Element elmt=(Element)TempLi.item(i);
					if(PathList[j].equals(elmt.getNodeName()))
					{
						if(j==PathList.length-1)
						{
							return TempLi.item(i);
						}else
						{
							TempLi= elmt.getChildNodes();
							break;
						} 
					}
				
				}
			}
			// A segment with no element at its level: the path does not exist.
			if(TempLi==level)return node;
		}
		
		return node;
	}
	
	
	
	/**
	 *  节点转换成字符串
	 *  支持单层结构
	 */
	public static String getStringByNode(Node node)
	{
		String nodeValue =null;
		if(node==null)return nodeValue;
		//支持单层结构
		if(node.getNodeType()== Node.ELEMENT_NODE && node.hasChildNodes())
		{
			int nodeChildSize=node.getChildNodes().getLength();
			// A single child gives that child's node value, which is the text for a text node but
			// null for an element child; with several children only Text nodes are joined, so
			// <a>x<b/>y</a> gives "xy".
			if(nodeChildSize < 2)
			{
				nodeValue= node.getFirstChild().getNodeValue();  
			}else
			{
				NodeList  nodeList= node.getChildNodes();
				StringBuilder  xmlTextBuild= new StringBuilder();
				for(int i=0 ;i< nodeChildSize;i++)
				{
					Node TempNode= nodeList.item(i);
					if(TempNode!=null&&(TempNode instanceof Text))
					{
						xmlTextBuild.append(TempNode.getNodeValue());
					}
				}
				nodeValue= xmlTextBuild.toString();
			}
		}
		return nodeValue;
	}
	
	
	

	
	
}
