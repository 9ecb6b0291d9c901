// Stand-in for the ad core's native express ad (com.core.ui.nativ.GNativeExpressAd, made by
// aui.PGNativeExpress): serves from the SDK's own source, which has no template to render.
package com.core.ui.nativ;

import android.app.Activity;

import com.zenlara.sdk.ad.CoreAd;

public class GNativeExpressAd extends CoreAd {
	public GNativeExpressAd(Activity activity, String appId, String posId) {
		this.activity = activity;
		this.posId = posId;
	}

	@Override
	public void loadAd() {
		handler.post(this::served);
	}
}
