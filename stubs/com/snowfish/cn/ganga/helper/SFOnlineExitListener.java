/* 替身：Snowfish 渠道 SDK 拿不到，这是代替它的接口，只有 MainActivity 用到的方法。 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onNoExiterProvide();

	void onSDKExit(boolean exit);
}
