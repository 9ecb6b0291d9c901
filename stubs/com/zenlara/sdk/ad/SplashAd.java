// Stand-in for the ad service's splash ad (zenlara ad core): fills the container with a
// placeholder, counts down from 5 once a second, closes at 0 or when the skip view is tapped.
package com.zenlara.sdk.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.SplashAdListener;

public class SplashAd extends CoreAd implements SplashAdInterface {
	public static final int SECONDS = 5;
	private ViewGroup container;
	private View skipView;
	private SplashAdListener listener;
	private int left = SECONDS;
	private boolean closed = false;

	/** Loads at once: the load runs on the main looper after the caller has wired the ad. */
	@Override
	public void initialize(Activity activity, ViewGroup adContainer, String appId, String posId, View skipView, SplashAdListener listener) {
		this.activity = activity;
		this.container = adContainer;
		this.posId = posId;
		this.skipView = skipView;
		this.listener = listener;
		setAdListener(listener);
		handler.post(this::loadAd);
	}

	@Override
	public void loadAd() {
		container.removeAllViews();
		container.addView(placeholder(), new ViewGroup.LayoutParams(-1, -1));
		served();
		listener.onAdOpen();
		if (skipView != null)
			skipView.setOnClickListener(v -> close());
		tick();
	}

	private void tick() {
		if (closed)
			return;
		if (left == 0) {
			close();
			return;
		}
		listener.onAdCountdown(left--);
		handler.postDelayed(this::tick, 1000);
	}

	private void close() {
		if (closed)
			return;
		closed = true;
		handler.removeCallbacksAndMessages(null);
		listener.onAdClose();
	}
}
