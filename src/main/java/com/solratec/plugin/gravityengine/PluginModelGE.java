/*
 * Bridges this host's plugin hooks to the Gravity Engine analytics SDK, turning purchase,
 * register, login and logout callbacks, plus named calls through callFunction, into event,
 * user-property and super-property calls on one GravityEngineSDK instance. initApplication must
 * run first so parseData can store ACCESS_TOKEN. initActivity then builds the config, starts the
 * SDK, turns on automatic events and, once the OAID lookup reports back, runs the initialize call
 * that sets mInitSuccess. Every reporting method except trackPayEvent checks isEnabled first and
 * records a skipped call through alog. Purchases also pass order-report and amount rules, then
 * query Gravity Engine for postback values and forward them to the gdtaction and rangersapplog
 * plugins.
 */
package com.solratec.plugin.gravityengine;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import cn.gravity.android.DryRunAction;
import cn.gravity.android.DryRunBody;
import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.QueryDryRunInfoCallback;
import cn.gravity.android.SendDryRunResultCallback;

import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOaidListenter;
import com.solratec.plugin.BaseTFPluhin;
import com.solratec.plugin.ZSPlugin;
import com.solratec.plugin.ZSTfUtil;
import com.solratec.util.DeviceUtil;
import com.solratec.util.OaidUtil;
import com.solratec.util.ZSCoreUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginModelGE extends BaseTFPluhin {
    /*********插件赋值数据*******/
    private String ACCESS_TOKEN;

    /**
     * Null until initSdk runs from initActivity. Each tracking method dereferences it once its
     * enable check passes, so a call that passes that check before initActivity would hit a null
     * reference.
     */
    private GravityEngineSDK gravityEngineSDKInstance;

    public PluginModelGE(@NotNull String modelName) {
        super(modelName);
        // Tags this plugin as GE for the ZSTfUtil order-report, amount-scaling and shield lookups
        // made in trackPayEvent.
        mTfType = ZSTfUtil.ADTYPE.GE;
    }

    @Override
    public void onPurchase(String sdkorderId, String cporderId, String openID, String type,
                           String name, String id, String channel, int value) {

        ZSLog.info(TAG, "onPurchase = " + sdkorderId);
        // The order count is fixed at 1 and the currency at CNY, and value is passed on in fen.
        // sdkorderId becomes charge_num, which is both the id given to the SDK's pay call and the
        // orderId field in the logged param.
        trackPayEvent(type, name, id, 1, channel, "CNY", value,sdkorderId);
    }

    @Override
    public void onRegister(String channel, String adType) {
        trackRegisterEvent();
    }

    @Override
    public void onLogin(String channel, String adType) {
        trackLoginEvent();
    }

    @Override
    public void logAction(String type, JSONObject jsonObject) {
        // Routed through track, so the reserved register, login and pay event names are dropped
        // here as well.
        track(type,jsonObject);
    }


    @Override
    public void onExit() {

    }

    @Override
    public void onLogout() {
        trackLogoutEvent();
    }

    @Override
    protected void setFunctionMap() {
        // Each entry pairs a public method of this class with its exact parameter types, for
        // example float.class for trackAdShowEvent's primitive ecpm. Change the entry together
        // with the method whenever a signature changes.
        functionMap.put("clearSuperProperties", new Class[]{});
        functionMap.put("getSuperProperties", new Class[]{});
        functionMap.put("setSuperProperties", new Class[]{JSONObject.class});
        functionMap.put("unsetSuperProperty", new Class[]{String.class});
        functionMap.put("trackAdShowEvent", new Class[]{String.class,String.class,String.class,String.class,String.class,float.class});
        functionMap.put("user_set", new Class[]{JSONObject.class});
        functionMap.put("user_setOnce", new Class[]{JSONObject.class});
        functionMap.put("user_increment", new Class[]{String.class,Number.class});
        functionMap.put("user_max", new Class[]{String.class,Number.class});
        functionMap.put("user_min", new Class[]{String.class,Number.class});
        functionMap.put("user_append", new Class[]{JSONObject.class});
        functionMap.put("user_uniqAppend", new Class[]{JSONObject.class});
        functionMap.put("user_delete", new Class[]{});
        functionMap.put("user_unset", new Class[]{String.class});
        functionMap.put("track", new Class[]{String.class,JSONObject.class});
        functionMap.put("timeEvent", new Class[]{String.class});
        functionMap.put("flush", new Class[]{});

    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // optString yields an empty string when the key is absent. The log line records only
        // whether a token was found, never its value.
        ACCESS_TOKEN = jsonObject.optString("ACCESS_TOKEN");
        logi("ACCESS_TOKEN set:" + !TextUtils.isEmpty(ACCESS_TOKEN));
    }

    @Override
    public Object callFunction(@NotNull String funcName, Object... args) {
        return super.callFunctionEX(funcName, args);
    }

    @Override
    public void initActivity(@NotNull Activity activity) {
        mActivity  = activity;
        // Starts the SDK with no listener, so success of this path is visible only through
        // mInitSuccess.
        initSdk(null);
    }


    private void _init(IZSListener listener) {
        // After an earlier initialize has succeeded, later calls only notify the listener and
        // never initialize again.
        if (mInitSuccess){
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        logi("_init");
        String clientId = getClientId();
        logi("USER_CLIENT_ID:"+clientId);
        String packageCode = ZSDataCache.getInstance().getOriginalPackageCode();
        // The same client id fills both id arguments. A failure only logs and leaves mInitSuccess
        // false, so the listener is not called and a later _init will try again.
        gravityEngineSDKInstance.initialize(ACCESS_TOKEN, clientId, clientId, packageCode, new InitializeCallback() {
            @Override
            public void onFailed(String errorMsg, JSONObject extra) {
                logi("ge init faile : " + errorMsg, ZSActionType.initApplication);
            }

            @Override
            public void onSuccess(JSONObject deviceInfo, JSONObject remoteConfig) {
                logi("ge init succ  ", ZSActionType.initApplication);
                mInitSuccess = true;
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }, false);
    }

    /**
     * Returns the device id cached under a fixed key. When nothing is cached it tries OAID, then
     * IMEI, then Android ID, caching and returning the first non-empty one. If all three are empty
     * it returns an empty string and caches nothing, so the next call repeats the lookup.
     */
    private String getClientId() {
        String clientIdKey = "zsopenSdk_deveiceId_ge";
        String deviceId = ZSCoreUtil.getParam(clientIdKey, "");
        if (TextUtils.isEmpty(deviceId)){
            deviceId = OaidUtil.getOaid();
            if (!TextUtils.isEmpty(deviceId)){
                ZSCoreUtil.saveParam(clientIdKey,deviceId);
                return deviceId;
            }
            deviceId = DeviceUtil.getDeviceIMEI(ZSActionType.InitSdk);
            if (!TextUtils.isEmpty(deviceId)){
                ZSCoreUtil.saveParam(clientIdKey,deviceId);
                return deviceId;
            }
            deviceId = DeviceUtil.getAndroidId(ZSActionType.InitSdk);
            if (!TextUtils.isEmpty(deviceId)){
                ZSCoreUtil.saveParam(clientIdKey,deviceId);
                return deviceId;
            }
            return "";
        }
        return deviceId;
    }

    private void initSdk(IZSListener listener) {
        logi("initSdk START ");
        // The config is built from mActivity and ACCESS_TOKEN, so initActivity must already have
        // set the activity and initApplication the token.
        GEConfig config = GEConfig.getInstance(mActivity, ACCESS_TOKEN);
        // DEBUG mode is set only when ZSDataCache reports debug; otherwise the config keeps its
        // default mode.
        if (ZSDataCache.getInstance().isDebugMode()) {
            config.setMode(GEConfig.ModeEnum.DEBUG);
        }
        gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(config);

        //开启自动埋点采集
        List<GravityEngineSDK.AutoTrackEventType> autoTrackEvents = new ArrayList<>();
        // All six automatic event types are switched on together by the single enableAutoTrack
        // call below.
        autoTrackEvents.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
        autoTrackEvents.add(GravityEngineSDK.AutoTrackEventType.APP_START);
        autoTrackEvents.add(GravityEngineSDK.AutoTrackEventType.APP_END);
        autoTrackEvents.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
        autoTrackEvents.add(GravityEngineSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        autoTrackEvents.add(GravityEngineSDK.AutoTrackEventType.APP_CLICK);
        gravityEngineSDKInstance.enableAutoTrack(autoTrackEvents);//开启自动埋点

        // initialize waits for the OAID lookup because getClientId prefers the OAID. Whether the
        // lookup reports its support status or delivers an id, _init runs with the same listener,
        // and the mInitSuccess guard turns a repeat after success into a listener call only.
        DeviceUtil.getOaid(new IZSOaidListenter() {
            @Override
            public void onSupportOaid(boolean isSupport, int hitResult) {
                _init(listener);
            }

            @Override
            public void onOnIdsAvalid(String oaid) {
                _init(listener);
            }
        },ZSActionType.initActivity);
    }


    @Override
    public void initApplication(@NotNull Application application, @NotNull JSONObject jsonObject) {
        logi("initApplication START ");
        // Only stores configuration; the SDK is not started until initActivity.
        parseData(jsonObject);
    }



    public void trackRegisterEvent() {
        if (!isEnabled()) {
            alog("onRegister", "注册", "", false);
            return;
        }
        gravityEngineSDKInstance.trackRegisterEvent();
        alog("onRegister", "注册", "", true);
    }

    public void trackLoginEvent() {
        if (!isEnabled()) {
            alog("onRegister", "登录", "", false);
            return;
        }
        gravityEngineSDKInstance.trackLoginEvent();
        alog("onRegister", "登录", "", true);
    }

    /**
     * 上报充值行为事件
     *
     * @param paymentType   支付类型
     * @param orderName     订单名称
     * @param orderId       订单号
     * @param orderCount    订单数量
     * @param orderCategory 订单类别
     * @param currencyType  货币类型
     * @param orderAmount   订单金额,单位 分
     */
    public void trackPayEvent(String paymentType, String orderName, String orderId, int orderCount,
                              String orderCategory, String currencyType, int orderAmount, String charge_num) {

        // extra is used only to build the param string for alog. The SDK call below takes these
        // fields as separate arguments.
        Map<String,Object> extra = new HashMap<>();
        extra.put("type",paymentType);
        extra.put("name",orderName);
        extra.put("id",orderId);
        extra.put("number",orderCount);
        extra.put("channel",orderCategory);
        extra.put("currency",currencyType);
        extra.put("value",orderAmount);
        extra.put("orderId",charge_num);
        String param = extra.toString();
        // Either a disabled pay switch or the ZSTfUtil order-report rule for GE skips the report,
        // logging the unscaled param as not sent.
        if (!isPayEnabled()) {
            alog("onPurchase", "充值", param, false);
            return;
        } else if (!ZSTfUtil.getInstance().isEnabledReportOrder(mTfType)) {
            alog("onPurchase", "充值", param, false);
            return;
        }

        // Integer division drops the fen remainder before scaling, so any amount under 100 fen
        // reaches getReportAmount and isShield as 0 yuan.
        int amount = orderAmount / 100;  //分->元
        int reportAmount = ZSTfUtil.getInstance().getReportAmount(mTfType, amount);
        // The shield rule judges the scaled report amount, not the amount the caller passed in.
        if (ZSTfUtil.getInstance().isShield(mTfType, reportAmount)) {
            alog("onPurchase", "充值", param, false);
            return;
        }

        //按照比例缩放处理
        orderAmount = reportAmount * 100;

        // orderAmount was rebuilt from reportAmount times 100, so it is always a whole number of
        // yuan. With a report amount equal to the input, 1999 fen is sent as 1900, while param
        // still logs the original 1999.
        String payTraceId = gravityEngineSDKInstance.trackPayEvent(orderAmount, currencyType, charge_num, orderName, orderCategory);
        // The report flag is set only after the SDK pay call, never on the skipped paths above.
        ZSTfUtil.getInstance().setReportOrderFlag(mTfType);
        alog("onPurchase", "充值", param, true);
        logi("trackPayEvent payTraceId： " + payTraceId);
        // DryRun: 查询转化回传
        DryRunBody queryBody = new DryRunBody(ACCESS_TOKEN, payTraceId);
        gravityEngineSDKInstance.queryDryRunInfo(queryBody, new QueryDryRunInfoCallback() {
            @Override
            public void onFailed(String errorMsg) {
                logi("queryDryRunInfo  fail ： " + errorMsg);
            }

            @Override
            public void onSuccess(JSONArray postbackList) {
                logi("queryDryRunInfo  succ postbackList ： " + postbackList);
                // Each postback entry is handled on its own: a JSONException on one entry is
                // printed and the loop moves on to the next.
                for (int i = 0; i < postbackList.length(); i++) {
                    try {
                        JSONObject resultObj = postbackList.getJSONObject(i);
                        String click_company = resultObj.optString("click_company");
                        // optInt gives 0 when postback_value is missing. An entry whose
                        // click_company is neither tencent nor bytedance is ignored.
                        int postback_value = resultObj.optInt("postback_value");
                        if (click_company.equals("tencent")) {
                            logi("report gdt  postback_value : " +  postback_value);
                            // gdtaction receives postback_value unchanged in the amount position,
                            // with the flag true last.
                            Object[] params ={paymentType,orderName,orderId,orderCount,orderCategory,currencyType,postback_value ,true};
                            ZSPlugin.getInstance().callFunction("gdtaction","onPurchaseForGE",params);
                        }else if (click_company.equals("bytedance")) {
                            logi("report juliang  postback_value : " +  postback_value);
                            // Here the flag comes before the amount, the reverse of the tencent
                            // branch, and the amount is postback_value divided by 100 with integer
                            // division. For example, 2990 becomes 29.
                            Object[] params ={paymentType,orderName,orderId,orderCount,orderCategory,currencyType,true ,postback_value/100};
                            ZSPlugin.getInstance().callFunction("rangersapplog","onEventPurchaseForGE",params);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // DryRun: 发送事件信息
                DryRunBody sendBody = new DryRunBody(ACCESS_TOKEN, payTraceId);
                sendBody.setAction(DryRunAction.PAY);
                gravityEngineSDKInstance.sendDryRunResult(sendBody, new SendDryRunResultCallback() {
                    @Override
                    public void onFailed(String errorMsg) {
                        logi("sendDryRunResult  fail ： " + errorMsg);
                    }

                    @Override
                    public void onSuccess() {
                        logi("sendDryRunResult  succ ");
                    }
                });
            }
        });
    }

    /**
     * 广告展示上报
     * @param adUnionType  广告联盟类型
     * @param adPlacementId  广告位id
     * @param adSourceId  物料id 没有则为""
     * @param adType  广告类型
     * @param adnType  广告类型 没有则为""
     * @param ecpm  广告价格
     */
    public void trackAdShowEvent(String adUnionType, String adPlacementId, String adSourceId, String adType,
                                    String adnType, float ecpm){
        // A disabled plugin logs a skipped ad show through alog, but a successful one is recorded
        // only with logi, unlike register and login.
        if (!isEnabled()) {
            alog("onAdShow", "广告观看", "", false);
            return;
        }
        logi("onAdShow");
        gravityEngineSDKInstance.trackAdShowEvent(adUnionType, adPlacementId, adSourceId, adType, adnType, ecpm);
    }

    public void trackLogoutEvent() {
        // A successful logout is recorded only with logi; only the disabled path goes through
        // alog.
        if (!isEnabled()) {
            alog("trackLogoutEvent", "登出", "", false);
            return;
        }
        logi("trackLogoutEvent");
        gravityEngineSDKInstance.trackLogoutEvent();
    }

    /**
     * 设置公共属性
     */
    public void setSuperProperties(JSONObject super_properties) {
        logi("setSuperProperties");
        // super_properties must be non-null, because the disabled path calls toString on it for
        // the log.
        if (!isEnabled()) {
            alog("setSuperProperties", "设置公共属性", super_properties.toString(), false);
            return;
        }
        gravityEngineSDKInstance.setSuperProperties(super_properties);
    }

    /**
     * 删除公共属性
     */
    public void unsetSuperProperty(String super_property_name) {
        logi("unsetSuperProperty");
        if (!isEnabled()) {
            alog("unsetSuperProperty", "删除公共属性", super_property_name, false);
            return;
        }
        gravityEngineSDKInstance.unsetSuperProperty(super_property_name);
    }

    /**
     * 清空公共属性
     */
    public void clearSuperProperties() {
        logi("clearSuperProperties");
        if (!isEnabled()) {
            alog("clearSuperProperties", "清空公共属性", "", false);
            return;
        }
        gravityEngineSDKInstance.clearSuperProperties();
    }

    /**
     * 获取公共属性
     */
    public JSONObject getSuperProperties() {
        logi("getSuperProperties");
        if (!isEnabled()) {
            alog("getSuperProperties", "获取公共属性", "", false);
            // A disabled plugin returns a new empty object rather than null, so callers can read
            // the result without a null check.
            return new JSONObject();
        }
        return gravityEngineSDKInstance.getSuperProperties();
    }

    public void timeEvent(String event_id) {
        logi("timeEvent");
        if (!isEnabled()) {
            alog("timeEvent", "timeEvent", "", false);
            return;
        }
        gravityEngineSDKInstance.timeEvent(event_id);
    }

    public void flush() {
        logi("flush");
        if (!isEnabled()) {
            alog("flush", "flush", "", false);
            return;
        }
        gravityEngineSDKInstance.flush();
    }

    /**
     * 绑定自定义的事件
     */
    public void track(String event_name, JSONObject properties) {
        logi("track");
        // properties must be non-null, since both the disabled path and the successful path call
        // toString on it.
        if (!isEnabled()) {
            alog("track", "事件上报", event_name + " " + properties.toString(), false);
            return;
        }
        //注册、登录和充值由专门的接口上报
        if ("$AppRegister".equals(event_name) || "$AppLogin".equals(event_name) || "$PayEvent".equals(event_name)) {
            return;
        }

        gravityEngineSDKInstance.track(event_name, properties);
        alog("track", "事件上报", event_name + " " + properties.toString(), true);
    }

    /***********************用户属性****************************/

    /**
     * 用户属性上报：可重复上报, 会覆盖老的用户属性
     */
    public void user_set(JSONObject user_properties) {
        logi("user_set");
        if (!isEnabled()) {
            alog("user_set", "user_set", " " + user_properties.toString(), false);
            return;
        }
        // Each call overwrites earlier values of the same properties, so it can be repeated
        // freely.
        gravityEngineSDKInstance.user_set(user_properties);
        alog("user_set", "user_set", user_properties.toString(), true);
    }

    /**
     * 用户属性上报：只会设置一次 属性
     */
    public void user_setOnce(JSONObject user_once_properties) {
        logi("user_setOnce");
        if (!isEnabled()) {
            alog("user_setOnce", "user_setOnce", " " + user_once_properties.toString(), false);

            return;
        }
        // Properties that already hold a value keep it; only unset ones are written.
        gravityEngineSDKInstance.user_setOnce(user_once_properties);
        alog("user_setOnce", "user_setOnce", user_once_properties.toString(), true);
    }

    /**
     * 用户属性上报：累加操作，只能累加，不能累减 适用于整形属性
     * * 如果整形属性already_exist ,累加
     * * 如果属性 <already_exist> 不存在: 那么设置并累加
     */
    public void user_increment(String user_increment_properties_str, Number number) {
        logi("user_increment");
        if (!isEnabled()) {
            // Only the call name is logged; the property name and number are left out of the alog
            // entry, as in user_max and user_min.
            alog("user_increment", "user_increment", " ", false);
            return;
        }
        gravityEngineSDKInstance.user_increment(user_increment_properties_str, number);
        alog("user_increment", "user_increment", "", true);
    }

    /**
     * 用户属性上报：对比操作，更新数字类属性值
     * * 如果 already_exist > 原始数字类属性值，新的数字类属性值替换原始值
     * * 如果 already_exist <= 原始数字类属性值， 不替换原始数字类属性值
     * * 如果 原始数字类属性不存在: 那么设置
     */
    public void user_max(String user_increment_properties_str, Number number) {
        logi("user_max");
        if (!isEnabled()) {
            alog("user_max", "user_max", " ", false);
            return;
        }
        gravityEngineSDKInstance.user_max(user_increment_properties_str, number);
        alog("user_max", "user_max", "", true);
    }

    /**
     * 用户属性上报：对比操作，更新数字类属性
     * * 如果 already_exist <原始数字类属性，新的数字类属性值替换原始值
     * * 如果 already_exist >= 原始数字类属性 不替换原始数字类属性
     * * 如果 原始数字类属性不存在: 那么设置
     */
    public void user_min(String user_increment_properties_str, Number number) {
        logi("user_min");
        if (!isEnabled()) {
            alog("user_min", "user_min", " ", false);
            return;
        }
        gravityEngineSDKInstance.user_min(user_increment_properties_str, number);
        alog("user_min", "user_min", "", true);
    }

    /**
     * 用户属性上报：追加集合属性
     * * 如果 append_dict 集合属性存在：append_dict 与原始老集合属性合并
     */
    public void user_append(JSONObject append_dict) {
        logi("user_append");
        if (!isEnabled()) {
            alog("user_append", "user_append", " " + append_dict.toString(), false);
            return;
        }
        // Collection values in append_dict are merged into any existing collection property of the
        // same name.
        gravityEngineSDKInstance.user_append(append_dict);
        alog("user_append", "user_append", append_dict.toString(), true);
    }

    /**
     * 用户属性上报：当存在同名字段，先unique后append字段元素
     * * 如果 append_dict 集合属性存在：append_dict 与原始老集合属性合并
     */
    public void user_uniqAppend(JSONObject unique_append_dict) {
        logi("user_uniqAppend");
        if (!isEnabled()) {
            alog("user_uniqAppend", "user_uniqAppend", " " + unique_append_dict.toString(), false);
            return;
        }
        gravityEngineSDKInstance.user_uniqAppend(unique_append_dict);
        alog("user_uniqAppend", "user_uniqAppend", unique_append_dict.toString(), true);
    }

    /**
     * 用户属性上报：删除用户
     */
    public void user_delete() {
        logi("user_delete");
        if (!isEnabled()) {
            alog("user_delete", "user_delete", " ", false);
            return;
        }
        // The success log carries no identifying data, only the call name.
        gravityEngineSDKInstance.user_delete();
        alog("user_delete", "user_delete", "", true);
    }

    /**
     * 用户属性上报：重置指定用户属性
     */
    public void user_unset(String user_unset) {
        logi("user_unset");
        if (!isEnabled()) {
            alog("user_unset", "user_unset", " ", false);
            return;
        }
        // The SDK takes an array of names, so the single name is wrapped in a one-element array.
        String[] properties = new String[]{user_unset};
        gravityEngineSDKInstance.user_unset(properties);
        alog("user_unset", "user_unset", "", true);
    }


}
