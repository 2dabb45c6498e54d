// Stand-in for the GravityEngine SDK (ad attribution): keeps what it is sent in `sent`, one line a
// call, and the instance last started in `sLastStarted`, where a test can read them; super
// properties are really kept; queryDryRunInfo answers with `sPostbacks`, which a test may set.
package cn.gravity.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records each call as a line of text in `sent` and sends nothing over the network, unlike the
 * GravityEngine SDK, which reports its events to the GravityEngine servers.
 */
public class GravityEngineSDK {

	public enum AutoTrackEventType {
		APP_INSTALL, APP_START, APP_END, APP_CRASH, APP_VIEW_SCREEN, APP_CLICK
	}

	public static GravityEngineSDK sLastStarted;
	public static JSONArray sPostbacks = new JSONArray();

	public final GEConfig config;
	public final List<String> sent = new ArrayList<>();
	private JSONObject mSuperProperties = new JSONObject();
	private int mTraceCount;

	private GravityEngineSDK(GEConfig config) {
		this.config = config;
	}

	public static GravityEngineSDK setupAndStart(GEConfig config) {
		sLastStarted = new GravityEngineSDK(config);
		return sLastStarted;
	}

	private void keep(String call, Object... args) {
		sent.add(call + " " + Arrays.toString(args));
	}

	public void enableAutoTrack(List<AutoTrackEventType> types) {
		keep("enableAutoTrack", types);
	}

	public void initialize(String accessToken, String clientId, String name, String channel,
						   InitializeCallback callback, boolean enableAsyncInit) {
		keep("initialize", accessToken, clientId, name, channel);
		if (accessToken == null || accessToken.isEmpty()) {
			callback.onFailed("access token is empty", new JSONObject());
		} else {
			callback.onSuccess(new JSONObject(), new JSONObject());
		}
	}

	public void trackRegisterEvent() {
		keep("trackRegisterEvent");
	}

	public void trackLoginEvent() {
		keep("trackLoginEvent");
	}

	public void trackLogoutEvent() {
		keep("trackLogoutEvent");
	}

	/** Returns the trace id of the pay event. */
	public String trackPayEvent(int amount, String currency, String orderId, String name, String category) {
		keep("trackPayEvent", amount, currency, orderId, name, category);
		return "trace-" + (++mTraceCount);
	}

	public void queryDryRunInfo(DryRunBody body, QueryDryRunInfoCallback callback) {
		keep("queryDryRunInfo", body.traceId);
		// The answer arrives before this method returns and no request is made, whereas the SDK
		// queries its server for the postbacks.
		callback.onSuccess(sPostbacks);
	}

	public void sendDryRunResult(DryRunBody body, SendDryRunResultCallback callback) {
		keep("sendDryRunResult", body.traceId, body.action);
		callback.onSuccess();
	}

	public void trackAdShowEvent(String adUnionType, String adPlacementId, String adSourceId, String adType,
								 String adnType, float ecpm) {
		keep("trackAdShowEvent", adUnionType, adPlacementId, adSourceId, adType, adnType, ecpm);
	}

	public void setSuperProperties(JSONObject properties) {
		Iterator<String> keys = properties.keys();
		try {
			while (keys.hasNext()) {
				String key = keys.next();
				mSuperProperties.put(key, properties.get(key));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void unsetSuperProperty(String name) {
		mSuperProperties.remove(name);
	}

	public void clearSuperProperties() {
		mSuperProperties = new JSONObject();
	}

	public JSONObject getSuperProperties() {
		try {
			return new JSONObject(mSuperProperties.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void timeEvent(String eventName) {
		keep("timeEvent", eventName);
	}

	public void flush() {
		keep("flush");
	}

	public void track(String eventName, JSONObject properties) {
		// The kept line holds only the given properties: the super properties stored above are not
		// added to it, unlike the SDK, which attaches them to every tracked event.
		keep("track", eventName, properties);
	}

	public void user_set(JSONObject properties) {
		keep("user_set", properties);
	}

	public void user_setOnce(JSONObject properties) {
		keep("user_setOnce", properties);
	}

	public void user_increment(String name, Number number) {
		keep("user_increment", name, number);
	}

	public void user_max(String name, Number number) {
		keep("user_max", name, number);
	}

	public void user_min(String name, Number number) {
		keep("user_min", name, number);
	}

	public void user_append(JSONObject properties) {
		keep("user_append", properties);
	}

	public void user_uniqAppend(JSONObject properties) {
		keep("user_uniqAppend", properties);
	}

	public void user_delete() {
		keep("user_delete");
	}

	public void user_unset(String... names) {
		keep("user_unset", (Object[]) names);
	}
}
