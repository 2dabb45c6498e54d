/*
 * Works out which of two plugin id providers the "plugin" property turns on (keys "oaid2" and
 * "oaid"), starts each one by reflection, then answers id requests from a static queue one at a
 * time. getOaid(listener, type) queues a request, and handleOaidListenerQueue serves the head of
 * the queue. It answers from the cached id, or it asks the enabled providers through one shared
 * callback. finishOaidListener then removes the head, clears the busy flag and starts the next
 * request. initApplication must run first, because it sets mApp and the status flags that the
 * request path reads.
 */
package com.solratec.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.solratec.listener.IZSOaidListenter;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.model.ZSOaidListenerInfo;
import com.solratec.zscommon.ZSProperties;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class OaidUtil {

	private static String Tag = "OaidUtil";

	/**
	 * Set only by checkData, when the "oaid2" entry has status true; it gates the OaidAPI plugin
	 * class.
	 */
	private static boolean oaidSdkStatus = false;
	/**
	 * Set only by checkDataOld, when the "oaid" entry has status true; it gates the MiitAPI plugin
	 * class.
	 */
	private static boolean oldVersion_oaidSdkStatus = false;
	/**
	 * Filled before the status check, so it is set even when the oaid2 plugin is off.
	 */
	private static String oaidSdkVersion;

	/**
	 * True while the head of the queue waits for an answer, so a second request cannot start in
	 * parallel.
	 */
	private static boolean sIsHandleOaid;

	/**
	 * Null until the first provider callback arrives, "" when no usable id was seen, otherwise the
	 * id itself.
	 */
	private static String sOaid = null;
	/**
	 * The id exactly as received. Once it is non-empty, later requests are answered from the cache
	 * without asking a plugin.
	 */
	private static String sOaidSave = "";

	/**
	 * Pending requests in arrival order; the head is the one in flight. It is a plain ArrayList
	 * with no locking.
	 */
	private static List<ZSOaidListenerInfo> sOaidListenerQueue = new ArrayList<>();

	private static Application mApp;

	/**
	 * The config parses must run before the two init calls, because those only act on the flags
	 * that the parses set.
	 */
	public static void initApplication(@NotNull final Application app) {
		mApp = app;

		checkData(app);
		checkDataOld(app);
		initApplicationNew(app);
		initApplicationOld(app);
	}
	
	public static void initApplicationNew(@NotNull final Application app){
		if (oaidSdkStatus){
            try {
                String className = "com.solratec.plugin.oaid.OaidAPI";
                Object[] params = new Object[]{app};
                Class<?>[] paramTypes = {Context.class};
                ZSLog.info(Tag, ZSActionType.initApplication, "initApplication "+className);
                ZSInvokeHelper.invokeMethod(className, "initApplication", params, paramTypes);
            } catch (Exception e) {
                ZSLog.error(Tag,ZSActionType.initApplication,"initApplication  plugin OAID Exception");
                e.printStackTrace();
            }
        }
	}
	
	public static void initApplicationOld(@NotNull final Application app){
		if (oldVersion_oaidSdkStatus){
            try {
                String className = "com.solratec.plugin.oaid.MiitAPI";
                // Uses the static mApp, not the parameter, so it depends on initApplication having
                // stored the application.
                Object[] params = new Object[]{mApp};
                Class<?>[] paramTypes = {Context.class};
                ZSLog.info(Tag, ZSActionType.initApplication, "initApplication "+className);
                ZSInvokeHelper.invokeMethod(className, "initApplication", params, paramTypes);
            } catch (Exception e) {
                ZSLog.error(Tag,ZSActionType.initApplication,"initApplication  plugin OAID Exception");
                e.printStackTrace();
            }
        }
	}

	/**
	 * 检查oaid2插件配置
	 */
	private static void checkData(Application app) {
		// 获取插件数据
		ZSActionType actionType = ZSActionType.initApplication;
		// The property value is a JSON object whose "oaid2" entry is parsed again as an object
		// with "version" and "status". A missing entry, false status or bad JSON each leaves the
		// flag false.
		String value = ZSProperties.getValue(app, "plugin", actionType);
		if (TextUtils.isEmpty(value)) {
			ZSLog.info(Tag, actionType, "properties plugin is null");
			return;
		}

		try {
			JSONObject appData = new JSONObject(value);
			String oaidStr = appData.optString("oaid2");
			if (TextUtils.isEmpty(oaidStr)) {
				ZSLog.info(Tag, actionType, "oaid2 not exist in plugin data");
				return;
			}

			JSONObject oaid = new JSONObject(oaidStr);
			oaidSdkVersion = oaid.optString("version");
			boolean status = oaid.optBoolean("status");
			if (!status) {
				ZSLog.info(Tag, actionType, "the oaid2 plugin status is false");
				return;
			}

			oaidSdkStatus = true;
		} catch (JSONException e) {
			e.printStackTrace();
			ZSLog.error(Tag, actionType, "parse plugin data error");
		}

	}
	
	/**
	 * Answers synchronously with onSupportOaid(false, 2050014) when the plugin is off or
	 * reflection throws. Otherwise the plugin is handed the listener to call back.
	 */
	private static void getDeviceOaidOld(Context cxt, IZSOaidListenter listener) {
		if (!oldVersion_oaidSdkStatus) {
			listener.onSupportOaid(false, 2050014);
			return;
		}
		ZSActionType actionType = ZSActionType.initActivity;
		try {
			String className = "com.solratec.plugin.oaid.MiitAPI";
            Object[] params = new Object[]{cxt, listener};
            Class<?>[] paramTypes = {Context.class,IZSOaidListenter.class};
            ZSLog.info(Tag, actionType, "getDeviceOaid "+className);
            ZSInvokeHelper.invokeMethod(className, "getDeviceIds", params, paramTypes);
            
		} catch (Exception e) {
			ZSLog.error(Tag, actionType, "getDeviceOaid plug Exception");
			e.printStackTrace();
			listener.onSupportOaid(false, 2050014);
		}
	}
	private static void getDeviceOaid(Context cxt, IZSOaidListenter listener) {
		if (!oaidSdkStatus) {
			listener.onSupportOaid(false, 2050014);
			return;
		}
		ZSActionType actionType = ZSActionType.initActivity;
		try {
			String className = "com.solratec.plugin.oaid.OaidAPI";
            Object[] params = new Object[]{cxt, listener};
            Class<?>[] paramTypes = {Context.class,IZSOaidListenter.class};
            ZSLog.info(Tag, actionType, "getDeviceOaid "+className);
            ZSInvokeHelper.invokeMethod(className, "getDeviceIds", params, paramTypes);
		} catch (Exception e) {
			ZSLog.error(Tag, actionType, "getDeviceOaid plug Exception");
			e.printStackTrace();
			listener.onSupportOaid(false, 2050014);
		}
	}

	/**
	 * When another request is in flight, this one waits in the queue until finishOaidListener
	 * reaches it.
	 */
	public static void getOaid(IZSOaidListenter listener, ZSActionType actionType) {

		ZSOaidListenerInfo oaidListener = new ZSOaidListenerInfo(listener, actionType);
		sOaidListenerQueue.add(oaidListener);

		OaidUtil.handleOaidListenerQueue();
	}

	/**
	 * Only reads sOaid and never starts a lookup. If nothing has arrived, it sleeps one second on
	 * the calling thread, checks once more, and returns "" if still null.
	 */
	public static String getOaid() {
		String str = "";
		if (sOaid != null) {
			str = sOaid;
		} else {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (sOaid == null) {
				str = "";
			} else {
				str = sOaid;
			}
		}
		return str;
	}

	/**
	 * Maps every onSupportOaid to onFailed(hitResult), ignoring isSupport.
	 */
	public static void getOaid(final IZSOpenListenter openListener) {
		//OAID
		IZSOaidListenter listener = new IZSOaidListenter() {
			@Override
			public void onSupportOaid(boolean isSupport, int hitResult) {
				openListener.onFailed(hitResult);
			}

			@Override
			public void onOnIdsAvalid(String oaid) {
				openListener.onSuccess(oaid);
			}
		};
		OaidUtil.getOaid(listener, ZSActionType.initActivity);
	}

	private static void checkDataOld(Application app) {
		// 获取插件数据
		ZSActionType actionType = ZSActionType.initApplication;
		String value = ZSProperties.getValue(mApp, "plugin", actionType);
		if (TextUtils.isEmpty(value)) {
			ZSLog.info(Tag, actionType, "properties plugin is null");
			return;
		}

		try {
			JSONObject appData = new JSONObject(value);
			String oaidStr = appData.optString("oaid");
			if (TextUtils.isEmpty(oaidStr)) {
				ZSLog.info(Tag, actionType, "oaid not exist in plugin data");
				return;
			}

			JSONObject oaid = new JSONObject(oaidStr);
			boolean status = oaid.optBoolean("status");
			if (!status) {
				ZSLog.info(Tag, actionType, "the oaid plugin status is false");
				return;
			}

			oldVersion_oaidSdkStatus = true;
		} catch (JSONException e) {
			e.printStackTrace();
			ZSLog.error(Tag, actionType, "parse plugin data error");
		}
	}
	
	
	/**
	 * Cache hits finish through finishOaidListener, which calls back into this method, so a queue
	 * of cached requests drains in one synchronous chain.
	 */
	private static void handleOaidListenerQueue() {
		if (!sIsHandleOaid && sOaidListenerQueue.size() > 0) {
			sIsHandleOaid = true;

			final ZSOaidListenerInfo oaidListenerInfo = sOaidListenerQueue.get(0);
			final IZSOaidListenter l = oaidListenerInfo.getListener();

			// Hands out the cleaned sOaid, not the raw sOaidSave. A raw id of "0000-0000" is
			// cached, so later requests receive "".
			if (!TextUtils.isEmpty(sOaidSave)) {
				if (l != null)
					l.onOnIdsAvalid(sOaid);
				finishOaidListener(oaidListenerInfo);
			} else {
				IZSOaidListenter pluginListener = new IZSOaidListenter() {
					@Override
					public void onSupportOaid(boolean isSupport, int hitResult) {

						// Any callback fixes sOaid to at least "", so getOaid() no longer sleeps
						// after this point.
						if (sOaid == null) {
							sOaid = "";
						}

						ZSLog.debug(Tag, "onSupportOaid code:" + hitResult);
						// Codes 1008614 and 0 leave the request pending and wait for a later
						// callback.
						if (hitResult == 1008614 || hitResult == 0) {
                            return;
                        }
						// The other plugin has already answered this request.
						if (!sOaidListenerQueue.contains(oaidListenerInfo)) {
							return;
						}

						ZSLog.debug(Tag, "onSupportOaid sOaidListeners size is:" + sOaidListenerQueue.size());

						if (l != null)
							l.onSupportOaid(false, hitResult);

						finishOaidListener(oaidListenerInfo);
					}

					@Override
					public void onOnIdsAvalid(String oaid) {
						// An id is taken only while sOaid is null or "". After a real id is
						// stored, later deliveries are ignored entirely.
						if (TextUtils.isEmpty(sOaid)) {
							sOaidSave = oaid;
							// Strips dashes and zeros to test for content. "0000-0000" leaves ""
							// so sOaid becomes "", while "ab-01" leaves "ab1" so the id is kept as
							// given.
							if (!TextUtils.isEmpty(oaid.replaceAll("-", "").replaceAll("0", ""))) {
								sOaid = oaid;
							} else {
								sOaid = "";
							}
							// The id is kept, but a request that the other plugin has already
							// answered is not answered again.
							if (!sOaidListenerQueue.contains(oaidListenerInfo)) {
								return;
							}

							ZSLog.debug(Tag, "onOnIdsAvalid sOaidListeners size is:" + sOaidListenerQueue.size());
							if (l != null)
								l.onOnIdsAvalid(sOaid);
							else ZSLog.debug(Tag, "oaid listener is null");

							finishOaidListener(oaidListenerInfo);
						}
					}
				};
				// Each plugin that is on gets the same callback, and its first final answer decides
				// the result; one that is off is asked only when neither is on, so that its
				// 2050014 comes once and cannot fail a request that the other plugin answers.
				if (oaidSdkStatus || !oldVersion_oaidSdkStatus)
					getDeviceOaid(mApp, pluginListener);
				if (oldVersion_oaidSdkStatus)
					getDeviceOaidOld(mApp, pluginListener);
			}
		}
	}

	/**
	 * The busy flag must be cleared before the recursive call, or the next request would never
	 * start.
	 */
	private static void finishOaidListener(ZSOaidListenerInfo oaidListenerInfo) {
		sOaidListenerQueue.remove(oaidListenerInfo);
		sIsHandleOaid = false;

		handleOaidListenerQueue();
	}

}
