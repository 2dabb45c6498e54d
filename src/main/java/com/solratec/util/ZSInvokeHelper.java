/*
 * Reflective static call by class and method name.
 */
package com.solratec.util;

/**
 * Calls a public static method of a plugin class loaded by name.
 */
public class ZSInvokeHelper {

	/**
	 * Throws when the class or the method is missing, or the method throws.
	 */
	public static Object invokeMethod(String className, String methodName, Object[] params, Class<?>[] paramTypes)
			throws Exception {
		// The null target means only static methods can be called; paramTypes must match the
		// declared types exactly, and an exception thrown by the method arrives wrapped in
		// InvocationTargetException.
		return Class.forName(className).getMethod(methodName, paramTypes).invoke(null, params);
	}
}
