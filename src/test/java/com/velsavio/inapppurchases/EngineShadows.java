/*
 * Robolectric shadows replace the engine callbacks of MCInAppPurchases and ReceiptValidator. Each
 * shadow appends one list to calls: a tag ("purchase", "dataChanged", "owned" or "validated")
 * followed by its arguments. Tests clear calls, drive the code, then use named to read back one
 * tag's argument lists in arrival order.
 */
package com.velsavio.inapppurchases;

import com.velsavio.utils.ReceiptValidator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Records the engine's native callbacks (which do nothing under Robolectric) so tests can see what
 * the engine was told, and on which thread.
 */
public class EngineShadows {
	/**
	 * Synchronized because validation answers are added from another thread while the test thread
	 * polls. Iterating still needs the explicit lock taken in named.
	 */
	public static final List<List<Object>> calls = Collections.synchronizedList(new ArrayList<List<Object>>());

	/**
	 * Returns subList views that skip the tag, so a test can compare just the arguments. For
	 * example, ["owned", id, true, false] gives [id, true, false].
	 */
	static List<List<Object>> named(String name) {
		List<List<Object>> found = new ArrayList<List<Object>>();
		synchronized (calls) {
			for (List<Object> call : calls) {
				if (call.get(0).equals(name)) {
					found.add(call.subList(1, call.size()));
				}
			}
		}
		return found;
	}

	@Implements(MCInAppPurchases.class)
	public static class Purchases {
		@Implementation
		protected static void onPurchaseResponse(int response, String itemId, String signedData, String signature) {
			calls.add(Arrays.<Object>asList("purchase", response, itemId, signedData, signature));
		}

		@Implementation
		protected static void onDataChanged() {
			calls.add(Arrays.<Object>asList("dataChanged"));
		}

		@Implementation
		protected static void onItemOwned(String itemId, boolean newPurchase, boolean restored) {
			calls.add(Arrays.<Object>asList("owned", itemId, newPurchase, restored));
		}
	}

	@Implements(ReceiptValidator.class)
	public static class Validator {
		@Implementation
		protected static void MvalidateResponse(int responseSelf, int resultCode, String resultData, int callbackId) {
			// Appends the calling thread's name as the sixth element, so a test can check which
			// thread delivered the answer.
			calls.add(Arrays.<Object>asList("validated", responseSelf, resultCode, resultData, callbackId, Thread.currentThread().getName()));
		}
	}
}
