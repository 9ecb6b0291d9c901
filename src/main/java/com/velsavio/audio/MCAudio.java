package com.velsavio.audio;

import android.media.AudioManager;

import com.velsavio.framework.VelsavioAndroidActivity;

public class MCAudio {

	/**
	 * The volume keys, which the activity hands to the system, change the game's music stream
	 * instead of the ringer.
	 */
	public static void init(VelsavioAndroidActivity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
