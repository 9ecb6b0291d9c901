// Stand-in for the ad service's banner ad (zenlara ad core): a load puts a placeholder strip in the
// app's container, the show opens it (with an optional close button) and, when a refresh rate is
// set, requests a new placeholder every refreshRate seconds while it is open.
package com.zenlara.sdk.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenlara.sdk.adInterface.BannerAdInterface;

public class BannerAd extends CoreAd implements BannerAdInterface {
	private ViewGroup viewGroup;
	private FrameLayout banner;
	private boolean showCloseButton = false;
	private int refreshRate = 0;
	private final Runnable refresh = this::refresh;

	@Override
	public void initialize(Activity activity, ViewGroup viewGroup, String appId, String posId) {
		this.activity = activity;
		this.viewGroup = viewGroup;
		this.posId = posId;
	}

	@Override
	public void loadAd() {
		handler.post(() -> {
			close(false);
			banner = new FrameLayout(activity);
			banner.addView(placeholder(), new FrameLayout.LayoutParams(-1, -1));
			banner.setVisibility(View.INVISIBLE);
			viewGroup.removeAllViews();
			viewGroup.addView(banner, new ViewGroup.LayoutParams(-1, -2));
			served();
		});
	}

	@Override
	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	@Override
	public void setShowCloseButton(boolean isShow) {
		showCloseButton = isShow;
	}

	@Override
	public void showAd() {
		if (banner == null || banner.getVisibility() == View.VISIBLE)
			return;
		if (showCloseButton) {
			TextView close = new TextView(activity);
			close.setText("×");
			close.setOnClickListener(v -> close(true));
			banner.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
		}
		banner.setVisibility(View.VISIBLE);
		if (refreshRate > 0)
			handler.postDelayed(refresh, refreshRate * 1000L);
		if (adListener != null)
			adListener.onAdOpen();
	}

	/** The next page of the carousel: a new request fills the strip again. */
	private void refresh() {
		banner.removeViewAt(0);
		banner.addView(placeholder(), 0, new FrameLayout.LayoutParams(-1, -1));
		served();
		if (refreshRate > 0)
			handler.postDelayed(refresh, refreshRate * 1000L);
	}

	private void close(boolean report) {
		handler.removeCallbacks(refresh);
		if (banner == null)
			return;
		viewGroup.removeView(banner);
		banner = null;
		if (report && adListener != null)
			adListener.onAdClose();
	}
}
