/*
 * Answers the questions attribution plugins ask before sending a purchase: how much to report,
 * whether the amount is too small, and whether only the first order counts. Rules come from the
 * plugin's live settings entry on each call. The first-order flag lives in ZSCoreUtil preferences,
 * so it survives restarts.
 */
package com.solratec.plugin;

import android.text.TextUtils;

import com.solratec.util.ZSCoreUtil;

import org.json.JSONObject;

/**
 * Order reporting rules of each ad type, from its plugin's settings entry.
 */
public class ZSTfUtil {

	public enum ADTYPE {
		/**
		 * Each constant carries the name of the settings entry its rules are read from.
		 */
		JL("rangersapplog"), GE("gravityengine");

		private final String mPlugin;

		ADTYPE(String plugin) {
			mPlugin = plugin;
		}
	}

	private static final ZSTfUtil sInstance = new ZSTfUtil();

	public static ZSTfUtil getInstance() {
		return sInstance;
	}

	private JSONObject rules(ADTYPE type) {
		return ZSPlugin.getInstance().getPluginData(type.mPlugin);
	}

	/**
	 * The amount scaled by reportRatio percent.
	 */
	public int getReportAmount(ADTYPE type, int amount) {
		// Integer arithmetic truncates: 19 at reportRatio 50 gives 19*50/100 = 9; with no ratio
		// set, the default of 100 returns the amount unchanged.
		return amount * rules(type).optInt("reportRatio", 100) / 100;
	}

	/**
	 * Amounts under minAmount are not reported.
	 */
	public boolean isShield(ADTYPE type, int amount) {
		// minAmount defaults to 0, so with no setting no non-negative amount is shielded.
		return amount < rules(type).optInt("minAmount");
	}

	/**
	 * False only when firstOrderOnly is set and an order was already reported.
	 */
	public boolean isEnabledReportOrder(ADTYPE type) {
		// With firstOrderOnly unset this is always true; otherwise any non-empty stored flag
		// blocks further orders.
		return !(rules(type).optBoolean("firstOrderOnly") && !TextUtils.isEmpty(ZSCoreUtil.getParam(flagKey(type), "")));
	}

	public void setReportOrderFlag(ADTYPE type) {
		ZSCoreUtil.saveParam(flagKey(type), "1");
	}

	private static String flagKey(ADTYPE type) {
		// Uses the enum name, e.g. zsopenSdk_reportOrder_GE, so each ad type keeps its own flag.
		return "zsopenSdk_reportOrder_" + type;
	}
}
