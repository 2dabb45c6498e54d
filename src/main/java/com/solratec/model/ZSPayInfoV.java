/*
 * Order body that ZSPay.pay sends to the platform's /order path.
 * ZSPay.transformationChannelPayinfo fills it from the session held in ZSController and from the
 * game's ZSPayInfo.
 */
package com.solratec.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform order request made from the game's order and the logged-in session.
 */
public class ZSPayInfoV {

	public String uid;
	public String token;
	public String channel;
	public String packageCode;
	public String cpOrderId;
	public String productId;
	public String productName;
	/** 分 */
	public int amount;

	/**
	 * Builds the body with fixed keys; org.json drops a key whose value is null, so before a
	 * platform login the body carries no uid or token.
	 */
	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("uid", uid).put("token", token).put("channel", channel)
				.put("packageCode", packageCode).put("cpOrderId", cpOrderId).put("productId", productId)
				.put("productName", productName).put("amount", amount);
	}
}
