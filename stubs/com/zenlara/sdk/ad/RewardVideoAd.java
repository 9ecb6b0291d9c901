// Stand-in for the ad service's reward video (zenlara ad core): showing it opens the SDK's video
// screen (aui.ActivityVideo), whose com.core.ui.video.ViewVideo plays it and earns one reward
// named after the ad's position id when watched to the end.
package com.zenlara.sdk.ad;

import android.content.Intent;

import com.core.ui.video.ViewVideo;
import com.zenlara.sdk.adInterface.RewardVideoInterface;
import com.zenlara.sdk.adInterface.RewardVideoListener;

public class RewardVideoAd extends CoreAd implements RewardVideoInterface {
	private static final String VIDEO_ACTIVITY = "com.zenlara.sdk.platform.aui.ActivityVideo";

	@Override
	public void showAd(RewardVideoListener listener) {
		ViewVideo.play(listener, posId);
		activity.startActivity(new Intent().setClassName(activity, VIDEO_ACTIVITY));
	}
}
