/*
 * Common state and helpers for the attribution plugins that ZSPlugin builds by reflection from a
 * settings entry and then feeds every game event. A subclass gets its entry name through the
 * one-String constructor and fills functionMap in setFunctionMap. It receives initApplication with
 * its entry and later initActivity. isEnabled and isPayEnabled consult the live settings entry on
 * each call, so changes to that entry apply at once, and callFunctionEX gives subclasses a generic
 * by-name dispatch for callFunction.
 */
package com.solratec.plugin;

import android.app.Activity;
import android.app.Application;

import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Base of the ad-attribution plugins. functionMap names the public methods a game may reach
 * through ZSPlugin.callFunction, with their parameter types.
 */
public abstract class BaseTFPluhin {

	protected String TAG;
	protected ZSTfUtil.ADTYPE mTfType;
	protected Activity mActivity;
	protected boolean mInitSuccess = false;
	protected Map<String, Class<?>[]> functionMap = new HashMap<>();

	private final String mModelName;

	/**
	 * setFunctionMap runs from this constructor: functionMap's initializer has already run, but a
	 * subclass's own field initializers have not, so setFunctionMap may only rely on base fields.
	 */
	public BaseTFPluhin(String modelname) {
		mModelName = modelname;
		TAG = modelname;
		setFunctionMap();
	}

	public abstract void initApplication(@NotNull Application application, @NotNull JSONObject jsonObject);

	public abstract void initActivity(@NotNull Activity activity);

	protected abstract void parseData(JSONObject jsonObject);

	protected abstract void setFunctionMap();

	public abstract Object callFunction(@NotNull String funcName, Object... args);

	public abstract void onPurchase(String sdkorderId, String cporderId, String openID, String type,
									String name, String id, String channel, int value);

	public abstract void onRegister(String accountId, String channel);

	public abstract void onLogin(String uid, String channel);

	public abstract void logAction(String action, JSONObject jsonObject);

	public abstract void onExit();

	public void onLogout() {
	}

	/**
	 * Calls the public method funcName with the types functionMap gives it; null (logged) when
	 * the name is not in the map or the call throws.
	 */
	protected Object callFunctionEX(String funcName, Object... args) {
		// A missing or null name gets null from the HashMap, so it ends as "not supported".
		Class<?>[] types = functionMap.get(funcName);
		if (types == null) {
			logi("callFunction " + funcName + " not supported");
			return null;
		}
		try {
			// getMethod finds only public methods whose declared parameter types equal the
			// registered array exactly; a wrong argument count or type, or an exception thrown
			// inside the method, lands in the catch.
			return getClass().getMethod(funcName, types).invoke(this, args);
		} catch (Exception e) {
			logi("callFunction " + funcName + " error: " + e);
			return null;
		}
	}

	/**
	 * The "status" of this plugin's settings entry.
	 */
	public boolean isEnabled() {
		// optBoolean gives false when the entry or its status key is absent, so a plugin without
		// settings counts as disabled.
		return ZSPlugin.getInstance().getPluginData(mModelName).optBoolean("status");
	}

	public boolean isPayEnabled() {
		return isEnabled() && ZSPlugin.getInstance().getPluginData(mModelName).optBoolean("payStatus");
	}

	/**
	 * One line per reporting call: what was asked and whether it was sent.
	 */
	protected void alog(String funcname, String funcdesc, String param, boolean sent) {
		ZSLog.info(TAG, funcname + "(" + funcdesc + ") " + param + (sent ? " sent" : " not sent"));
	}

	protected void logi(String msg) {
		ZSLog.info(TAG, msg);
	}

	protected void logi(String msg, ZSActionType actionType) {
		ZSLog.info(TAG, actionType, msg);
	}
}
