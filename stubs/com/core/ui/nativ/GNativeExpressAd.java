// Stand-in for the ad core's native express ad (com.core.ui.nativ.GNativeExpressAd, made by
// aui.PGNativeExpress): a GDT (广点通) template ad, so a request is served from the GDT source and
// the SDK renders it through the GDT extension.
package com.core.ui.nativ;

import android.app.Activity;

import com.zenlara.sdk.ad.CoreAd;
import com.zenlara.sdk.platform.utils.PlatformConfig;

public class GNativeExpressAd extends CoreAd {
	public GNativeExpressAd(Activity activity, String appId, String posId) {
		this.activity = activity;
		this.posId = posId;
	}

	@Override
	public void loadAd() {
		handler.post(() -> {
			if (internal != null)
				internal.descriptionContent(PlatformConfig.AdSource.GDT, posId);
			if (adListener != null)
				adListener.onLoadSuccess();
		});
	}
}
