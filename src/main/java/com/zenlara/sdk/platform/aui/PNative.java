/*
 * Wraps a native ad built by the inherited constructClass and passes loading, ad count and
 * exposure calls straight to it. The constructor builds the ad only when isInit() is true and
 * reports construction exceptions to the INatiListener as AD_CONSTRUCT_ERROR. Of the overridden
 * hooks, only ttCreate and initRequestTimes do any work, and gadCreate is empty.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;
import android.view.View;

import com.zenlara.sdk.adInterface.NativeAdInterface;
import com.zenlara.sdk.adInterface.NativeAdListener;
import com.zenlara.sdk.platform.ai.INatiListener;
import com.zenlara.sdk.platform.ai.NativeListenerClass;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TConstructClass;
import com.zenlara.sdk.platform.utils.ErrorMsg;

public class PNative extends PBase{
	private NativeAdInterface nativeAdInterface = null;
	private static final String TAG = "PNative";
	private NativeAdListener nativeAdListener = null;
	private INatiListener iNatiListener = null;
	
	public PNative(Activity activity, String appid, String posId, INatiListener iNatiListener) {
		super(activity, appid);
		this.iNatiListener = iNatiListener;
		try{
			if (isInit()) {
				nativeAdListener = new NativeListenerClass(iNatiListener);
				nativeAdInterface = constructClass.getNativeAd();
				nativeAdInterface.initialize(activity, appid, posId);
				nativeAdInterface.setAdInternaInterface(adInternalnterface);
				// The listener is attached directly here, before setParams, rather than through
				// setAdListener.
				nativeAdInterface.setAdListener(nativeAdListener);
				super.setParams(nativeAdInterface, nativeAdListener);
			}
		}catch (Exception e) {
			e.printStackTrace();
			if (iNatiListener != null){
				iNatiListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
			}
		}
	}
	
	
	
	@Override
	protected void ttCreate() {
		try{
			// There is no SDK.hasTT() check here, although initRequestTimes has one; if the
			// constructor failed, the listener and interface passed on may be null.
			TConstructClass.instance(getActivity()).getTNative(getActivity(), nativeAdListener, nativeAdInterface);
		}catch (Exception e) {
			e.printStackTrace();
			if (iNatiListener != null){
				iNatiListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
			}
		}
	}



	@Override
	protected void gadCreate() {
		
	}



	@Override
	protected void initRequestTimes() {
		if (SDK.hasTT()){
			try{
				TConstructClass.instance(getActivity()).initTNativeRequestTimes();
			}catch (Exception e) {
				e.printStackTrace();
				if (iNatiListener != null){
					iNatiListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
				}
			}
		}
	}



	public void loadAd() {
		if (nativeAdInterface != null){
			nativeAdInterface.loadAd();
		}
	}



	/**
	 * The count is forwarded without checks, so zero or negative values reach the ad interface as
	 * given.
	 */
	public void setAdNum(int nums) {
		if (nativeAdInterface != null) {
			nativeAdInterface.setAdNum(nums);
		}
	}

	/**
	 * The field changes only when the interface exists, so the stored listener always matches the
	 * registered one.
	 */
	private void setAdListener(NativeAdListener adListener){
		if (nativeAdInterface != null) {
			nativeAdInterface.setAdListener(adListener);
			nativeAdListener = adListener;
		}
	}
	
	/**
	 * The view goes to the ad interface unchanged; nothing happens while the interface is null.
	 */
	public void exposuredAd(View view){
		if (nativeAdInterface != null) {
			nativeAdInterface.exposuredAd(view);
		}
	}

}
