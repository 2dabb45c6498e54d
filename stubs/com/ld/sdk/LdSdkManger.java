// Stand-in for the LD channel SDK (its sign-in and billing views): init answers at once; the login,
// exit and charge views only keep what they were handed, and the user answers them (in a test, the
// test's own call on the kept callback).
package com.ld.sdk;

import android.app.Activity;

import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;

public class LdSdkManger {

	private static final LdSdkManger sInstance = new LdSdkManger();

	public LoginCallBack loginCallBack;
	public ExitCallBack exitCallBack;
	public LdPayInfo payInfo;
	public PayCallback payCallback;
	public LdGameInfo gameInfo;

	public static LdSdkManger getInstance() {
		return sInstance;
	}

	public void init(Activity activity, String appKey, InitCallBack callBack) {
		if (appKey == null || appKey.isEmpty()) {
			callBack.onFail("appKey is empty");
		} else {
			callBack.onSuccess();
		}
	}

	public void showLoginView(Activity activity, LoginCallBack callBack) {
		loginCallBack = callBack;
	}

	public void showExitView(Activity activity, ExitCallBack callBack) {
		exitCallBack = callBack;
	}

	public void showChargeView(Activity activity, LdPayInfo info, PayCallback callBack) {
		payInfo = info;
		payCallback = callBack;
	}

	public void enterGame(Activity activity, LdGameInfo info, EntryCallback callBack) {
		gameInfo = info;
		callBack.callback(0, "ok");
	}
}
