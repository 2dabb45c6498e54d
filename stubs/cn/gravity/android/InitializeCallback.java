// Stand-in for the GravityEngine SDK's callback (see GravityEngineSDK).
package cn.gravity.android;

public interface InitializeCallback {

	void onFailed(String errorMsg, org.json.JSONObject extra);

	void onSuccess(org.json.JSONObject deviceInfo, org.json.JSONObject remoteConfig);
}
