// Stand-in for the AppLog SDK's start settings (see AppLog).
package com.bytedance.applog;

public class InitConfig {

	public final String appId;
	public final String channel;
	public boolean logEnable;
	public ILogger logger;

	public InitConfig(String appId, String channel) {
		this.appId = appId;
		this.channel = channel;
	}

	/**
	 * This setter and the others here without a field do nothing, while the real InitConfig keeps
	 * their settings.
	 */
	public void setUriConfig(int config) {
	}

	public void setImeiEnable(boolean enable) {
	}

	public void setAutoTrackEnabled(boolean enable) {
	}

	public void setLogEnable(boolean enable) {
		logEnable = enable;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	public void setEnablePlay(boolean enable) {
	}

	public void setAutoStart(boolean autoStart) {
	}
}
