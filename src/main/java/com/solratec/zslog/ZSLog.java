/*
 * Thin wrapper over android.util.Log; the overloads that take a ZSActionType prefix the message
 * with it in brackets, e.g. "[doPay] msg".
 */
package com.solratec.zslog;

import android.util.Log;

public class ZSLog {

	public static void info(String tag, ZSActionType type, String msg) {
		Log.i(tag, "[" + type + "] " + msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, ZSActionType type, String msg) {
		Log.e(tag, "[" + type + "] " + msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
