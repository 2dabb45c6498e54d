/*
 * Holds a waiting OAID listener so OaidUtil can answer it once the id is known.
 */
package com.solratec.model;

import com.solratec.listener.IZSOaidListenter;
import com.solratec.zslog.ZSActionType;

/**
 * One queued OAID request. The action that asked is handed in by OaidUtil.getOaid, but nothing
 * reads it back.
 */
public class ZSOaidListenerInfo {

	private final IZSOaidListenter mListener;

	public ZSOaidListenerInfo(IZSOaidListenter listener, ZSActionType actionType) {
		mListener = listener;
	}

	public IZSOaidListenter getListener() {
		return mListener;
	}
}
