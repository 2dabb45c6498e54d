/*
 * Reads device identifiers through the application held by ZSDataCache, which must be initialized
 * first. The synchronous getters return "" rather than null, and OAID lookups pass through to
 * OaidUtil's listener queue.
 */
package com.solratec.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solratec.listener.IZSOaidListenter;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

/**
 * Device ids: IMEI, Android id and OAID.
 */
public class DeviceUtil {

	private static String Tag = "DeviceUtil";

	/**
	 * The IMEI when READ_PHONE_STATE is granted, else "".
	 */
	public static String getDeviceIMEI(ZSActionType actionType) {
		Context context = ZSDataCache.getInstance().getApplication();
		// Without the runtime permission the IMEI call is skipped instead of letting
		// TelephonyManager refuse it.
		if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			ZSLog.info(Tag, actionType, "no READ_PHONE_STATE, no imei");
			return "";
		}
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			ZSLog.error(Tag, actionType, "getImei error: " + e);
			return "";
		}
	}

	public static String getAndroidId(ZSActionType actionType) {
		String id = Settings.Secure.getString(ZSDataCache.getInstance().getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The answer arrives later through the listener, not as a return value.
	 */
	public static void getOaid(IZSOaidListenter listener, ZSActionType actionType) {
		OaidUtil.getOaid(listener, actionType);
	}
}
