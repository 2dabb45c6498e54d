// Stand-in for the GravityEngine SDK's callback (see GravityEngineSDK).
package cn.gravity.android;

public interface QueryDryRunInfoCallback {

	void onFailed(String errorMsg);

	void onSuccess(org.json.JSONArray postbackList);
}
