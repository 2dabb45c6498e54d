/*
 * Callback pair for an OAID request: the support status with the plugin's result code, or the id
 * itself.
 */
package com.solratec.listener;

/**
 * Answer of an OAID plugin: the id, or whether the device supports it with the plugin's code.
 */
public interface IZSOaidListenter {

	void onSupportOaid(boolean isSupport, int hitResult);

	void onOnIdsAvalid(String oaid);
}
