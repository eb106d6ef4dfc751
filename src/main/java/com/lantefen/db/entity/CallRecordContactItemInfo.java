/*
 * Plain data holder for a call-record contact: id, name, phone number, name pinyin and two untyped
 * index fields.
 */
package com.lantefen.db.entity;

/**
 * 
 * 通讯录联系人具体项结构
 * 
 */

public class CallRecordContactItemInfo {
	public long CallRecordContactId = 0;// Id
	public String ContactName = "";// 联系人名称
	public String PhoneNum = "";// 号码
	public String ContactNamePy = null;// 联系人名称拼音值
	public Object leterIndex;
	public Object leterIndexEnd;
}
