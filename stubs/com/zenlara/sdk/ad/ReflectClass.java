// Stand-in for the zenlara ad core (the ad service's code that ConstructClass loads by this name):
// hands out the placeholder ads and views in this package and com.core.ui.
package com.zenlara.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;
import com.zenlara.sdk.adInterface.NativeAdInterface;
import com.zenlara.sdk.adInterface.RewardVideoInterface;
import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.ViewBase;

public class ReflectClass {
	public ReflectClass(Context context) {
	}

	public SplashAdInterface getSplashAd() {
		return new SplashAd();
	}

	public BannerAdInterface getBannerAd() {
		return new BannerAd();
	}

	public InterstitialAdInterface getInterstitialAd() {
		return new InterstitialAd();
	}

	public NativeAdInterface getNativeAd() {
		return new NativeAd();
	}

	public RewardVideoInterface getRewardVideoAd() {
		return new RewardVideoAd();
	}

	/** The landing page of a tapped ad: names the ad's position id it was opened with; Back closes it. */
	public ViewBase getViewWeb(final Activity activity) {
		ViewBase view = new ViewBase(activity) {
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				onActivityKeyDown(keyCode, event);
				return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
			}

			@Override
			public void onActivityKeyDown(int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					activity.finish();
			}
		};
		TextView text = new TextView(activity);
		text.setGravity(Gravity.CENTER);
		text.setText("广告详情 " + activity.getIntent().getStringExtra("posId"));
		view.addView(text);
		return view;
	}
}
