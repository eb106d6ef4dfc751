package com.lantefen.display.control;

/**
 * 项目，所有项目按照此格式
 * 
 */
public class PayOneListItemInfo {
	/**
	 * This becomes the row's item_id, the value reported on tap.
	 */
	public int m_Itemid = 0;
	public String m_ItemTitle = "";
	public int m_ItemIcon = 0; 

	 
	/**
	 * 列表信息
	 * @param Itemid
	 * @param ItemTitle
	 * @param ItemIcon
	 */
	public PayOneListItemInfo(int Itemid, String ItemTitle, int ItemIcon) {
		m_Itemid = Itemid;
		m_ItemTitle = ItemTitle;
		m_ItemIcon = ItemIcon; 
	}
}
