// Stand-in for the ad service's native ad (zenlara ad core): hands the app as many placeholder
// ads as it asked for (setAdNum).
package com.zenlara.sdk.ad;

import android.app.Activity;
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

	@Override
	public void initialize(Activity activity, String appId, String posId) {
		this.activity = activity;
		this.posId = posId;
	}

	@Override
	public void setAdNum(int nums) {
		adNum = nums;
	}

	@Override
	public void loadAd() {
		handler.post(() -> {
			served();
			List<INatiData> list = new ArrayList<INatiData>();
			for (int i = 1; i <= adNum; i++)
				list.add(new Data(i));
			if (adListener instanceof NativeAdListener)
				((NativeAdListener) adListener).onLoadSuccess(list);
		});
	}

	@Override
	public void exposuredAd(View view) {
		if (adListener == null)
			return;
		if (view instanceof ViewGroup)
			adListener.onAdOpen();
		else
			adListener.onLoadFail(ErrorMsg.NATIVE_CLICK_VIEW_ERROR.getCode(), ErrorMsg.NATIVE_CLICK_VIEW_ERROR.getMessage());
	}

	private class Data implements INatiData {
		private final int index;

		Data(int index) {
			this.index = index;
		}

		public String getTitle() { return "广告 " + posId + "-" + index; }
		public String getIconUrl() { return ""; }
		public String getDesc() { return "广告 " + index + "/" + adNum; }
		public String getImgUrl() { return ""; }
		public List<String> getImgList() { return new ArrayList<String>(); }
		public List<Bitmap> getBitmapList() { return new ArrayList<Bitmap>(); }
		public String getReadOfCounts() { return "0"; }
		public String getFrom() { return "SSP"; }
		public Object getOtherAdObject() { return null; }

		public void onExposured(View clickView) {
			if (adListener != null)
				adListener.onAdOpen();
		}

		public void onClicked(View clickView) {
			if (adListener != null)
				adListener.onAdClick();
		}
	}
}
