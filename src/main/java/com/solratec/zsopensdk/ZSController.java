/*
 * Singleton front end a game drives: initApplication, then init with an activity, then login, pay,
 * logout, account switch and exit, each forwarded to the channel built by reflection. Before each
 * forward it stores the game's listener in the channel's matching field, wrapping pay and exit so
 * the plugins hear a success before the game does. doLoginOtherSDK and doLogout hold or drop the
 * platform session (mUid, mToken), which ZSPay reads when it builds platform orders. post carries
 * platform requests on a background thread and answers on the main thread.
 */
package com.solratec.zsopensdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.plugin.ZSPlugin;
import com.solratec.util.OaidUtil;
import com.solratec.zschannel.ZSChannel;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for a game: starts the settings, OAID, plugins and the channel, and hands
 * each of the game's calls with its listener on to the channel.
 */
public class ZSController {

	private static final String Tag = "ZSController";
	private static final ZSController sInstance = new ZSController();

	private ZSChannel mChannel;
	/**
	 * Name from the channel settings entry; passed to the plugins as the channel of each login and
	 * purchase.
	 */
	String mChannelName = "";
	/** 平台登录会话 */
	String mUid;
	/**
	 * Sent with mUid in every platform order; both are null before a platform login and after
	 * doLogout.
	 */
	String mToken;

	public static ZSController getInstance() {
		return sInstance;
	}

	public void initApplication(Application app) {
		ZSActionType actionType = ZSActionType.initApplication;
		// Order matters: ZSDataCache must hold the application before anything reads preferences
		// or the server URL, and the plugins are in place before the channel is built.
		ZSDataCache.getInstance().initApplication(app);
		OaidUtil.initApplication(app);
		ZSPlugin.getInstance().initApplication(app);
		try {
			// The channel entry is JSON with name and className, and the whole object goes to the
			// channel's initApplication; any failure is only logged and leaves mChannel unset.
			JSONObject data = new JSONObject(ZSProperties.getValue(app, "channel", actionType));
			mChannelName = data.optString("name");
			mChannel = (ZSChannel) Class.forName(data.optString("className"))
					.getConstructor(String.class).newInstance(mChannelName);
			mChannel.initApplication(app, data);
		} catch (Exception e) {
			ZSLog.error(Tag, actionType, "create channel error: " + e);
		}
	}

	public void init(Activity activity, HashMap<String, Object> initMap, IZSListener listener) {
		// The channel initializes before the plugins see the activity.
		mChannel.init(activity, initMap, listener);
		ZSPlugin.getInstance().initActivity(activity);
	}

	public void login(Bundle loginmap, IZSOpenListenter listener) {
		// The listener is stored before doLogin, so even an answer given during the call reaches
		// it.
		mChannel.m_loginCallBackListener = listener;
		mChannel.doLogin(loginmap);
	}

	public void logout(IZSOpenListenter listener) {
		mChannel.m_logoutCallBackLister = listener;
		mChannel.doLogout();
	}

	public void switchAccount(IZSOpenListenter listener) {
		mChannel.m_switchCallBackListener = listener;
		mChannel.doSwitchAccount();
	}

	public void exit(final IZSOpenListenter listener) {
		// Wrapped so the plugins' onExit runs only on a successful exit, and before the game's
		// listener.
		mChannel.m_exitCallBackLister = new IZSOpenListenter() {
			@Override
			public void onSuccess(String params) {
				ZSPlugin.getInstance().onExit();
				listener.onSuccess(params);
			}

			@Override
			public void onFailed(int code) {
				listener.onFailed(code);
			}
		};
		mChannel.doExit();
	}

	public boolean isShowExitDialog() {
		return mChannel.isShowExitDialog();
	}

	public void pay(final ZSPayInfo payInfo, final IZSOpenListenter listener) {
		// Wrapped so the plugins record the purchase before the game's listener hears of it, with
		// the amount in fen and the platform uid as openID; 19.99 yuan is reported as 1999.
		mChannel.m_payCallBackListener = new IZSOpenListenter() {
			@Override
			public void onSuccess(String orderNO) {
				ZSPlugin.getInstance().onPurchase(orderNO, payInfo.getCpOrderId(), mUid, payInfo.getDesc(),
						payInfo.getName(), payInfo.getProductId(), mChannelName, ZSPay.toFen(payInfo));
				listener.onSuccess(orderNO);
			}

			@Override
			public void onFailed(int code) {
				listener.onFailed(code);
			}
		};
		mChannel.doPay(payInfo);
	}

	public void reportData(Activity activity, HashMap<String, Object> dataMap) {
		mChannel.reportData(activity, dataMap);
	}

	/**
	 * Logs in to the platform with the channel SDK's account; the listener gets the platform's
	 * user data (uid, token, isNew) as JSON text.
	 */
	public void doLoginOtherSDK(JSONObject payload, final IZSOpenListenter listener, final ZSActionType actionType) {
		// The answer comes on the main thread through post; 2050013 is the code it reports when
		// the platform gives no readable answer.
		post("/login", payload, 2050013, new IZSOpenListenter() {
			@Override
			public void onSuccess(String params) {
				try {
					JSONObject data = new JSONObject(params);
					// A missing uid or token throws, and the answer is reported as
					// onFailed(2050013) instead of a success.
					mUid = data.getString("uid");
					mToken = data.getString("token");
					ZSLog.info(Tag, actionType, "platform login uid:" + mUid);
					// For a new account onRegister fires first, so plugins see the registration
					// before the login of that account.
					if (data.optBoolean("isNew")) {
						ZSPlugin.getInstance().onRegister(mUid, mChannelName);
					}
					ZSPlugin.getInstance().onLogin(mUid, mChannelName);
					listener.onSuccess(params);
				} catch (JSONException e) {
					// Calls this wrapper's own onFailed, which forwards to the game's listener.
					onFailed(2050013);
				}
			}

			@Override
			public void onFailed(int code) {
				listener.onFailed(code);
			}
		});
	}

	public void doLogout(IZSOpenListenter listener) {
		// Drops the session so orders made afterwards carry no uid or token; the listener answers
		// at once on the caller's thread.
		mUid = null;
		mToken = null;
		ZSPlugin.getInstance().onLogout();
		listener.onSuccess("");
	}

	/**
	 * POSTs the body to the platform on a background thread; on the main thread the listener gets
	 * the answer's data as JSON text for code 0, its code otherwise, or failCode when there is no
	 * readable answer.
	 */
	static void post(final String path, final JSONObject body, final int failCode, final IZSOpenListenter listener) {
		// Created on the calling thread but bound to the main looper, so answers always come back
		// on the main thread, whichever thread called.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String data = null;
				try {
					// The path is appended to serverUrl from the settings; with no serverUrl the
					// string has no protocol, URL throws, and the call fails with failCode.
					HttpURLConnection conn = (HttpURLConnection) new URL(ZSDataCache.getInstance().getServerUrl() + path).openConnection();
					conn.setConnectTimeout(10000);
					// Connect and read may each take up to 10 s, so one request can wait about 20
					// s before failing with failCode.
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.toString().getBytes(StandardCharsets.UTF_8));
					}
					JSONObject answer;
					// getInputStream throws for HTTP error statuses, so those also end as
					// failCode.
					try (InputStream in = conn.getInputStream()) {
						// The \A delimiter makes next() return the whole body; an empty body
						// throws and becomes failCode.
						answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					}
					// {"code":0,"data":{"uid":"u1"}} gives onSuccess with {"uid":"u1"}, and
					// {"code":7,"msg":"x"} gives onFailed(7); code 0 without a data object throws
					// and gives failCode.
					code = answer.getInt("code");
					if (code == 0) {
						data = answer.getJSONObject("data").toString();
					} else {
						ZSLog.info(Tag, path + " code " + code + ": " + answer.optString("msg"));
					}
				} catch (Exception e) {
					ZSLog.info(Tag, path + " error: " + e);
					code = failCode;
				}
				// Copied into finals for the main-thread Runnable; a non-null data string is what
				// marks success.
				final int resultCode = code;
				final String resultData = data;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (resultData != null) {
							listener.onSuccess(resultData);
						} else {
							listener.onFailed(resultCode);
						}
					}
				});
			}
		}).start();
	}
}
