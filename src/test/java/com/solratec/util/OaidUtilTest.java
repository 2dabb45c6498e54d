/*
 * Exercises OaidUtil's OAID lookup, with the device id set through OaidAPI.sDeviceOaid. The
 * asynchronous getOaid(callback) answers into a Rec, often only after SdkTestSupport.idle, while
 * getOaid() blocks and returns the kept id. The tests also read the client id handed to
 * GravityEngine at start from the stub's recorded initialize line. That id is the OAID when there
 * is one, else the IMEI if READ_PHONE_STATE is granted, else ANDROID_ID, and once chosen it is
 * kept across freshProcess.
 */
package com.solratec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solratec.SdkTestSupport;
import com.solratec.SdkTestSupport.Rec;
import com.solratec.plugin.oaid.OaidAPI;
import com.solratec.zsopensdk.ZSController;

import cn.gravity.android.GravityEngineSDK;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The OAID lookup through OaidUtil after ZSController.initApplication, and GE's client id.
 */
@RunWith(RobolectricTestRunner.class)
public class OaidUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() throws Exception {
		SdkTestSupport.freshProcess();
	}

	private static Rec ask() {
		Rec rec = new Rec();
		// The answer can come later, so the Rec is handed back for the caller to read with first()
		// or after idle(), not inspected here.
		OaidUtil.getOaid(rec);
		return rec;
	}

	private static void assertGeClientId(String id) {
		// Matches the line the GravityEngineSDK stub records, where clientId and name both carry
		// the id: for A1B2-C3 it is initialize [ge-access-token, A1B2-C3, A1B2-C3, 10001].
		String initialize = "initialize [ge-access-token, " + id + ", " + id + ", 10001]";
		assertTrue(GravityEngineSDK.sLastStarted.sent.toString(), GravityEngineSDK.sLastStarted.sent.contains(initialize));
	}

	@Test
	public void startLooksUpOaidAndKeepsItAsGeClientId() throws Exception {
		OaidAPI.sDeviceOaid = "A1B2-C3";
		SdkTestSupport.start(new Rec());
		assertEquals("ok:A1B2-C3", ask().first());
		assertEquals("A1B2-C3", OaidUtil.getOaid());
		assertGeClientId("A1B2-C3");

		// The second start, with device OAID Z9, still hands GE A1B2-C3, so the chosen client id
		// outlives freshProcess and is not looked up again.
		SdkTestSupport.freshProcess();
		OaidAPI.sDeviceOaid = "Z9";
		SdkTestSupport.start(new Rec());
		assertGeClientId("A1B2-C3");
	}

	@Test
	public void geClientIdFallsBackToImeiThenAndroidId() throws Exception {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		SdkTestSupport.start(new Rec());
		assertGeClientId("android-id-1");

		// Overwriting the kept GE id makes the next start choose again; without it android-id-1
		// would be reused, as A1B2-C3 was above.
		ZSCoreUtil.saveParam("zsopenSdk_deveiceId_ge", "");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setImei("860000000000001");
		SdkTestSupport.start(new Rec());
		assertGeClientId("860000000000001");
	}

	@Test
	public void zeroIdMissingIdAndNoPlugin() throws Exception {
		ZSController.getInstance().initApplication(app);
		OaidAPI.sDeviceOaid = "00000000-0000-0000-0000-000000000000";
		assertAnswers("an all-zero id from both plugins", "ok:", ask());

		SdkTestSupport.freshProcess();
		ZSController.getInstance().initApplication(app);
		assertAnswers("both plugins on", "fail:" + OaidAPI.NO_OAID, ask());

		SdkTestSupport.freshProcess();
		assertAnswers("no OAID plugin on", "fail:2050014", ask());
	}

	@Test
	public void onlyOnePluginOnAnswersOnce() throws Exception {
		ZSController.getInstance().initApplication(app);
		SdkTestSupport.setOaidUtil("oldVersion_oaidSdkStatus", false);
		OaidAPI.sDeviceOaid = "ID-1";
		assertAnswers("only oaid2 on", "ok:ID-1", ask());

		SdkTestSupport.freshProcess();
		ZSController.getInstance().initApplication(app);
		SdkTestSupport.setOaidUtil("oaidSdkStatus", false);
		OaidAPI.sDeviceOaid = "ID-2";
		assertAnswers("only oaid on", "ok:ID-2", ask());
	}

	private static void assertAnswers(String message, String answer, Rec rec) {
		// first() is read before idling, and idling then lets any later answer land, so the
		// single-item check catches a request answered twice.
		rec.first();
		SdkTestSupport.idle();
		assertEquals(message, Collections.singletonList(answer), rec.calls);
	}

	@Test
	public void requestsQueueOneAtATimeAndBlockingGetWaits() {
		ZSController.getInstance().initApplication(app);
		long begin = System.currentTimeMillis();
		assertEquals("", OaidUtil.getOaid());
		assertTrue(System.currentTimeMillis() - begin >= 1000);

		OaidAPI.sDeviceOaid = "ID-1";
		Rec first = ask();
		OaidAPI.sDeviceOaid = "ID-2";
		Rec second = ask();
		assertTrue(first.calls.isEmpty() && second.calls.isEmpty());
		SdkTestSupport.idle();
		assertEquals(Collections.singletonList("ok:ID-1"), first.calls);
		// Queued behind the first, the second request gets ID-1 from the kept id even though the
		// device now reports ID-2.
		assertEquals("answered from the kept id", Collections.singletonList("ok:ID-1"), second.calls);
		assertEquals("ID-1", OaidUtil.getOaid());
	}
}
