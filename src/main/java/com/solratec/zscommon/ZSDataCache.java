/*
 * Process-wide holder for the application and the basic settings, filled by initApplication, which
 * ZSController calls first. Until then getApplication returns null and the strings are empty.
 */
package com.solratec.zscommon;

import android.app.Application;

import com.solratec.zslog.ZSActionType;

/**
 * Values set once from the settings at start.
 */
public class ZSDataCache {

	private static final ZSDataCache sInstance = new ZSDataCache();

	private Application mApp;
	private boolean mDebugMode;
	private String mPackageCode = "";
	private String mServerUrl = "";

	public static ZSDataCache getInstance() {
		return sInstance;
	}

	public void initApplication(Application app) {
		ZSActionType actionType = ZSActionType.initApplication;
		mApp = app;
		// parseBoolean is true only for "true", in any letter case; a missing key reads as "" and
		// gives false.
		mDebugMode = Boolean.parseBoolean(ZSProperties.getValue(app, "debug", actionType));
		mPackageCode = ZSProperties.getValue(app, "packageCode", actionType);
		mServerUrl = ZSProperties.getValue(app, "serverUrl", actionType);
	}

	public Application getApplication() {
		return mApp;
	}

	public boolean isDebugMode() {
		return mDebugMode;
	}

	public String getPackageCode() {
		return mPackageCode;
	}

	/**
	 * Returns the same value as getPackageCode.
	 */
	public String getOriginalPackageCode() {
		return mPackageCode;
	}

	public String getServerUrl() {
		return mServerUrl;
	}
}
