/*
 * Callback pair for calls that answer without data: onSuccess, or onFailed with a numeric code.
 */
package com.solratec.listener;

/**
 * Result of a call that returns no data, such as the channel's init.
 */
public interface IZSListener {

	void onSuccess();

	void onFailed(int code);
}
