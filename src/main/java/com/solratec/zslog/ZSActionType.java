/*
 * Labels that ZSLog prints in brackets to group log lines by SDK call.
 */
package com.solratec.zslog;

/**
 * The action a log line belongs to.
 */
public enum ZSActionType {
	initApplication, initActivity, InitSdk, doLogin, doLogout, doPay, reportData
}
