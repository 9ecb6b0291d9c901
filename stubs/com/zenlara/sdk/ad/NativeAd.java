// Stand-in for the ad service's native ad (zenlara ad core): hands the app as many placeholder
// ads as it asked for (setAdNum); each ad counts its exposures (getReadOfCounts) and a click opens
// the landing page.
package com.zenlara.sdk.ad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.NativeAdInterface;
import com.zenlara.sdk.adInterface.NativeAdListener;
import com.zenlara.sdk.platform.ai.INatiData;
import com.zenlara.sdk.platform.utils.ErrorMsg;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends CoreAd implements NativeAdInterface {
	private int adNum = 1;
	private List<Data> loaded = new ArrayList<Data>();

	@Override
	public void setAdNum(int nums) {
		adNum = nums;
	}

	@Override
	public void loadAd() {
		handler.post(() -> {
			served();
			loaded = new ArrayList<Data>();
			for (int i = 1; i <= adNum; i++)
				loaded.add(new Data(i));
			if (adListener instanceof NativeAdListener)
				((NativeAdListener) adListener).onLoadSuccess(new ArrayList<INatiData>(loaded));
		});
	}

	/** The view group shows the loaded ads: each of them is exposed once. */
	@Override
	public void exposuredAd(View view) {
		if (view instanceof ViewGroup) {
			for (Data data : loaded)
				data.onExposured(view);
		} else if (adListener != null)
			adListener.onLoadFail(ErrorMsg.NATIVE_CLICK_VIEW_ERROR.getCode(), ErrorMsg.NATIVE_CLICK_VIEW_ERROR.getMessage());
	}

	private class Data implements INatiData {
		private final int index;
		private int exposures = 0;

		Data(int index) {
			this.index = index;
		}

		public String getTitle() { return "广告 " + posId + "-" + index; }
		public String getIconUrl() { return ""; }
		public String getDesc() { return "广告 " + index + "/" + adNum; }
		public String getImgUrl() { return ""; }
		public List<String> getImgList() { return new ArrayList<String>(); }
		public List<Bitmap> getBitmapList() { return new ArrayList<Bitmap>(); }
		public String getReadOfCounts() { return String.valueOf(exposures); }
		public String getFrom() { return "SSP"; }
		public Object getOtherAdObject() { return null; }

		public void onExposured(View clickView) {
			exposures++;
			if (adListener != null)
				adListener.onAdOpen();
		}

		public void onClicked(View clickView) {
			if (adListener != null)
				adListener.onAdClick();
			if (activityClassName != null)
				activity.startActivity(new Intent().setClassName(activity, activityClassName).putExtra("posId", posId + "-" + index));
		}
	}
}
