/*
 * Runs the LD channel through ZSController as a game would, each test starting from an SDK already
 * started by SdkTestSupport.start. The LdSdkManger stub only keeps the callback each view is
 * handed, so the test plays the user by calling loginCallBack, exitCallBack or payCallback itself.
 * Answers land in a Rec as ok:<data> or fail:<code>, and the GravityEngine and AppLog stubs'
 * recorded lists are read back to count register, login and logout tracking. Calling
 * initApplication again mid-test makes login and pay answer 2050016, the code StartTest expects
 * when init fails.
 */
package com.solratec.zschannel.ld;

import static com.solratec.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.solratec.SdkTestSupport;
import com.solratec.SdkTestSupport.Rec;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.zsopensdk.ZSController;

import cn.gravity.android.GravityEngineSDK;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Login, logout, switch account, exit, pay and role data as a game runs them through ZSController,
 * the LD stand-in's views answered as a user.
 */
@RunWith(RobolectricTestRunner.class)
public class LDChannelTest {

	private final ZSController sdk = ZSController.getInstance();
	private final LdSdkManger ld = LdSdkManger.getInstance();
	private Activity activity;

	@Before
	public void start() throws Exception {
		SdkTestSupport.freshProcess();
		activity = SdkTestSupport.start(new Rec());
	}

	/**
	 * The login view is opened before sdk.login returns, so loginCallBack is set for the next
	 * line; the ok: prefix is cut and the rest parsed as the user JSON, e.g. u-login gives uid
	 * ld_u-login.
	 */
	private JSONObject login(String ldUid) throws Exception {
		Rec rec = new Rec();
		sdk.login(null, rec);
		ld.loginCallBack.loginSuccess(ldUid, "1700000000", "sign-" + ldUid);
		return new JSONObject(rec.first().substring("ok:".length()));
	}

	private Rec pay(double yuan) {
		Rec rec = new Rec();
		// Cleared so the wait below sees this call's callback and not the one left by the previous
		// pay.
		ld.payCallback = null;
		sdk.pay(new ZSPayInfo("cp-1", "gem_60", "60 gems", "gems", yuan,
				new ZSPayInfo.RoleInfo("r1", "Hero", "z1", "Zone 1")), rec);
		// Pay does not reach the charge view at once, so this waits until the view is opened or an
		// error has already answered the game.
		await(() -> ld.payCallback != null || !rec.calls.isEmpty());
		return rec;
	}

	private static long count(List<String> sent, String prefix) {
		return sent.stream().filter(line -> line.startsWith(prefix)).count();
	}

	@Test
	public void loginReachesPlatformAndPlugins() throws Exception {
		JSONObject user = login("u-login");
		assertEquals("ld_u-login", user.getString("uid"));
		assertFalse(user.getString("token").isEmpty());
		// A second login with the same uid is no longer new, which is why register is counted once
		// and login twice below.
		assertTrue(user.getBoolean("isNew"));
		assertFalse(login("u-login").getBoolean("isNew"));

		List<String> ge = GravityEngineSDK.sLastStarted.sent;
		assertEquals(1, count(ge, "trackRegisterEvent"));
		assertEquals(2, count(ge, "trackLoginEvent"));
		assertEquals(1, count(AppLog.sEvents, "register {\"method\":\"ld\""));
		assertEquals(2, count(AppLog.sEvents, "log_in {\"method\":\"ld\""));
	}

	@Test
	public void loginErrors() {
		Rec failed = new Rec();
		sdk.login(null, failed);
		ld.loginCallBack.loginFail("closed");
		assertEquals("fail:2050013", failed.first());

		Rec refused = new Rec();
		sdk.login(null, refused);
		ld.loginCallBack.loginSuccess("", "1700000000", "sign");
		assertEquals("fail:1001", refused.first());

		sdk.initApplication(RuntimeEnvironment.getApplication());
		Rec early = new Rec();
		sdk.login(null, early);
		assertEquals("fail:2050016", early.first());
	}

	@Test
	public void logoutByGameAndBySdk() throws Exception {
		login("u-logout");
		Rec out = new Rec();
		sdk.logout(out);
		assertEquals(Collections.singletonList("ok:"), out.calls);
		assertEquals(1, count(GravityEngineSDK.sLastStarted.sent, "trackLogoutEvent"));
		// After logout pay answers 1002 without opening the charge view.
		assertEquals("session ended", "fail:1002", pay(6.0).first());

		// Opening login again gives a new loginCallBack; an SDK-raised logout through it answers
		// the listener given to the earlier logout call, so out ends with two answers.
		sdk.login(null, new Rec());
		ld.loginCallBack.loginLogout();
		assertEquals(Arrays.asList("ok:", "ok:"), out.calls);
	}

	@Test
	public void sdkRaisedLogoutAndExitNeedNoListener() {
		sdk.login(null, new Rec());
		ld.loginCallBack.loginLogout();
		ld.loginCallBack.exitGame();
	}

	@Test
	public void switchAccountIsRefused() {
		Rec rec = new Rec();
		sdk.switchAccount(rec);
		assertEquals("fail:2050015", rec.first());
	}

	@Test
	public void exitAnswersOnlyResultZero() {
		Rec exit = new Rec();
		sdk.exit(exit);
		// Only result 0 answers the game; after result 1 the exit listener stays unanswered.
		ld.exitCallBack.onFinish(1, "stay");
		assertTrue(exit.calls.isEmpty());
		ld.exitCallBack.onFinish(0, "bye");
		assertEquals(Collections.singletonList("ok:"), exit.calls);

		sdk.initApplication(RuntimeEnvironment.getApplication());
		Rec noActivity = new Rec();
		sdk.exit(noActivity);
		// With no activity from init, exit answers at once instead of opening the exit view.
		assertEquals(Collections.singletonList("ok:"), noActivity.calls);
	}

	@Test
	public void payOrdersThenCharges() throws Exception {
		login("u-pay");
		Rec paid = pay(6.0);
		LdPayInfo info = ld.payInfo;
		assertTrue(info.orderId, info.orderId.startsWith("ZS"));
		// 6.0 yuan goes out as the string 600, the amount times 100.
		assertEquals("600", info.amount);
		// ZSPayInfo's second, fourth and third arguments land in productId, productDesc and
		// productName; the role fields map straight across.
		assertEquals(Arrays.asList("gem_60", "gems", "60 gems", "r1", "Hero", "z1", "Zone 1"), Arrays.asList(
				info.productId, info.productDesc, info.productName, info.roleId, info.roleName, info.serverId, info.serverName));
		ld.payCallback.paySuccess("1", "ld-order", "1700000000");
		// Success answers with the ZS order id, not LD's own ld-order.
		assertEquals(Collections.singletonList("ok:" + info.orderId), paid.calls);

		pay(6.5);
		// 6.5 still sends 600, so the amount is cut to whole yuan before it is multiplied by 100.
		assertEquals("600", ld.payInfo.amount);
	}

	@Test
	public void payErrors() throws Exception {
		login("u-pay-errors");
		Rec failed = pay(6.0);
		ld.payCallback.payFail("declined");
		assertEquals(Collections.singletonList("fail:2050005"), failed.calls);
		Rec cancelled = pay(6.0);
		ld.payCallback.payCancel();
		assertEquals(Collections.singletonList("fail:2050004"), cancelled.calls);
		assertEquals("fail:1003", pay(0.0).first());

		sdk.initApplication(RuntimeEnvironment.getApplication());
		assertEquals("fail:2050016", pay(6.0).first());
	}

	@Test
	public void reportDataEntersGame() {
		HashMap<String, Object> role = new HashMap<>();
		role.put("zoneid", "z1");
		role.put("roleid", "r1");
		role.put("rolename", "Hero");
		role.put("vip", "3");
		role.put("power", "1200");
		sdk.reportData(activity, role);

		LdGameInfo game = ld.gameInfo;
		// level, roleType and money are not in the map, so these are values LDChannel fills in;
		// vip and power are parsed from their strings into ints.
		assertEquals(Arrays.asList("z1", "r1", "Hero", "1", "无", "0"),
				Arrays.asList(game.serverId, game.roleId, game.roleName, game.level, game.roleType, game.money));
		assertEquals(3, game.vipLevel);
		assertEquals(1200, game.powerNum);
	}
}
