// Stand-in for the GDT (广点通) extension's native express ad (com.extend.gad.ui.Native.
// GNativeExpress, made by aui.PGNativeExpress): renders placeholder templates into the app's
// container and reports through the SDK's GNativeExpressListener.
package com.extend.gad.ui.Native;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.extend.EAdBase;
import com.zenlara.sdk.adInterface.AdInterface;
import com.zenlara.sdk.adInterface.g.GNativeExpressListener;

public class GNativeExpress extends EAdBase {
	private final Activity activity;
	private final ViewGroup container;
	private final GNativeExpressListener listener;

	public GNativeExpress(Activity activity, ViewGroup container, GNativeExpressListener listener, AdInterface adInterface) {
		this.activity = activity;
		this.container = container;
		this.listener = listener;
	}

	/** Renders count templates into the container, or fails to render without one. */
	public void loadAd(int count) {
		addRequestTimes(GNativeExpress.class.getName());
		if (container == null || count < 1) {
			listener.onRenderFail();
			return;
		}
		container.removeAllViews();
		for (int i = 1; i <= count; i++) {
			TextView view = new TextView(activity);
			view.setText("广告 " + i + "/" + count);
			view.setGravity(Gravity.CENTER);
			view.setBackgroundColor(Color.LTGRAY);
			container.addView(view, new ViewGroup.LayoutParams(-1, -2));
		}
		listener.onRenderSuccess();
	}

	public void showAd() {
		container.setVisibility(View.VISIBLE);
	}
}
