/*
 * Turns the game's order into the platform order and places it through ZSController.post. It reads
 * the platform session from ZSController, so a platform login must come first for the order to
 * carry uid and token.
 */
package com.solratec.zsopensdk;

import com.solratec.listener.IZSOpenListenter;
import com.solratec.model.ZSPayInfoV;
import com.solratec.opencore.ZSPayInfo;
import com.solratec.zscommon.ZSDataCache;

import org.json.JSONException;

/**
 * Platform orders: the game's order with the logged-in session becomes the platform's order.
 */
public class ZSPay {

	public static ZSPayInfoV transformationChannelPayinfo(ZSPayInfo payInfo) {
		ZSController controller = ZSController.getInstance();
		ZSPayInfoV pv = new ZSPayInfoV();
		// Package-private fields of ZSController, reachable because both classes share a package.
		pv.uid = controller.mUid;
		pv.token = controller.mToken;
		pv.channel = controller.mChannelName;
		pv.packageCode = ZSDataCache.getInstance().getPackageCode();
		pv.cpOrderId = payInfo.getCpOrderId();
		pv.productId = payInfo.getProductId();
		pv.productName = payInfo.getName();
		pv.amount = toFen(payInfo);
		return pv;
	}

	/**
	 * Places the platform order; the listener gets its data as JSON text holding "orderNO".
	 */
	public static void pay(ZSPayInfoV pv, IZSOpenListenter listener) {
		try {
			// 2050019 is the code post reports when no readable answer arrives; the answer comes
			// on the main thread.
			ZSController.post("/order", pv.toJSON(), 2050019, listener);
		} catch (JSONException e) {
			// A failure to build the body answers at once on the caller's thread, unlike post.
			listener.onFailed(2050019);
		}
	}

	/** 元->分 */
	static int toFen(ZSPayInfo payInfo) {
		// Rounds instead of truncating: 19.99*100 is 1998.999... as a double, which a plain cast
		// would turn into 1998.
		return (int) Math.round(payInfo.getAmount() * 100);
	}
}
