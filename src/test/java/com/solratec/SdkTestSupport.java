/*
 * Test helpers that rebuild a new-process state, start the SDK the way a game does, and pump the
 * Robolectric main looper until background platform answers arrive. freshProcess resets OaidUtil's
 * static fields by reflection and empties the recording fields of the OAID, AppLog and
 * GravityEngine classes. start runs initApplication and init against a local PlatformServer that
 * is started once and reused by later tests. await drives the looper so that post's main-thread
 * answers are delivered.
 */
package com.solratec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.platform.PlatformServer;
import com.solratec.plugin.oaid.OaidAPI;
import com.solratec.util.OaidUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zsopensdk.ZSController;

import cn.gravity.android.GravityEngineSDK;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK as a game does, on a fresh process's state, and waits for its callbacks.
 */
public final class SdkTestSupport {

	/**
	 * Static so the server and its port outlive a single test; it is started by the first call to
	 * start.
	 */
	private static PlatformServer sPlatform;

	/** Records each answer as "ok", "ok:params" or "fail:code". */
	public static class Rec implements IZSListener, IZSOpenListenter {
		/**
		 * Answers from post are appended here on the main thread while the looper is pumped.
		 */
		public final List<String> calls = new ArrayList<>();

		@Override
		public void onSuccess() {
			calls.add("ok");
		}

		@Override
		public void onSuccess(String params) {
			calls.add("ok:" + params);
		}

		@Override
		public void onFailed(int code) {
			calls.add("fail:" + code);
		}

		/** Waits for the first answer. */
		public String first() {
			// Fails the test if no answer arrives within 10 s.
			await(() -> !calls.isEmpty());
			return calls.get(0);
		}
	}

	/** The static state a new process starts with: OAID nothing yet, stand-ins empty. */
	public static void freshProcess() throws Exception {
		// Each pair is a field name and the value a new process starts with; the names must match
		// OaidUtil's declared fields, or getDeclaredField throws.
		for (Object[] field : new Object[][]{{"sOaid", null}, {"sOaidSave", ""}, {"sIsHandleOaid", false},
				{"oaidSdkStatus", false}, {"oldVersion_oaidSdkStatus", false}}) {
			setOaidUtil((String) field[0], field[1]);
		}
		// The queue is emptied in place because the field is read, not replaced.
		Field queue = OaidUtil.class.getDeclaredField("sOaidListenerQueue");
		queue.setAccessible(true);
		((List<?>) queue.get(null)).clear();
		OaidAPI.sDeviceOaid = null;
		GravityEngineSDK.sPostbacks = new JSONArray();
		AppLog.sEvents.clear();
	}

	public static void setOaidUtil(String name, Object value) throws Exception {
		Field field = OaidUtil.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** initApplication and init as a game calls them, with the platform stand-in up. */
	public static Activity start(Rec init) throws Exception {
		ZSController.getInstance().initApplication(RuntimeEnvironment.getApplication());
		if (sPlatform == null) {
			// The port comes from serverUrl in the settings, so the server listens where post
			// sends.
			sPlatform = PlatformServer.start(URI.create(ZSDataCache.getInstance().getServerUrl()).getPort());
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZSController.getInstance().init(activity, new HashMap<>(), init);
		// Runs whatever init posted to the main looper before the test goes on.
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; a background call may answer meanwhile. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass first delivers Handler posts that background threads queued since the last
			// pass.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("no answer within 10 s");
			}
			try {
				// The short sleep lets the background request make progress between looper passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
