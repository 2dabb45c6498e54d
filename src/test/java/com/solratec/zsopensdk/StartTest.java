/*
 * Checks what one SdkTestSupport.start sets up: the LD channel's init answer and GravityEngine
 * started with its access token. It also checks that GravityEngine is initialised with the
 * looked-up OAID as client id and name, that AppLog is started with its app id and channel, and
 * that the exit dialog flag is set. The second test shows that an LD channel built from an empty
 * config fails init.
 */
package com.solratec.zsopensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.solratec.SdkTestSupport;
import com.solratec.SdkTestSupport.Rec;
import com.solratec.plugin.oaid.OaidAPI;
import com.solratec.zschannel.ld.LDChannel;

import cn.gravity.android.GravityEngineSDK;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void freshProcess() throws Exception {
		SdkTestSupport.freshProcess();
	}

	@Test
	public void startInitialisesChannelAndBothPlugins() throws Exception {
		OaidAPI.sDeviceOaid = "A1B2C3D4-0001";
		Rec init = new Rec();
		SdkTestSupport.start(init);

		assertEquals("ok", init.first());
		GravityEngineSDK ge = GravityEngineSDK.sLastStarted;
		assertEquals("ge-access-token", ge.config.accessToken);
		assertTrue(ge.sent.toString(), ge.sent.contains("initialize [ge-access-token, A1B2C3D4-0001, A1B2C3D4-0001, 10001]"));
		assertEquals("10000001", AppLog.sConfig.appId);
		assertEquals("10001", AppLog.sConfig.channel);
		assertTrue(ZSController.getInstance().isShowExitDialog());
	}

	@Test
	public void emptyAppKeyFailsInit() {
		LDChannel channel = new LDChannel("ld");
		channel.initApplication(RuntimeEnvironment.getApplication(), new JSONObject());
		Rec init = new Rec();
		channel.init(Robolectric.buildActivity(Activity.class).setup().get(), new HashMap<>(), init);
		// The empty config leaves no appKey, so the LdSdkManger stub's init calls onFail, which
		// LDChannel answers as 2050016.
		assertEquals("fail:2050016", init.first());
	}
}
