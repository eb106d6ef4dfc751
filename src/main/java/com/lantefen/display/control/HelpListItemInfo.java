/*
 * Holds one help entry's title, description, image resource id and method string, set by the
 * constructor.
 */
package com.lantefen.display.control;

public class HelpListItemInfo {
    
	

	public HelpListItemInfo(String title, String desc,int image, String method) {
		m_title = title;
		m_desc = desc;
		m_image = image;
		m_method = method;
	}

	public String m_title = "";

	public String m_desc = "";

	public int m_image = 0;

	public String m_method = "";
}
