// Stand-in for the GravityEngine SDK's callback (see GravityEngineSDK).
package cn.gravity.android;

public interface SendDryRunResultCallback {

	void onFailed(String errorMsg);

	void onSuccess();
}
