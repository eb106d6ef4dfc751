/*
 * Holds one entry's title, description, icon resource id, method and parameter strings as public
 * fields, all set by the constructor.
 */
package com.lantefen.display.control;

public class GetMoneyListItemInfo {
    
	

	public GetMoneyListItemInfo(String title, String desc, int image,
			String method,String param) {
		m_title = title;
		m_desc = desc;
		m_image = image;
		m_method = method;
		m_param = param;
	}

	public String m_title = "";

	public String m_desc = "";

	public int m_image = 0;

	public String m_method = "";
	
	public String m_param = "";
}
