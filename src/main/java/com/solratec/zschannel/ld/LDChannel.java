/*
 * Connects the LD SDK to the platform's ZSChannel flow. It reads the app key from the channel
 * config, starts the SDK per activity, and hands the SDK login's uid and sign to ZSController.
 * Payment runs in two steps: a platform order first, then the LD charge view with that order
 * number. mInitStatus turns true only in the SDK init success callback, and until then doLogin and
 * doPay fail with 2050016. All results go to listener fields inherited from ZSChannel.
 */
package com.solratec.zschannel.ld;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.ld.sdk.LdGameInfo;
import com.ld.sdk.LdPayInfo;
import com.ld.sdk.LdSdkManger;
import com.ld.sdk.account.api.EntryCallback;
import com.ld.sdk.account.api.ExitCallBack;
import com.ld.sdk.account.api.InitCallBack;
import com.ld.sdk.account.api.LoginCallBack;
import com.ld.sdk.account.api.PayCallback;
import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.model.ZSPayInfoV;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.zschannel.ZSChannel;
import com.solratec.zslog.ZSActionType;
import com.solratec.zsopensdk.ZSController;
import com.solratec.zsopensdk.ZSPay;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LDChannel extends ZSChannel {

	/**
	 * Taken from the config's "appKey"; stays "" until initApplication runs.
	 */
	private String mAppKey = "";
	private boolean mInitStatus = false;

	public LDChannel(String channelName) {
		super(channelName);
	}

	@Override
	protected void setBusiness() {
	}

	/**
	 * Stores the key even when it is empty, and returns false in that case.
	 */
	private boolean CheckInit(JSONObject data, ZSActionType actionType) {
		LOGI("渠道配置" + data.toString(), actionType);
		mAppKey = data.optString("appKey");

		return !TextUtils.isEmpty(mAppKey);
	}

	@Override
	public boolean initApplication(Application app, JSONObject data) {
		return CheckInit(data, ZSActionType.initApplication);
	}

	@Override
	public boolean init(Activity context, HashMap<String, Object> initMap, final IZSListener initCallbackListener) {
		super.init(context, initMap, initCallbackListener);
		// Cleared on every init, so a new init blocks login and pay until its own success
		// callback.
		mInitStatus = false;

		LdSdkManger.getInstance().init(m_activity, mAppKey, new InitCallBack() {

			public void onSuccess() {
				LOGI("雷电初始化 OK",ZSActionType.InitSdk);
				mInitStatus = true;
				mInitCallbackListener.onSuccess();
			}

			public void onFail(String msg) {
				LOGE("雷电初始化失败："+msg,ZSActionType.InitSdk);
				mInitCallbackListener.onFailed(2050016);
			}
		});

		// Returns true at once; the real outcome arrives later through mInitCallbackListener.
		return true;
	}

	@Override
	public void doLogin(Bundle loginmap) {
		if (!mInitStatus) {
			m_loginCallBackListener.onFailed(2050016);
			return;
		}
		LdSdkManger.getInstance().showLoginView(m_activity, new LoginCallBack() {

			// The SDK sign is forwarded as the platform usertoken, and the timestamp is dropped.
			public void loginSuccess(String uid, String timestamp, String sign) {
				LOGI("雷电登录成功uid："+uid,ZSActionType.doLogout);
				loginPT(uid, sign,ZSActionType.doLogin);
			}

			public void loginFail(String err) {
				LOGE("雷电登录失败："+err,ZSActionType.doLogin);
				m_loginCallBackListener.onFailed(2050013);
			}

			// A logout raised inside the SDK login view runs the platform logout with the stored
			// logout listener.
			public void loginLogout() {
				LOGI("雷电loginLogout",ZSActionType.doLogout);
				ZSController.getInstance().doLogout(m_logoutCallBackLister);
			}

			@Override
			public void accountCancellation() {

			}

			@Override
			public void exitGame() {
				m_exitCallBackLister.onSuccess("");
			}

		});
	}

	/**
	 * Copies the login listener into a local, so the result reaches the listener current at call
	 * time. A JSONException is only logged, and the login request is still sent.
	 */
	private void loginPT(String useruid, String usertoken,
			ZSActionType actionType) {
		IZSOpenListenter loginListener = m_loginCallBackListener;
		IZSOpenListenter callback = new IZSOpenListenter() {

			@Override
			public void onSuccess(String params) {
				loginListener.onSuccess(params);
			}

			@Override
			public void onFailed(int code) {
				loginListener.onFailed(code);
			}
		};

		JSONObject payload = new JSONObject();
		try {
			payload.put("useruid", useruid);
			payload.put("usertoken", usertoken);
			payload.put("identification", mChannelName);
			LOGI("开始登陆开放平台："+useruid+" "+mChannelName,actionType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ZSController.getInstance().doLoginOtherSDK(payload, callback,actionType);
	}

	@Override
	public void doLogout() {
		ZSController.getInstance().doLogout(m_logoutCallBackLister);
	}

	/**
	 * 切换账号
	 */
	@Override
	public void doSwitchAccount() {
		// Account switching is not offered; it always fails with 2050015.
		m_switchCallBackListener.onFailed(2050015);
	}

	/**
	 * 显示雷电退出界面，无界面时直接回调退出成功
	 */
	@Override
	public void doExit() {
		// With no activity there is nothing to show the view on, so exit succeeds at once.
		if (m_activity == null) {
			m_exitCallBackLister.onSuccess("");
			return;
		}
		
		LdSdkManger.getInstance().showExitView(m_activity, new ExitCallBack() {

			public void onFinish(int resultCode, String resultDesc) {

				// Only result code 0 reports success; any other code produces no callback.
				if (resultCode == 0) {
					m_exitCallBackLister.onSuccess("");
				}
			}
		});
	}

	/**
	 * 是否显示渠道SDK退出界面
	 */
	@Override
	public boolean isShowExitDialog(){
        return true;
    }

	@Override
	public void doPay(ZSPayInfo payInfo) {
		// Step one of payment: ask the platform for an order. myZSOpenCoreRechargeCallback then
		// opens the LD charge view.
		if (!mInitStatus) {
			m_payCallBackListener.onFailed(2050016);
			return;
		}

		ZSPayInfoV pv =  ZSPay.transformationChannelPayinfo(payInfo);

		LOGI("平台下单开始",ZSActionType.doPay);
		ZSPay.pay(pv, new myZSOpenCoreRechargeCallback(payInfo));
	}

	private void LDPay(ZSPayInfo info, final String orderNo,
			ZSActionType actionType) {
		LOGI("开始雷电支付",actionType);
		LdPayInfo ldPayInfo = new LdPayInfo();
		ldPayInfo.orderId = orderNo;
		// intValue() is taken before multiplying by 100, so an amount of 6 becomes the string
		// "600".
		ldPayInfo.amount = "" + info.getAmount().intValue() * 100;
		ldPayInfo.productId = info.getProductId();
		ldPayInfo.productDesc = info.getDesc();
		ldPayInfo.productName = info.getName();
		ldPayInfo.roleId = "" + info.getRoleInfo().roleid;
		ldPayInfo.roleName = info.getRoleInfo().rolename;
		ldPayInfo.serverId = "" + info.getRoleInfo().zoneid;
		ldPayInfo.serverName = info.getRoleInfo().zonename;

		LdSdkManger.getInstance().showChargeView(m_activity,
				ldPayInfo, new PayCallback() {
					public void paySuccess(String status, String orderId,
							String timestamp) {
						LOGI("雷电支付成功:"+status,ZSActionType.doPay);
						// Reports the platform orderNo, not the orderId returned by the SDK.
						m_payCallBackListener.onSuccess(orderNo);
					}

					public void payFail(String err) {
						LOGE("雷电支付失败:"+err,ZSActionType.doPay);
						m_payCallBackListener.onFailed(2050005);
					}

					@Override
					public void payCancel() {

						LOGE("雷电支付取消",ZSActionType.doPay);
						m_payCallBackListener.onFailed(2050004);
					}
				});
	}

	@Override
	protected String getVersion() {

		return "2.03.61";
	}
	
	@Override
	public void reportData(Activity context, HashMap<String, Object> dataMap) {
		LOGI("reportData start", ZSActionType.reportData);
		try {
			// 接收的游戏数据
			String zoneid = "";
			String zonename = "";
			String roleid = "";
			String rolename = "";
			String rolelevel = "1";
			String profession = "无";
			String gold = "0";
			String partyname = "无";
			int vip = 0;
			int power = 0;
			
			if(dataMap.containsKey("zoneid")){
				zoneid = (String) dataMap.get("zoneid");
			}
			if(dataMap.containsKey("zonename")){
				zonename = (String) dataMap.get("zonename");
			}
			if(dataMap.containsKey("roleid")){
				roleid = (String) dataMap.get("roleid");
			}
			if(dataMap.containsKey("rolename")){
				rolename = (String) dataMap.get("rolename");
			}
			if(dataMap.containsKey("rolelevel")){
				rolelevel = (String) dataMap.get("rolelevel");
			}
			if(dataMap.containsKey("profession")){
				profession = (String) dataMap.get("profession");
			}
			if(dataMap.containsKey("gold")){
				gold = (String) dataMap.get("gold");
			}
			if(dataMap.containsKey("partyname")){
				partyname = (String) dataMap.get("partyname");
			}
			if(dataMap.containsKey("vip")){
				String vipStr = (String) dataMap.get("vip");
				vip = Integer.parseInt(vipStr);
			}
			if(dataMap.containsKey("power")){
				String powerStr = (String) dataMap.get("power");
				power = Integer.parseInt(powerStr);
			}

			LdGameInfo ldGameInfo = new LdGameInfo();
			ldGameInfo.serverId = zoneid;
			ldGameInfo.serverName = zonename;
			ldGameInfo.roleId = roleid;
			ldGameInfo.roleName = rolename;
			ldGameInfo.roleType = profession;
			ldGameInfo.level = rolelevel;
			ldGameInfo.money = gold;
			ldGameInfo.partyName = partyname;
			ldGameInfo.vipLevel = vip;
			ldGameInfo.powerNum = power;
			
			LdSdkManger.getInstance().enterGame(m_activity, ldGameInfo, new EntryCallback() {
				@Override
				public void callback(int status, String msg) {
					// The report result is only logged and never passed back to the caller.
					LOGI("角色信息上报结果："+status+" "+msg, ZSActionType.reportData);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Keeps the original pay info so the second step can build the LD order after the platform
	 * order returns.
	 */
	private class myZSOpenCoreRechargeCallback implements IZSOpenListenter {
		ZSPayInfo mPayInfo;

		private myZSOpenCoreRechargeCallback(ZSPayInfo payInfo) {
			mPayInfo = payInfo;

		}

		@Override
		public void onSuccess(String params) {
			LOGI("下单成功: "+params,ZSActionType.doPay);
			try {
				JSONObject data = new JSONObject(params);
				// optString yields "" when "orderNO" is absent, and the charge view still opens
				// with that value.
				String orderNO = data.optString("orderNO");
				LDPay(mPayInfo, orderNO,ZSActionType.doPay);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Unparseable order data fails the payment with 2050019.
				m_payCallBackListener.onFailed(2050019);
			}
		}

		@Override
		public void onFailed(int code) {
			// Platform order failures pass their code through unchanged.
			m_payCallBackListener.onFailed(code);

		}
	}
}
