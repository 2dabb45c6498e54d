// Stand-in for the LD channel SDK's callback (see com.ld.sdk.LdSdkManger).
package com.ld.sdk.account.api;

public interface PayCallback {

	void paySuccess(String status, String orderId, String timestamp);

	void payFail(String err);

	void payCancel();
}
