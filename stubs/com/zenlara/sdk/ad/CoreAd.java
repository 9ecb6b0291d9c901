// Stand-in for the ad service's ad objects (the zenlara ad core, normally loaded as
// com.zenlara.sdk.ad.ReflectClass): what every ad type shares.
package com.zenlara.sdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenlara.sdk.adInterface.AdInterface;
import com.zenlara.sdk.adInterface.AdInternalnterface;
import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.platform.utils.PlatformConfig;

public abstract class CoreAd implements AdInterface {
	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected Activity activity;
	protected String posId;
	protected AdListener adListener;
	protected AdInternalnterface internal;
	protected String activityClassName;

	@Override
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	@Override
	public void setAdInternaInterface(AdInternalnterface adInternalnterface) {
		this.internal = adInternalnterface;
	}

	@Override
	public void setParams(String activityClassName) {
		this.activityClassName = activityClassName;
	}

	/** The three-argument initialize of the interstitial, native and reward video ads. */
	public void initialize(Activity activity, String appId, String posId) {
		this.activity = activity;
		this.posId = posId;
	}

	/** A load is served at once, on the main thread. */
	public void loadAd() {
		handler.post(this::served);
	}

	/** The request is served from the SDK's own source: the SDK hears the source, then the app. */
	protected void served() {
		if (internal != null)
			internal.descriptionContent(PlatformConfig.AdSource.SSP, posId);
		if (adListener != null)
			adListener.onLoadSuccess();
	}

	/** A plain placeholder; a tap reports a click and opens the landing page activity. */
	protected View placeholder() {
		TextView view = new TextView(activity);
		view.setText("广告 " + posId);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.DKGRAY);
		view.setBackgroundColor(Color.LTGRAY);
		view.setOnClickListener(v -> {
			if (adListener != null)
				adListener.onAdClick();
			if (activityClassName != null)
				activity.startActivity(new Intent().setClassName(activity, activityClassName).putExtra("posId", posId));
		});
		return view;
	}
}
