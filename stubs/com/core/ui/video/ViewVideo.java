// Stand-in for the ad core's video screen view (com.core.ui.video.ViewVideo, shown by
// aui.ActivityVideo): a placeholder "video" of SECONDS seconds that plays while its screen is
// resumed, reports to the listener the reward video queued for it (play), and rewards when watched
// to the end. Back is held while it plays and closes the screen after.
package com.core.ui.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenlara.sdk.adInterface.RewardVideoListener;
import com.zenlara.sdk.adInterface.ViewBase;

public class ViewVideo extends ViewBase {
	public static final int SECONDS = 5;
	private static RewardVideoListener nextListener;
	private static String nextReward;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final RewardVideoListener listener;
	private final String reward;
	private final TextView text;
	private final Runnable tick = this::tick;
	private int left = SECONDS;
	private boolean shown = false;

	/** Queues the listener and reward name for the next video screen. */
	public static void play(RewardVideoListener listener, String reward) {
		nextListener = listener;
		nextReward = reward;
	}

	public ViewVideo(Context context) {
		super(context);
		listener = nextListener;
		reward = nextReward;
		nextListener = null;
		nextReward = null;
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(Color.BLACK);
		text.setTextColor(Color.WHITE);
		text.setText("视频广告 " + left);
		addView(text);
	}

	@Override
	public void onActivityStart() {
		if (!shown && listener != null)
			listener.onAdShow();
		shown = true;
	}

	@Override
	public void onActivityResume() {
		if (left > 0)
			handler.postDelayed(tick, 1000);
	}

	@Override
	public void onActivityPause() {
		handler.removeCallbacks(tick);
	}

	@Override
	public void onActivityDestroy() {
		handler.removeCallbacks(tick);
		if (listener != null)
			listener.onVideoClose();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (left == 0)
			((Activity) getContext()).finish();
		return true;
	}

	private void tick() {
		text.setText("视频广告 " + --left);
		if (left > 0) {
			handler.postDelayed(tick, 1000);
		} else if (listener != null) {
			listener.onVideoComplete();
			listener.onVideoVerify(true, 1, reward);
		}
	}
}
