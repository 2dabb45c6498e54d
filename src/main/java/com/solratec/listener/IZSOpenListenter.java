/*
 * Callback pair that ZSController uses for every call with a text result: onSuccess with the text,
 * or onFailed with a code.
 */
package com.solratec.listener;

/**
 * Result of a call that returns data as text (JSON for login, the order number for pay).
 */
public interface IZSOpenListenter {

	void onSuccess(String params);

	void onFailed(int code);
}
