// Stand-in for the GravityEngine SDK's dry-run action (see GravityEngineSDK).
package cn.gravity.android;

public enum DryRunAction {
	PAY
}
