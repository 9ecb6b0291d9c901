// Stand-in for the ad service's reward video (zenlara ad core): a placeholder "video" in a dialog
// that plays for SECONDS seconds; watched to the end it earns one reward, closed early none.
package com.zenlara.sdk.ad;

import android.app.Activity;
import android.app.Dialog;

import com.zenlara.sdk.adInterface.RewardVideoInterface;
import com.zenlara.sdk.adInterface.RewardVideoListener;

public class RewardVideoAd extends CoreAd implements RewardVideoInterface {
	public static final int SECONDS = 5;

	@Override
	public void initialize(Activity activity, String appId, String posId) {
		this.activity = activity;
		this.posId = posId;
	}

	@Override
	public void loadAd() {
		handler.post(this::served);
	}

	@Override
	public void showAd(RewardVideoListener listener) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(placeholder());
		Runnable end = () -> {
			listener.onVideoComplete();
			listener.onVideoVerify(true, 1, posId);
			dialog.dismiss();
		};
		dialog.setOnDismissListener(d -> {
			handler.removeCallbacks(end);
			listener.onVideoClose();
		});
		dialog.show();
		listener.onAdShow();
		handler.postDelayed(end, SECONDS * 1000);
	}
}
