/*
 * Base for the channel adapters that ZSController builds by reflection from the channel settings
 * entry. ZSController sets one of the public listener fields just before calling the matching
 * do-method, and subclasses answer through that field, possibly later or from the channel SDK's
 * own callbacks. init must come after initApplication; it records the activity and the game's init
 * listener for the subclass to answer.
 */
package com.solratec.zschannel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.solratec.listener.IZSListener;
import com.solratec.listener.IZSOpenListenter;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.zslog.ZSActionType;
import com.solratec.zslog.ZSLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base of a channel adapter. ZSController hands the game's listener to the matching field before
 * each call; a logout or exit that the channel SDK raises itself goes to the one last handed, and
 * to a listener that only logs before any was.
 */
public abstract class ZSChannel {

	protected String mChannelName;
	protected Activity m_activity;
	protected IZSListener mInitCallbackListener;

	/**
	 * The defaults only log, so an answer that arrives before the game ever made that call never
	 * meets a null listener.
	 */
	public IZSOpenListenter m_loginCallBackListener = logOnly("login");
	public IZSOpenListenter m_logoutCallBackLister = logOnly("logout");
	public IZSOpenListenter m_switchCallBackListener = logOnly("switch");
	public IZSOpenListenter m_exitCallBackLister = logOnly("exit");
	public IZSOpenListenter m_payCallBackListener = logOnly("pay");

	/**
	 * setBusiness runs inside this constructor, before subclass field initializers, so it must not
	 * depend on them.
	 */
	public ZSChannel(String channelName) {
		mChannelName = channelName;
		setBusiness();
	}

	/**
	 * A subclass that overrides this should call it, so that m_activity and mInitCallbackListener
	 * are set.
	 */
	public boolean init(Activity context, HashMap<String, Object> initMap, IZSListener initCallbackListener) {
		m_activity = context;
		mInitCallbackListener = initCallbackListener;
		return true;
	}

	public abstract boolean initApplication(Application app, JSONObject data);

	public abstract void doLogin(Bundle loginmap);

	public abstract void doLogout();

	public abstract void doSwitchAccount();

	public abstract void doExit();

	public abstract boolean isShowExitDialog();

	public abstract void doPay(ZSPayInfo payInfo);

	protected abstract String getVersion();

	public abstract void reportData(Activity context, HashMap<String, Object> dataMap);

	protected abstract void setBusiness();

	protected void LOGI(String msg, ZSActionType actionType) {
		ZSLog.info(mChannelName, actionType, msg);
	}

	protected void LOGE(String msg, ZSActionType actionType) {
		ZSLog.error(mChannelName, actionType, msg);
	}

	/**
	 * action only labels which call the stray answer belongs to in the log line.
	 */
	private IZSOpenListenter logOnly(final String action) {
		return new IZSOpenListenter() {
			@Override
			public void onSuccess(String params) {
				ZSLog.info(mChannelName, action + " onSuccess, no listener: " + params);
			}

			@Override
			public void onFailed(int code) {
				ZSLog.info(mChannelName, action + " onFailed, no listener: " + code);
			}
		};
	}
}
