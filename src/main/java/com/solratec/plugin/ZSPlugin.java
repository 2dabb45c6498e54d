/*
 * Loads the attribution plugins listed in the settings' plugin JSON and fans each SDK event out to
 * them. initApplication must run first: it parses the entry, builds each plugin by class name with
 * its entry name, and keeps those whose initApplication did not throw, in settings order. The
 * later event methods just loop over that map, so a plugin that failed to load misses every event.
 * callFunction addresses a single plugin by its entry name.
 */
package com.solratec.plugin;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugins of the settings' "plugin" entries that name a className, by entry name; each event
 * is handed to all of them.
 */
public class ZSPlugin {

	private static final String Tag = "ZSPlugin";
	private static final ZSPlugin sInstance = new ZSPlugin();

	/**
	 * Parsed plugin entry keyed by plugin name; ZSTfUtil and each plugin read their rules from it
	 * on every call.
	 */
	private JSONObject mPluginData = new JSONObject();
	private final Map<String, BaseTFPluhin> mPlugins = new LinkedHashMap<>();

	public static ZSPlugin getInstance() {
		return sInstance;
	}

	public void initApplication(Application app) {
		ZSActionType actionType = ZSActionType.initApplication;
		// Clearing first makes a second initApplication replace the set instead of adding
		// duplicates; on a parse failure the set stays empty.
		mPlugins.clear();
		try {
			// A missing key yields "", which org.json rejects, so no plugins load and the error is
			// logged.
			mPluginData = new JSONObject(ZSProperties.getValue(app, "plugin", actionType));
		} catch (JSONException e) {
			ZSLog.error(Tag, actionType, "parse plugin data error");
			return;
		}
		Iterator<String> names = mPluginData.keys();
		while (names.hasNext()) {
			String name = names.next();
			JSONObject data = getPluginData(name);
			String className = data.optString("className");
			if (TextUtils.isEmpty(className)) {
				continue;
			}
			try {
				// Needs a public constructor taking the entry name; a class that is not a
				// BaseTFPluhin fails the cast and is only logged.
				BaseTFPluhin plugin = (BaseTFPluhin) Class.forName(className).getConstructor(String.class).newInstance(name);
				plugin.initApplication(app, data);
				// Stored only after initApplication succeeds, so a plugin that throws there
				// receives no later event.
				mPlugins.put(name, plugin);
			} catch (Exception e) {
				ZSLog.error(Tag, actionType, "create plugin " + className + " error: " + e);
			}
		}
	}

	/**
	 * The settings entry of that plugin, empty when there is none.
	 */
	JSONObject getPluginData(String name) {
		// Returns the held object, so changes made to it show up in later rule reads; the empty
		// object for a missing name is new each time, so writes to it are lost.
		JSONObject data = mPluginData.optJSONObject(name);
		return data == null ? new JSONObject() : data;
	}

	public void initActivity(Activity activity) {
		for (BaseTFPluhin plugin : mPlugins.values()) {
			plugin.initActivity(activity);
		}
	}

	public void onRegister(String accountId, String channel) {
		for (BaseTFPluhin plugin : mPlugins.values()) {
			plugin.onRegister(accountId, channel);
		}
	}

	public void onLogin(String uid, String channel) {
		for (BaseTFPluhin plugin : mPlugins.values()) {
			plugin.onLogin(uid, channel);
		}
	}

	public void onPurchase(String sdkorderId, String cporderId, String openID, String type,
						   String name, String id, String channel, int value) {
		for (BaseTFPluhin plugin : mPlugins.values()) {
			plugin.onPurchase(sdkorderId, cporderId, openID, type, name, id, channel, value);
		}
	}

	public void onLogout() {
		for (BaseTFPluhin plugin : mPlugins.values()) {
			plugin.onLogout();
		}
	}

	public void onExit() {
		for (BaseTFPluhin plugin : mPlugins.values()) {
			plugin.onExit();
		}
	}

	public void logAction(String action, JSONObject jsonObject) {
		for (BaseTFPluhin plugin : mPlugins.values()) {
			plugin.logAction(action, jsonObject);
		}
	}

	/**
	 * Calls a function of one plugin by name; null (logged) when that plugin is not held.
	 */
	public Object callFunction(String pluginName, String funcName, Object... args) {
		BaseTFPluhin plugin = mPlugins.get(pluginName);
		if (plugin == null) {
			ZSLog.info(Tag, "callFunction: no plugin " + pluginName);
			return null;
		}
		return plugin.callFunction(funcName, args);
	}
}
