// Stand-in for the GravityEngine SDK's start settings (see GravityEngineSDK).
package cn.gravity.android;

import android.content.Context;

public class GEConfig {

	public enum ModeEnum {
		NORMAL, DEBUG
	}

	public final String accessToken;
	public ModeEnum mode = ModeEnum.NORMAL;

	private GEConfig(String accessToken) {
		this.accessToken = accessToken;
	}

	public static GEConfig getInstance(Context context, String accessToken) {
		return new GEConfig(accessToken);
	}

	public void setMode(ModeEnum mode) {
		this.mode = mode;
	}
}
