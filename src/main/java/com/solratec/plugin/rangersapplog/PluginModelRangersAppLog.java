/*
 * Connects the plugin base class to the AppLog analytics library. initApplication stores the
 * Application and reads appId from the config JSON; initActivity then stores the Activity and
 * starts the library once both are present. Each game event (register, login, purchase, checkout,
 * quest, level and others) puts its arguments into a map, logs that map's string form, and
 * forwards the event to GameReportHelper or AppLog only when isEnabled or isPayEnabled allows it.
 * On the paid path, purchases and checkouts also go through ZSTfUtil, which can rescale the
 * amount, block the report, or record that an order was reported.
 */
package com.solratec.plugin.rangersapplog;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.solratec.plugin.BaseTFPluhin;
import com.solratec.plugin.ZSTfUtil;
import com.solratec.util.DeviceUtil;
import com.solratec.zscommon.ZSDataCache;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PluginModelRangersAppLog extends BaseTFPluhin {

    public PluginModelRangersAppLog(String modelname){
        super(modelname);
        // Every ZSTfUtil query in this class passes mTfType, so purchase gating and amount rules
        // follow the settings kept for the JL type.
        mTfType = ZSTfUtil.ADTYPE.JL;
    }

    /**
     * Forwards to onEventPurchase with a count of 1, currency CNY and success true. money is
     * divided by 100 in integer arithmetic: 1999 becomes 19, and any value below 100 becomes 0.
     * This call takes the gated path through ZSTfUtil.
     */
    @Override
    public void onPurchase(String paymentId, String idempotentId, String orderId, String productType, String productName,
                           String productId, String channel, int money){
        ZSLog.info(TAG, "onPurchase = " + paymentId);
        //contentType, contentName, contentId, contentNumber, paymentChannel, currency, isSuccess, currencyAmount
        onEventPurchase(productType, productName, productId, 1, channel,
                "CNY", true, money/100);
    }

    /**
     * The alog entry is written in both branches, and the log flag comes from isEnabled.
     * GameReportHelper receives registerChannel with success fixed to true, and only when
     * isEnabled holds.
     */
    @Override
    public void onRegister(String accountId, String registerChannel){
        //String method, boolean isSuccess
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", registerChannel);
        paramMap.put("isSuccess", true);
        // HashMap does not keep key order, so method and isSuccess may appear in either order in
        // the logged string.
        String par = paramMap.toString();
        if(!isEnabled()){
            alog("onEventRegister", "注册", par);
        }else{
            GameReportHelper.onEventRegister(registerChannel, true);
            alog("onEventRegister", "注册", par);
        }
    }

    /**
     * Works the same way as onRegister: it always logs, and it reports loginChannel with success
     * true only when isEnabled holds.
     */
    @Override
    public void onLogin(String uid, String loginChannel){
        //method, isSuccess
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", loginChannel);
        paramMap.put("isSuccess", true);
        String par = paramMap.toString();
        if(!isEnabled()){
            alog("onEventLogin", "登录", par);
        }else{
            GameReportHelper.onEventLogin(loginChannel, true);
            alog("onEventLogin", "登录", par);
        }
    }

    @Override
    public void logAction(String action, JSONObject jsonObject){

    }

    @Override
    public void onExit(){

    }

    /**
     * Each entry pairs a method name with a parameter type array. The array mirrors the signature
     * of the public method of that name below, with primitive int and boolean types as written
     * there.
     */
    @Override
    protected void setFunctionMap(){
        functionMap.put("onEventAccessAccount", new Class[]{String.class, boolean.class});
        functionMap.put("onEventPurchaseForGE", new Class[]{String.class, String.class, String.class,
                int.class, String.class, String.class, boolean.class, int.class});
        functionMap.put("onEventQuest", new Class[]{String.class, String.class, String.class,
                int.class, boolean.class, String.class});
        functionMap.put("onEventUpdateLevel", new Class[]{int.class});
        functionMap.put("onEventCreateGameRole", new Class[]{String.class});
        functionMap.put("onEventCheckOut", new Class[]{String.class, String.class, String.class,
            int.class, boolean.class, String.class, String.class, boolean.class, int.class});
        functionMap.put("setUserUniqueID", new Class[]{String.class});
        functionMap.put("onEventV3", new Class[]{String.class, JSONObject.class});
    }

    /**
     * Passes the name and variable arguments unchanged to the inherited callFunctionEX and returns
     * whatever that call returns.
     */
    @Override
    public Object callFunction(@NotNull String funcname, Object... args){
        return callFunctionEX(funcname, args);
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        // optString returns an empty string when appId is absent. An empty appId makes doInit skip
        // initialisation.
        mAppId = jsonObject.optString("appId");
        logi("data config appid : " + mAppId, ZSActionType.initApplication);
    }

    private String mAppId;
    private Application mApplication;

    /**
     * Starts the library at most once. It needs a non-empty mAppId from initApplication, a
     * non-null mActivity, and mInitSuccess still false.
     */
    private void doInit(){
        if (!TextUtils.isEmpty(mAppId) && mActivity != null && !mInitSuccess) {
            //Init
            ZSLog.info(TAG, ZSActionType.initActivity, "初始化 start...");
            ZSLog.info(TAG, ZSActionType.initActivity, "设备imei：" + DeviceUtil.getDeviceIMEI(ZSActionType.initActivity));

            // The package code from ZSDataCache is passed as the second InitConfig argument, next
            // to the app id.
            InitConfig config = new InitConfig(mAppId, ZSDataCache.getInstance().getPackageCode());
            config.setUriConfig(0);
            // Library-side IMEI collection is turned off, although the line above still logs the
            // IMEI read through DeviceUtil.
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(true);

            // This is a static AppLog setting, not part of config. It is set before AppLog.init
            // runs.
            AppLog.setEncryptAndCompress(false);
            config.setLogEnable(false);
            // Library logging stays off unless debug mode is on. In debug mode, each library
            // message goes to ZSLog under this plugin's TAG.
            if (ZSDataCache.getInstance().isDebugMode()) {
                config.setLogEnable(true);
                config.setLogger(new ILogger() { //实现ILogger接口
                    public void log(String msg, Throwable t) {
                        ZSLog.info(TAG, msg);
                    }
                });
            }
            config.setEnablePlay(true);
            config.setAutoStart(true);
            // An exception from AppLog.init is only printed. mInitSuccess still becomes true
            // afterwards, so later initActivity calls do not retry.
            try{
                AppLog.init(mApplication, config, mActivity);
            }catch(Exception e){
                e.printStackTrace();
            }
            mInitSuccess = true;
        }
    }

    /**
     * Can be called for each new Activity. The stored Activity is always replaced, but only the
     * first call that finds all preconditions met runs the init.
     */
    @Override
    public void initActivity(Activity activity) {
        mActivity = activity;
        doInit();
    }

    @Override
    public void initApplication(Application application, JSONObject data) {
        // Must run before initActivity. It supplies mApplication, TAG and mAppId, and doInit reads
        // all three.
        mApplication = application;
        TAG = "PluginModelRangersAppLog";
        parseData(data);
    }

    /**
     * Fills in the fourth alog argument with the current isEnabled result. The paths that pass an
     * explicit false call the inherited four-argument form directly.
     */
    protected void alog(String funcname, String funcdesc, String param){
        alog(funcname, funcdesc, param ,isEnabled());
    }

    /**
     * Shared purchase path. With sw true, the report needs isPayEnabled and ZSTfUtil order
     * reporting enabled, and the amount may be rescaled or blocked. With sw false, only isEnabled
     * is checked and the amount is sent unchanged. par is built before any rescaling, so the log
     * always shows the caller's amount.
     */
    private void onEventPurchaseWithSw(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount,
                                       boolean sw){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("contentType", contentType);
        paramMap.put("contentName", contentName);
        paramMap.put("contentId", contentId);
        paramMap.put("contentNumber", contentNumber);
        paramMap.put("paymentChannel", paymentChannel);
        paramMap.put("currency", currency);
        paramMap.put("isSuccess", isSuccess);
        paramMap.put("currencyAmount", currencyAmount);
        String par = paramMap.toString();
        if(sw) {
            // The checks run in a fixed order: the pay switch first, then the JL order-reporting
            // switch. Either one stops the report after a log entry.
            if (!isPayEnabled()) {
                alog("onEventPurchase", "充值", par);
                return;
            }
            if(!ZSTfUtil.getInstance().isEnabledReportOrder(mTfType)){
                // Logged under the onPurchase label, with the flag forced to false, when ZSTfUtil
                // disallows order reporting for this type.
                alog("onPurchase", "充值", par, false);
                return;
            }
        }else{
            if (!isEnabled()) {
                alog("onEventPurchase", "充值", par);
                return;
            }
        }
        if(sw){
            // The reported amount is replaced by ZSTfUtil's result for this type. The shield check
            // then tests that new value, not the original.
            currencyAmount = ZSTfUtil.getInstance().getReportAmount(mTfType, currencyAmount);
            if(ZSTfUtil.getInstance().isShield(mTfType, currencyAmount)){
                alog("onPurchase", "充值", par);
                return;
            }
        }
        GameReportHelper.onEventPurchase(contentType, contentName, contentId, contentNumber,
                paymentChannel, currency, isSuccess, currencyAmount);
        // Runs on both the sw true and sw false paths, but only after GameReportHelper has been
        // called.
        ZSTfUtil.getInstance().setReportOrderFlag(mTfType);
        alog("onEventPurchase", "充值", par);
    }

    /**
     * Skips the pay switch and every ZSTfUtil rule, so the amount reaches GameReportHelper exactly
     * as given.
     */
    public void onEventPurchaseForGE(String contentType, String contentName, String contentId, int contentNumber,
                                     String paymentChannel, String currency, boolean isSuccess, int currencyAmount){
        onEventPurchaseWithSw(contentType, contentName, contentId, contentNumber,
                paymentChannel, currency, isSuccess, currencyAmount, false);
    }

    /**
     * The gated variant, which onPurchase also uses.
     */
    public void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                        String paymentChannel, String currency, boolean isSuccess, int currencyAmount){
        //提交充值信息
        onEventPurchaseWithSw(contentType, contentName, contentId, contentNumber,
                paymentChannel, currency, isSuccess, currencyAmount, true);
    }

    //此方法的输入参数包含 String accountType, boolean isSuccess
    public void onEventAccessAccount(String accountType, boolean isSuccess){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("method", accountType);
        paramMap.put("isSuccess", isSuccess);
        String par = paramMap.toString();
        // Disabled calls are still logged, and the same logging call follows the report in the
        // enabled branch.
        if(!isEnabled()){
            alog("onEventAccessAccount", "绑定", par);
        }else {
            GameReportHelper.onEventAccessAccount(accountType, isSuccess);
            alog("onEventAccessAccount", "绑定", par);
        }
    }

    //此方法的输入参数包含 String questId, String questType, String questName, int questNo, boolean isSuccess, String description
    public void onEventQuest(String questId, String questType, String questName, int questNo, boolean isSuccess, String description){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("questId", questId);
        paramMap.put("questType", questType);
        paramMap.put("questName", questName);
        paramMap.put("questNo", questNo);
        paramMap.put("isSuccess", isSuccess);
        paramMap.put("description", description);
        String par = paramMap.toString();
        if(!isEnabled()){
            alog("onEventQuest", "完成任务", par);
        }else {
            GameReportHelper.onEventQuest(questId, questType, questName, questNo, isSuccess, description);
            alog("onEventQuest", "完成任务", par);
        }
    }

    //于用户等级升级调用。 此方法的输入参数包含 int level
    public void onEventUpdateLevel(int level){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("level", level);
        String par = paramMap.toString();
        if(!isEnabled()){
            alog("onEventUpdateLevel", "升级", par);
        }else {
            GameReportHelper.onEventUpdateLevel(level);
            alog("onEventUpdateLevel", "升级", par);
        }
    }

    //此方法的输入参数包含 String gameRoleId
    public void onEventCreateGameRole(String gameRoleId){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("gameRoleId", gameRoleId);
        String par = paramMap.toString();
        if(!isEnabled()){
            alog("onEventCreateGameRole", "创建", par);
        }else {
            GameReportHelper.onEventCreateGameRole(gameRoleId);
            alog("onEventCreateGameRole", "创建", par);
        }
    }

    //用户发起下单的时候调用。 此方法的输入参数包含 String contentType, String contentName, String contentId,
    //int contentNumber, boolean isVirtualCurrency, String virtualCurrency, String currency, boolean isSuccess, int currencyAmount
    public void onEventCheckOut(String contentType, String contentName, String contentId, int contentNumber,
                                boolean isVirtualCurrency, String virtualCurrency, String currency,
                                boolean isSuccess, int currencyAmount){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("contentType", contentType);
        paramMap.put("contentName", contentName);
        paramMap.put("contentId", contentId);
        paramMap.put("contentNumber", contentNumber);
        paramMap.put("isVirtualCurrency", isVirtualCurrency);
        paramMap.put("virtualCurrency", virtualCurrency);
        paramMap.put("currency", currency);
        paramMap.put("isSuccess", isSuccess);
        paramMap.put("currencyAmount", currencyAmount);
        String par = paramMap.toString();
        // Checkout checks only isPayEnabled, not ZSTfUtil's order-reporting switch, and never sets
        // the report-order flag. The rescaled value goes into a separate amount variable, so par
        // keeps the caller's currencyAmount.
        if (!isPayEnabled()) {
            alog("onEventCheckOut", "下单", par);
            return;
        }
        int amount = ZSTfUtil.getInstance().getReportAmount(mTfType, currencyAmount);
        // When the amount is blocked, the log entry uses the onPurchase label instead of
        // onEventCheckOut.
        if(ZSTfUtil.getInstance().isShield(mTfType, amount)){
            alog("onPurchase", "充值", par);
            return;
        }
        GameReportHelper.onEventCheckOut(contentType, contentName, contentId, contentNumber,
                isVirtualCurrency, virtualCurrency, currency, isSuccess, amount);
        alog("onEventCheckOut", "下单", par);
    }

    //用户加入收藏时调用。 此方法的输入参数包含 String contentType, String contentName, String contentId, int contentNumber, boolean isSuccess
    public void onEventAddToFavorite(String contentType, String contentName, String contentId, int contentNumber, boolean isSuccess){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("contentType", contentType);
        paramMap.put("contentName", contentName);
        paramMap.put("contentId", contentId);
        paramMap.put("contentNumber", contentNumber);
        paramMap.put("isSuccess", isSuccess);
        String par = paramMap.toString();
        if(!isEnabled()){
            alog("onEventAddToFavorite", "添加收藏", par);
        }else {
            GameReportHelper.onEventAddToFavorite(contentType, contentName, contentId, contentNumber, isSuccess);
            alog("onEventAddToFavorite", "添加收藏", par);
        }
    }

    /**
     * Unlike the events above, this method and the two that follow write no alog entry; when
     * disabled they do nothing.
     */
    public void onEventAccessPaymentChannel(String paymentChannel, boolean isSuccess){
        if(isEnabled()) {
            GameReportHelper.onEventAccessPaymentChannel(paymentChannel, isSuccess);
        }
    }

    public void onEventAddCart(String contentType, String contentName, String contentId, int contentNumber, boolean isSuccess){
        if(isEnabled()) {
            GameReportHelper.onEventAddCart(contentType, contentName, contentId, contentNumber, isSuccess);
        }
    }

    public void onEventViewContent(String contentType, String contentName, String contentId){
        if(isEnabled()) {
            GameReportHelper.onEventViewContent(contentType, contentName, contentId);
        }
    }

    /**
     * Sets the user id on AppLog itself, not through GameReportHelper, and only when isEnabled
     * holds.
     */
    public void setUserUniqueID(String uid){
        if(isEnabled()) {
            AppLog.setUserUniqueID(uid);
        }
    }

    public void onEventV3(String eventName, JSONObject jsonObject){
        String par;
        // A null jsonObject is still passed to AppLog.onEventV3; only the log text leaves out the
        // JSON part.
        if(jsonObject == null){
            par = eventName;
        }else{
            par = eventName + " " + jsonObject.toString();
        }
        if(!isEnabled()){
            alog("onEventV3", "上报", par);
        }else {
            // When enabled, the event names log_in, purchase and register are neither sent nor
            // logged. Those events reach the library through the GameReportHelper calls in
            // onLogin, onRegister and the purchase methods.
            if ((!eventName.equals("log_in")) && (!eventName.equals("purchase")) && (!eventName.equals("register"))) {
                AppLog.onEventV3(eventName, jsonObject);
                alog("onEventV3", "上报", par);
            }
        }
    }

}
