/*
 * 替身：Snowfish 渠道 SDK（登录和支付）拿不到，这是代替它的最简版本，只有 MainActivity 调用的方法。
 * 每个调用都以 tag SFOnlineHelper 记日志。登录只认 setAccount 设的账号（只由测试和启动程序设置），
 * 没有退出界面，支付总是未付。
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class SFOnlineHelper {
	private static final String TAG = "SFOnlineHelper";
	private static SFOnlineUser account;
	private static SFOnlineUser user;
	private static SFOnlineLoginListener loginListener;

	/** 渠道登录界面会返回的账号，null 为登录被拒 */
	public static void setAccount(SFOnlineUser account) {
		SFOnlineHelper.account = account;
	}

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		Log.i(TAG, "onCreate");
		user = null;// 新启动的 SDK 没有登录的用户
		listener.onResponse("success", "初始化成功");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		Log.i(TAG, "setLoginListener");
		loginListener = listener;
	}

	public static void login(Activity activity, Object customParams) {
		Log.i(TAG, "login " + customParams);
		if (account == null) {
			loginListener.onLoginFailed("登录被拒", customParams);
			return;
		}
		user = account;
		loginListener.onLoginSuccess(user, customParams);
	}

	public static void logout(Activity activity, Object customParams) {
		Log.i(TAG, "logout " + customParams);
		if (user == null) {
			return;
		}
		user = null;
		loginListener.onLogout(customParams);
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		Log.i(TAG, "exit");
		listener.onNoExiterProvide();
	}

	public static void pay(Context context, int price, String itemName, int count, String callBackInfo,
			String callBackUrl, SFOnlinePayResultListener listener) {
		Log.i(TAG, "pay " + price + " " + itemName + " " + count + " " + callBackInfo + " " + callBackUrl);
		listener.onFailed("未支付");
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
	}

	public static void setData(Context context, String key, Object value) {
		Log.i(TAG, "setData " + key + " " + value);
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onRestart(Activity activity) {
		Log.i(TAG, "onRestart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}
}
