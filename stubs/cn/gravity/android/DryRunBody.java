// Stand-in for the GravityEngine SDK's dry-run request (see GravityEngineSDK).
package cn.gravity.android;

public class DryRunBody {

	final String traceId;
	DryRunAction action;

	public DryRunBody(String accessToken, String traceId) {
		this.traceId = traceId;
	}

	public void setAction(DryRunAction action) {
		this.action = action;
	}
}
