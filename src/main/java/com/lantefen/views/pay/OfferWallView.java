/*
 * Opens one of several third-party offer-wall SDKs, picked by the integer AdType given to the
 * static showOfferWall. The view class itself only sets a vertical orientation and keeps no state.
 * Each branch sets up its SDK and identifies the user by GlobalVar.phonenum. Branches 3 and 5 also
 * build a '#'-joined string of phone number, version name and an MD5 digest, then Base64 encode it
 * without line breaks. AdType values other than 3, 5, 6, 7 and 9 do nothing.
 */
package com.lantefen.views.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.widget.LinearLayout;

import cn.waps.AppConnect;

import com.dlnetwork.Dianle;
import com.lantefen.api.Arithmetic.Md5;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.GlobalVar;
import com.wiyun.offer.WiOffer;

import net.cyneza.wall.AdWall;
import net.cyneza.wall.AdWallManager;
import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;

public class OfferWallView extends LinearLayout {

	public OfferWallView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * The override has an empty body, so calls to it, including the one from Destroy, leave child
	 * views attached.
	 */
	@Override
	public void removeAllViews() {
	}

	public void Destroy() {
	
		removeAllViews();
	}

	/**
	 * Branches 3 and 7 cast m_context to Activity, so the context must be an Activity there. In
	 * branch 3 a failed cast or missing metadata is caught and logged, while branch 7 has no try
	 * and lets the exception propagate.
	 */
	public static void showOfferWall(Context m_context, int AdType) {
		switch (AdType) {
		case 3:
			try {
				StringBuilder userinfo = new StringBuilder();
				userinfo.append(GlobalVar.phonenum).append("#");
				userinfo.append(GlobalVar.getVersionName(true)).append("#");
				// The third field is an MD5 of the phone number and GlobalVar.Password wrapped in
				// fixed literals, so the string reads phone#version#digest before encoding.
				userinfo.append(Md5.MD5("$%^" + GlobalVar.phonenum
						+ "WAPS" + GlobalVar.Password));
				// 显示广告列表
				ActivityInfo mInfo = m_context.getPackageManager()
						.getActivityInfo(
								((Activity) m_context).getComponentName(),
								PackageManager.GET_META_DATA);
				// The two ids come from the application's WAPS_ID and WAPS_PID meta-data; if the
				// metaData bundle is absent, the NullPointerException lands in the catch below.
				AppConnect AppEarn = AppConnect
						.getInstance(
								mInfo.applicationInfo.metaData
										.getString("WAPS_ID"),
								mInfo.applicationInfo.metaData
										.getString("WAPS_PID"),
								m_context);
				// Base64.DEFAULT is zero, so the flags reduce to NO_WRAP and the encoded user info
				// carries no newline.
				AppEarn.showOffers(m_context, Base64.encodeToString(
						userinfo.toString().getBytes(),
						Base64.DEFAULT | Base64.NO_WRAP));
			} catch (Exception e) {
				// On any failure the exception message is logged at level 3 and no offer wall is
				// shown.
				AppApi.WriteLog(3, e.getMessage());
			}
			break;
		case 5:
			WiOffer.init(m_context, "YOUR_WIOFFER_APP_ID",
					"YOUR_WIOFFER_APP_SECRET");
			StringBuilder UserInfo = new StringBuilder();
			UserInfo.append(GlobalVar.phonenum).append("#");
			UserInfo.append(GlobalVar.getVersionName(true)).append("#");
			// Unlike branch 3, this digest covers only phone number and version name, with no
			// password.
			UserInfo.append(Md5.MD5(GlobalVar.phonenum
					+ GlobalVar.getVersionName(true)));
			WiOffer.setExtraInfo(
					"key",
					Base64.encodeToString(UserInfo.toString().getBytes(),
							Base64.DEFAULT | Base64.NO_WRAP));

			WiOffer.showOffers();
			break;
		case 6:
			try {
				// 初始化接口，应用启动的時候调用
				AdManager.getInstance(m_context).init("YOUR_YOUMI_APP_ID",
						"YOUR_YOUMI_APP_SECRET", false);
				// 调用 Offer 接口，应用启动的时候调用
				OffersManager.getInstance(m_context).onAppLaunch();
				// （可选）设置用户id
				OffersManager.getInstance(m_context).setCustomUserId(
						GlobalVar.phonenum);
				// 显示积分墙
				OffersManager.getInstance(m_context).showOffersWall();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:
			// Initialisation comes first, then the activity and service class names and the user
			// id, and only then the wall is shown; this branch has no exception handling.
			Dianle.initDianleContext((Activity) m_context,
					"YOUR_DIANLE_APP_ID");
			Dianle.setCustomActivity("com.dlnetwork.DianleOfferActivity");
			Dianle.setCustomService("com.dlnetwork.DianleOfferHelpService");
			Dianle.setCurrentUserID(m_context, GlobalVar.phonenum);// 用户ID,若有登录机制
			Dianle.showOffers((Activity) m_context);
			break;
		case 9:
			// 初始化积分墙
			AdWallManager.init(m_context, "YOUR_CYNEZA_APP_ID", "YOUR_CYNEZA_APP_SECRET", true);
			// 设置用户参数，该参数会出现在积分墙的日程列表上
			AdWall.setUserParam(GlobalVar.phonenum);
			// 显示积分墙
			AdWall.showAppOffers(null);
			break;
		}
	}
}
