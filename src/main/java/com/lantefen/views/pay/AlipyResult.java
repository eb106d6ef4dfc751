/*
 * A static table from Alipay resultStatus strings to Chinese messages for the user. For example,
 * "9000" means success, "6001" means the user cancelled, and "8000" means payment is still being
 * processed.
 */
package com.lantefen.views.pay;

import java.util.HashMap;

/**
 * Messages for Alipay's resultStatus codes.
 */
public class AlipyResult {
	public static final HashMap<String, String> sError = new HashMap<String, String>();

	static {
		sError.put("9000", "操作成功");
		sError.put("4000", "系统异常，订单支付失败");
		sError.put("4001", "数据格式不正确");
		sError.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sError.put("4004", "该用户已解除绑定");
		sError.put("4005", "绑定失败或没有绑定");
		sError.put("4006", "订单支付失败");
		sError.put("4010", "重新绑定账户");
		sError.put("6000", "支付服务正在进行升级操作");
		sError.put("6001", "用户中途取消支付操作");
		sError.put("6002", "网络连接异常");
		sError.put("8000", "正在处理中");
	}
}
