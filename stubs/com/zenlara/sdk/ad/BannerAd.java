// Stand-in for the ad service's banner ad (zenlara ad core): a placeholder strip in the app's
// container, with an optional close button.
package com.zenlara.sdk.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenlara.sdk.adInterface.BannerAdInterface;

public class BannerAd extends CoreAd implements BannerAdInterface {
	private ViewGroup viewGroup;
	private boolean showCloseButton = false;

	@Override
	public void initialize(Activity activity, ViewGroup viewGroup, String appId, String posId) {
		this.activity = activity;
		this.viewGroup = viewGroup;
		this.posId = posId;
	}

	@Override
	public void loadAd() {
		handler.post(this::served);
	}

	/** The placeholder never changes, so there is nothing to refresh. */
	@Override
	public void setRefreshRate(int refreshRate) {
	}

	@Override
	public void setShowCloseButton(boolean isShow) {
		showCloseButton = isShow;
	}

	@Override
	public void showAd() {
		FrameLayout banner = new FrameLayout(activity);
		banner.addView(placeholder(), new FrameLayout.LayoutParams(-1, -1));
		if (showCloseButton) {
			TextView close = new TextView(activity);
			close.setText("×");
			close.setOnClickListener(v -> {
				viewGroup.removeView(banner);
				if (adListener != null)
					adListener.onAdClose();
			});
			banner.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
		}
		viewGroup.removeAllViews();
		viewGroup.addView(banner, new ViewGroup.LayoutParams(-1, -2));
		if (adListener != null)
			adListener.onAdOpen();
	}
}
