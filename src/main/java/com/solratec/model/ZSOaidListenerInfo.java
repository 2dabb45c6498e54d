package com.solratec.model;

import com.solratec.listener.IZSOaidListenter;
import com.solratec.zslog.ZSActionType;

/**
 * One queued OAID request.
 */
public class ZSOaidListenerInfo {

	private final IZSOaidListenter mListener;
	private final ZSActionType mActionType;

	public ZSOaidListenerInfo(IZSOaidListenter listener, ZSActionType actionType) {
		mListener = listener;
		mActionType = actionType;
	}

	public IZSOaidListenter getListener() {
		return mListener;
	}

	public ZSActionType getActionType() {
		return mActionType;
	}
}
