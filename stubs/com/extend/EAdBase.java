// Stand-in for the ad extensions' shared base (com.extend.EAdBase): keeps each extension ad
// class's request count, which the SDK resets before it makes its ads.
package com.extend;

import java.util.HashMap;
import java.util.Map;

public class EAdBase {
	private static final Map<String, Integer> REQUEST_TIMES = new HashMap<String, Integer>();

	public static synchronized void initRequestTimes(String className) {
		REQUEST_TIMES.put(className, 0);
	}

	protected static synchronized void addRequestTimes(String className) {
		Integer times = REQUEST_TIMES.get(className);
		REQUEST_TIMES.put(className, times == null ? 1 : times + 1);
	}
}
