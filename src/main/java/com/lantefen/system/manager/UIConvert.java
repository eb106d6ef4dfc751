/*
 * Maps server-sent screen tags to app navigation. StringToFrameType turns a tag into a
 * RemoteFrameType, and openFrameByFrameType then either switches the main tab or opens an offer
 * wall with a fixed provider number.
 */
package com.lantefen.system.manager;

import android.content.Context;

import com.lantefen.views.pay.OfferWallView;

public class UIConvert {

	public static void openFrameByFrameType(final Context context,
			RemoteFrameType type, String payurl) {

		switch (type) {
		// The three tab targets share one branch, where the inner switch maps dial to tab 0,
		// contact to 1 and pay to 2. NONE matches no case and does nothing.
		case goto_PayMoney:
		case goto_dialFrom:
		case goto_contactFrom:
			int index = 0;
			switch (type) {
			case goto_dialFrom:
				index = 0;
				break;
			case goto_contactFrom:
				index = 1;
				break;
			case goto_PayMoney:
				index = 2;
				break;
			}
			AppApi.ShowMainTabIndex(index);
			break;
		case goto_yijifen:
			OfferWallView.showOfferWall(context, 8);
			break;
		case goto_dianjin:
			OfferWallView.showOfferWall(context, 1);
			break;
		case goto_youmi:
			OfferWallView.showOfferWall(context, 6);
			break;
		case goto_wanpu:
			OfferWallView.showOfferWall(context, 3);
			break;
		}

	}

	/**
	 * Tags must match a constant name exactly, case included; null, empty or unknown tags give
	 * NONE.
	 */
	public static RemoteFrameType StringToFrameType(String serverTagg) {
		RemoteFrameType result = RemoteFrameType.NONE;
		if (null != serverTagg && !"".equals(serverTagg)) {
			try {
				result = Enum.valueOf(RemoteFrameType.class, serverTagg);
			} catch (IllegalArgumentException e) {
			}

		}
		return result;
	}

	public enum RemoteFrameType {
		NONE, goto_dialFrom, goto_contactFrom, goto_PayMoney, goto_yijifen, goto_dianjin, goto_wanpu, goto_youmi
	}

}
