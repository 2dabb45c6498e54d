package com.solratec.zslog;

/**
 * The job a log line belongs to.
 */
public enum ZSActionType {
	initApplication, initActivity, InitSdk, doLogin, doLogout, doPay, reportData
}
