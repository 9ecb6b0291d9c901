/*
 * Reflection helpers in layers: loadClass caches each Class. newInstance and call look up a public
 * constructor or method by its exact parameter types and invoke it. getInstance and invokeMethod
 * wrap those two and log the error.
 */
package com.zenlara.sdk.platform.framework;

import com.zenlara.sdk.platform.utils.PAdLog;

/**
 * Reflection over ad classes the SDK does not link against. Classes are found once and kept in
 * ConstructClass.CLASS_MAP. getInstance and invokeMethod return null on any failure; newInstance
 * and call throw.
 */
public class BaseConstruct {
	private static final String TAG = "BaseConstruct";

	public static Class<?> loadClass(String className) throws ClassNotFoundException {
		// Locking the shared map makes the check-then-put atomic across threads.
		synchronized (ConstructClass.CLASS_MAP) {
			Class<?> cls = ConstructClass.CLASS_MAP.get(className);
			if (cls == null) {
				// Only successful lookups are cached, because a missing class throws before the
				// put, so hasClass searches again on every call for an absent class.
				cls = Class.forName(className);
				ConstructClass.CLASS_MAP.put(className, cls);
			}
			return cls;
		}
	}

	public static boolean hasClass(String className) {
		try {
			loadClass(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public static Object newInstance(String className, Class<?>[] types, Object[] args) throws Exception {
		// A null types array selects the no-argument constructor; args must match types in count
		// and order.
		return loadClass(className).getConstructor(types == null ? new Class<?>[0] : types).newInstance(args);
	}

	public static Object call(String className, String methodName, Object target, Class<?>[] types, Object[] args) throws Exception {
		return loadClass(className).getMethod(methodName, types == null ? new Class<?>[0] : types).invoke(target, args);
	}

	public static Object getInstance(String className, Class<?>[] types, Object[] args) {
		try {
			return newInstance(className, types, args);
		} catch (Throwable e) {
			PAdLog.e(TAG, "getInstance " + className + ": " + e);
			return null;
		}
	}

	public static Object invokeMethod(String className, String methodName, Object target, Class<?>[] types, Object[] args) {
		try {
			return call(className, methodName, target, types, args);
		} catch (Throwable e) {
			PAdLog.e(TAG, "invokeMethod " + className + "." + methodName + ": " + e);
			return null;
		}
	}
}
