// Stand-in for the LD channel SDK's callback (see com.ld.sdk.LdSdkManger).
package com.ld.sdk.account.api;

public interface ExitCallBack {

	void onFinish(int resultCode, String resultDesc);
}
