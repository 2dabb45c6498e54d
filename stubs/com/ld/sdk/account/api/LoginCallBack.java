// Stand-in for the LD channel SDK's callback (see com.ld.sdk.LdSdkManger).
package com.ld.sdk.account.api;

public interface LoginCallBack {

	void loginSuccess(String uid, String timestamp, String sign);

	void loginFail(String err);

	void loginLogout();

	void accountCancellation();

	void exitGame();
}
