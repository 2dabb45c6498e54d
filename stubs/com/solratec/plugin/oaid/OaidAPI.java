// Stand-in for the OAID plugin (which asks the phone's vendor ID service): the stand-in phone has
// the OAID that a test's own call puts in sDeviceOaid, none by default; the answer comes later on
// the main thread, as the vendor service answers from elsewhere.
package com.solratec.plugin.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solratec.listener.IZSOaidListenter;

public class OaidAPI {

	/** What the vendor service answers for a device that has no OAID. */
	public static final int NO_OAID = 1008612;

	public static String sDeviceOaid;

	public static void initApplication(Context context) {
	}

	public static void getDeviceIds(Context context, final IZSOaidListenter listener) {
		final String oaid = sDeviceOaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (oaid == null) {
					listener.onSupportOaid(false, NO_OAID);
				} else {
					listener.onOnIdsAvalid(oaid);
				}
			}
		});
	}
}
