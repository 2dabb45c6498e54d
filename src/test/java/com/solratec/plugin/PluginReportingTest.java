/*
 * Robolectric tests of attribution reporting, driven through ZSController and ZSPlugin as a game
 * would: purchases, purchase gates, report rules, dry-run postbacks and by-name functions. Each
 * test starts from freshProcess and a new SDK start, then inspects what the GravityEngine and
 * AppLog classes recorded. The expected values show both plugins reporting whole yuan: an order of
 * 1999 fen reaches AppLog as currency_amount 19 and GravityEngine as 1900.
 */
package com.solratec.plugin;

import static com.solratec.SdkTestSupport.await;
import static com.solratec.plugin.ZSTfUtil.ADTYPE.GE;
import static com.solratec.plugin.ZSTfUtil.ADTYPE.JL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;
import com.ld.sdk.LdSdkManger;
import com.solratec.SdkTestSupport;
import com.solratec.SdkTestSupport.Rec;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.zsopensdk.ZSController;

import cn.gravity.android.GravityEngineSDK;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plugins' reporting as a game reaches it, through ZSController and ZSPlugin.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginReportingTest {

	private final ZSPlugin plugins = ZSPlugin.getInstance();
	private GravityEngineSDK ge;

	@Before
	public void start() throws Exception {
		SdkTestSupport.freshProcess();
		SdkTestSupport.start(new Rec());
		// The GravityEngineSDK instance started by this test's plugin initialization; its sent
		// list holds every call made on it.
		ge = GravityEngineSDK.sLastStarted;
	}

	private static long count(List<String> sent, String part) {
		// Counts recorded lines that contain part, e.g. "trackPayEvent" for GravityEngine orders.
		return sent.stream().filter(line -> line.contains(part)).count();
	}

	/** What the pay listener hands the plugins for a paid order of 19.99 yuan. */
	private void buy() {
		plugins.onPurchase("ZS1", "cp-1", "ld_u1", "gems", "gem pack", "gem_1", "ld", 1999);
	}

	private long ordersSent() {
		// One order that reaches both plugins counts as 2.
		return count(ge.sent, "trackPayEvent") + count(AppLog.sEvents, "purchase ");
	}

	@Test
	public void paidOrderReachesBothPlugins() {
		LdSdkManger ld = LdSdkManger.getInstance();
		Rec login = new Rec();
		ZSController.getInstance().login(null, login);
		// The channel SDK's login callback starts the platform login; first waits for the game
		// listener's answer, so mUid is set before paying.
		ld.loginCallBack.loginSuccess("u-buy", "1700000000", "sign");
		login.first();
		// Cleared so await can tell when this pay call has handed its own callback to the channel
		// SDK.
		ld.payCallback = null;
		ZSController.getInstance().pay(new ZSPayInfo("cp-9", "gem_200", "200 gems", "gems", 19.99,
				new ZSPayInfo.RoleInfo("r1", "Hero", "z1", "Zone 1")), new Rec());
		await(() -> ld.payCallback != null);
		// paySuccess triggers the wrapped pay listener, which calls ZSPlugin.onPurchase with 1999
		// fen for 19.99 yuan.
		ld.payCallback.paySuccess("1", "ld-order", "1700000000");

		// GravityEngine gets 1900, that is 1999 fen reported as 19 whole yuan times 100, together
		// with the order id the channel was given.
		assertTrue(ge.sent.toString(), ge.sent.contains("trackPayEvent [1900, CNY, " + ld.payInfo.orderId + ", 200 gems, ld]"));
		assertEquals(AppLog.sEvents.toString(), 1, count(AppLog.sEvents,
				"\"content_type\":\"gems\",\"content_name\":\"200 gems\",\"content_id\":\"gem_200\",\"content_num\":1,"
						+ "\"payment_channel\":\"ld\",\"currency\":\"CNY\",\"is_success\":true,\"currency_amount\":19}"));
	}

	@Test
	public void purchaseGatesSendNothingUntilAnOrderIsSent() throws Exception {
		// These are the live settings entries, so each put below changes the rules the plugins
		// read on the next buy.
		List<JSONObject> entries = Arrays.asList(plugins.getPluginData("gravityengine"), plugins.getPluginData("rangersapplog"));
		// Three gates in turn, each enough on its own to block the 19-yuan order: plugin disabled,
		// pay reporting off, and a minimum of 20 above 19.
		for (JSONObject entry : entries) entry.put("status", false);
		buy();
		for (JSONObject entry : entries) entry.put("status", true).put("payStatus", false);
		buy();
		for (JSONObject entry : entries) entry.put("payStatus", true).put("minAmount", 20);
		buy();
		assertEquals(0, ordersSent());

		for (JSONObject entry : entries) entry.put("minAmount", 1).put("firstOrderOnly", true);
		// With every gate open and firstOrderOnly set, the first order goes to both plugins and
		// sets their flags, so the second buy adds nothing.
		buy();
		assertEquals("the first order is sent", 2, ordersSent());
		buy();
		assertEquals(2, ordersSent());
	}

	@Test
	public void reportRules() throws Exception {
		ZSTfUtil tf = ZSTfUtil.getInstance();
		// 50 percent of 19 is 9.5, truncated to 9; minAmount 10 shields 9 but not 10; JL has no
		// rules, so its amount stays 19.
		plugins.getPluginData("gravityengine").put("reportRatio", 50).put("minAmount", 10).put("firstOrderOnly", true);
		assertEquals(9, tf.getReportAmount(GE, 19));
		assertTrue(tf.isShield(GE, 9));
		assertFalse(tf.isShield(GE, 10));
		assertEquals(19, tf.getReportAmount(JL, 19));

		assertTrue(tf.isEnabledReportOrder(GE));
		tf.setReportOrderFlag(GE);
		assertFalse(tf.isEnabledReportOrder(GE));
		assertTrue("JL has its own flag and no firstOrderOnly", tf.isEnabledReportOrder(JL));

		// Restarting rebuilds the settings from the file, so firstOrderOnly has to be put again,
		// while the flag itself persists in preferences.
		SdkTestSupport.start(new Rec());
		plugins.getPluginData("gravityengine").put("firstOrderOnly", true);
		assertFalse("the flag outlives a restart", tf.isEnabledReportOrder(GE));
	}

	@Test
	public void dryRunForwardsBytedancePostback() throws Exception {
		// The second entry's postback_value of 250 is expected to reach AppLog as an extra
		// purchase with currency_amount 2, beside the normal 19, while GravityEngine records
		// sendDryRunResult.
		GravityEngineSDK.sPostbacks = new JSONArray("[{\"click_company\":\"tencent\",\"postback_value\":300},"
				+ "{\"click_company\":\"bytedance\",\"postback_value\":250}]");
		buy();
		assertTrue(ge.sent.toString(), ge.sent.contains("sendDryRunResult [trace-1, PAY]"));
		assertEquals(AppLog.sEvents.toString(), 1, count(AppLog.sEvents, "\"currency_amount\":2}"));
		assertEquals(1, count(AppLog.sEvents, "\"currency_amount\":19}"));
	}

	@Test
	public void callFunctionReachesEveryEntry() throws Exception {
		JSONObject props = new JSONObject().put("k", 1);
		// Each row is a GravityEngine function name followed by its arguments; every call must
		// show up exactly once as "name [" in the sent list.
		Object[][] geCalls = {{"user_set", props}, {"user_setOnce", props}, {"user_increment", "coins", 5},
				{"user_max", "lv", 3}, {"user_min", "lv", 1}, {"user_append", props}, {"user_uniqAppend", props},
				{"user_delete"}, {"user_unset", "k"}, {"track", "custom", props}, {"timeEvent", "custom"}, {"flush"},
				{"trackAdShowEvent", "csj", "p1", "", "reward", "", 1.5f}};
		for (Object[] call : geCalls) {
			plugins.callFunction("gravityengine", (String) call[0], Arrays.copyOfRange(call, 1, call.length));
			assertEquals((String) call[0], 1, count(ge.sent, call[0] + " ["));
		}
		plugins.callFunction("gravityengine", "setSuperProperties", new JSONObject("{\"a\":1,\"b\":2}"));
		plugins.callFunction("gravityengine", "unsetSuperProperty", "a");
		// After a is unset from {a:1,b:2}, only b is left.
		assertEquals("{\"b\":2}", plugins.callFunction("gravityengine", "getSuperProperties").toString());
		plugins.callFunction("gravityengine", "clearSuperProperties");
		assertEquals("{}", plugins.callFunction("gravityengine", "getSuperProperties").toString());
		// logAction reaches GravityEngine as a track call with the same name and properties.
		plugins.logAction("level_up", props);
		assertTrue(ge.sent.contains("track [level_up, {\"k\":1}]"));

		// Each row gives the expected AppLog event name, the plugin method to call and then its
		// arguments; the recorded line must contain the name followed by a JSON object.
		Object[][] appLogCalls = {{"access_account", "onEventAccessAccount", "phone", true},
				{"quest", "onEventQuest", "q1", "main", "First", 1, true, "done"},
				{"update_level", "onEventUpdateLevel", 5}, {"create_gamerole", "onEventCreateGameRole", "r1"},
				{"check_out", "onEventCheckOut", "gems", "pack", "gem_1", 1, false, "", "CNY", true, 6},
				{"purchase", "onEventPurchaseForGE", "gems", "pack", "gem_1", 1, "ld", "CNY", true, 6},
				{"custom", "onEventV3", "custom", props}};
		for (Object[] call : appLogCalls) {
			plugins.callFunction("rangersapplog", (String) call[1], Arrays.copyOfRange(call, 2, call.length));
			assertEquals((String) call[1], 1, count(AppLog.sEvents, call[0] + " {"));
		}
		plugins.callFunction("rangersapplog", "onEventV3", "log_in", props);
		assertEquals("log_in is only sent by onLogin", 0, count(AppLog.sEvents, "log_in"));
		plugins.callFunction("rangersapplog", "setUserUniqueID", "u1");
		assertEquals("u1", AppLog.sUserUniqueId);

		// Each of these returns null: a plugin name that was not loaded, an unknown function, and
		// a null function name.
		assertNull(plugins.callFunction("gdtaction", "onPurchaseForGE"));
		assertNull(plugins.callFunction("gravityengine", "nope"));
		assertNull(plugins.callFunction("rangersapplog", null));
	}
}
