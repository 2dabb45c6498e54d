// Stand-in for the older OAID plugin: it asks the same stand-in phone as OaidAPI.
package com.solratec.plugin.oaid;

import android.content.Context;

import com.solratec.listener.IZSOaidListenter;

public class MiitAPI {

	public static void initApplication(Context context) {
	}

	public static void getDeviceIds(Context context, IZSOaidListenter listener) {
		OaidAPI.getDeviceIds(context, listener);
	}
}
