// Stand-in for the ad service's interstitial ad (zenlara ad core): a placeholder in a dialog;
// dismissing it closes the ad.
package com.zenlara.sdk.ad;

import android.app.Dialog;

import com.zenlara.sdk.adInterface.InterstitialAdInterface;

public class InterstitialAd extends CoreAd implements InterstitialAdInterface {
	@Override
	public void showAd() {
		show(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	@Override
	public void showAdAsDialog() {
		show(android.R.style.Theme_Dialog);
	}

	private void show(int theme) {
		Dialog dialog = new Dialog(activity, theme);
		dialog.setContentView(placeholder());
		dialog.setOnDismissListener(d -> {
			if (adListener != null)
				adListener.onAdClose();
		});
		dialog.show();
		if (adListener != null)
			adListener.onAdOpen();
	}
}
