/*
 * Holds the data for one payment row: two titles, three description lines, a drawable resource id,
 * and payment fields (modes, price, pay id, method) kept as strings. All fields are public and
 * mutable. The constructor overwrites every field except m_height, so the other defaults never
 * survive construction.
 */
package com.lantefen.display.control;

public class PayMainListItemInfo {
	public String m_title1 = "";
	public String m_title2 = "";
	public String m_desc1 = "";
	public String m_desc2 = "";
	public String m_desc3 = "";
	/**
	 * PayMainItemListChild shows an image only when this is greater than 0.
	 */
	public int m_image = 0;
	public String m_paymodes = "";
	public String m_price = "0.0";
	public String m_payId = "0";
	public String m_method="";
	/**
	 * Not set by the constructor, so it stays 0 unless assigned later.
	 */
	public int m_height = 0;

	public PayMainListItemInfo(String PayMainItemTitle1, 
			String PayMainItemTitle2,String PayMainItemDes1,String PayMainItemDes2,String PayMainItemDes3,
			int ItemIcon,String PayMainitemModes,String PayMainitemPrice,String PayMainitemPayId,String method) {
		m_title1 = PayMainItemTitle1;
		m_title2 = PayMainItemTitle2;
		m_desc1 = PayMainItemDes1;
		m_desc2 = PayMainItemDes2;
		m_desc3 = PayMainItemDes3;
		m_image = ItemIcon;
		m_paymodes = PayMainitemModes;
		m_price = PayMainitemPrice;
		m_payId = PayMainitemPayId;
		m_method = method;
	}
}
