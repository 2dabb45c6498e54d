// Stand-in for the AppLog SDK (ad attribution): keeps the InitConfig it was started with and each
// event it is sent, as "name {params}", where a test can read them.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLog {

	public static InitConfig sConfig;
	public static final List<String> sEvents = new ArrayList<>();
	public static String sUserUniqueId;

	public static void setEncryptAndCompress(boolean enable) {
	}

	/**
	 * This stub only keeps config, unlike the real AppLog.init, which starts collecting and
	 * reporting.
	 */
	public static void init(Context context, InitConfig config, Activity activity) {
		sConfig = config;
	}

	public static void setUserUniqueID(String id) {
		sUserUniqueId = id;
	}

	public static void onEventV3(String event, JSONObject params) {
		sEvents.add(event + " " + params);
	}
}
