package com.velsavio.input;

import com.velsavio.framework.VelsavioAndroidActivity;

public class MCInput {

	/**
	 * Starts the shared keyboard field, which every MCKeyboard call relies on.
	 */
	public static void init(VelsavioAndroidActivity activity) {
		MCKeyboard.init(activity);
	}
}
