// Stand-in for the ad core's video screen view (com.core.ui.video.ViewVideo, shown by
// aui.ActivityVideo): a plain placeholder.
package com.core.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.zenlara.sdk.adInterface.ViewBase;

public class ViewVideo extends ViewBase {
	public ViewVideo(Context context) {
		super(context);
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundColor(Color.BLACK);
		text.setTextColor(Color.WHITE);
		text.setText("视频广告");
		addView(text);
	}
}
