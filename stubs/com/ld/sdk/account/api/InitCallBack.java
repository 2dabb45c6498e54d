// Stand-in for the LD channel SDK's callback (see com.ld.sdk.LdSdkManger).
package com.ld.sdk.account.api;

public interface InitCallBack {

	void onSuccess();

	void onFail(String msg);
}
