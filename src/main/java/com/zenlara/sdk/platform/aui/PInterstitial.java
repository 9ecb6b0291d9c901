/*
 * Wraps an interstitial ad built by the inherited constructClass and routes loading, listener
 * changes and showing through it. The constructor builds the listener wrapper and ad interface
 * only when isInit() is true, registers both with PBase through setParams, and reports any
 * construction exception to the IAListener as AD_CONSTRUCT_ERROR. While the ad interface is null,
 * every public method does nothing. The overridden create and initRequestTimes hooks hand the same
 * listener and interface to TConstructClass or GConstructClass, each catching and reporting its
 * own failure.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;

import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;
import com.zenlara.sdk.platform.ai.IAListener;
import com.zenlara.sdk.platform.framework.GConstructClass;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TConstructClass;
import com.zenlara.sdk.platform.utils.ErrorMsg;
import com.zenlara.sdk.platform.utils.PlatformConfig;

public class PInterstitial extends PBase{
	/**
	 * Stays null if isInit() is false or construction fails early; each method checks it before
	 * use.
	 */
	private InterstitialAdInterface interstitialAdInterface = null;
	private static final String TAG = "PInterstitial";
	private AdListener adListener = null;
	/**
	 * Kept so that failures in later show, create and reset calls can still be reported; when
	 * null, those errors are only printed.
	 */
	private IAListener iAListener = null;
	
	public PInterstitial(Activity activity, String appid,
			String posId, IAListener iAListener) {
		super(activity, appid);
		this.iAListener = iAListener;
		try{
			if (isInit()) {
				adListener = new ListenerClass(iAListener);
				interstitialAdInterface = constructClass.getInterstitialAd();
				interstitialAdInterface.initialize(activity, appid, posId);
				interstitialAdInterface.setAdInternaInterface(adInternalnterface);
				super.setParams(interstitialAdInterface, adListener);
				// Stores the same wrapper in the field again and, unlike the assignment above,
				// also registers it on the ad interface.
				setAdListener(adListener);
			}
		}catch (Exception e) {
			e.printStackTrace();
			if (iAListener != null){
				iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
			}
		}
	}

	public void loadAd(){
		if (interstitialAdInterface != null) {
			interstitialAdInterface.loadAd();
		}
	}
	
	/**
	 * Does nothing at all, not even the field update, while the ad interface is null.
	 */
	public void setAdListener(AdListener adListener){
		if(interstitialAdInterface != null){
			this.adListener = adListener;
			interstitialAdInterface.setAdListener(adListener);
		}
	}
	
	public void showAd(){
		// Showing happens only when getAdSource() is SSP. For any other source the call does
		// nothing here.
		if(interstitialAdInterface != null && getAdSource() == PlatformConfig.AdSource.SSP){
			interstitialAdInterface.showAd();
			// Showing comes first and the ad held by GConstructClass is closed afterwards; a
			// failure while closing is reported through onLoadFail even though showAd has already
			// run.
			if (SDK.hasGDT()){
				try {
					GConstructClass.instance(getActivity()).closeGInterstitialAd();
				}catch (Exception e) {
					e.printStackTrace();
					if (iAListener != null){
						iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
					}
				}
			}
		}
	}
	
	public void showAdAsDialog(){
		// Same gate and closing step as showAd, but the ad is shown through showAdAsDialog.
		if(interstitialAdInterface != null && getAdSource() == PlatformConfig.AdSource.SSP){
			interstitialAdInterface.showAdAsDialog();
			if (SDK.hasGDT()){
				try {
					GConstructClass.instance(getActivity()).closeGInterstitialAd();
				}catch (Exception e) {
					e.printStackTrace();
					if (iAListener != null){
						iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
					}
				}
			}
		}
	}

	@Override
	protected void ttCreate() {
		try{
			// There is no SDK.hasTT() check here, unlike the SDK.hasGDT() check in gadCreate; if
			// the constructor failed, a null listener or interface is passed on as it is.
			TConstructClass.instance(getActivity()).getTInterstitial(getActivity(), adListener, interstitialAdInterface);
		}catch (Exception e) {
			e.printStackTrace();
			if (iAListener != null){
				iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
			}
		}
	}

	@Override
	protected void gadCreate() {
		if (SDK.hasGDT()){
			try{
				GConstructClass.instance(getActivity()).getGInterstitialAd(getActivity(), adListener, interstitialAdInterface);
			}catch (Exception e) {
				e.printStackTrace();
				if (iAListener != null){
					iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
				}
			}
		}
	}

	@Override
	protected void initRequestTimes() {
		// Each SDK check has its own try block, so a failure while resetting the first counter
		// does not skip the second, and the listener can receive onLoadFail twice.
		if (SDK.hasTT()){
			try{
				TConstructClass.instance(getActivity()).initTInterstitialRequestTimes();
			}catch (Exception e) {
				e.printStackTrace();
				if (iAListener != null){
					iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
				}
			}
		}
		if (SDK.hasGDT()){
			try {
				GConstructClass.instance(getActivity()).initGInterstitialAdRequestTimes();
			}catch (Exception e) {
				e.printStackTrace();
				if (iAListener != null){
					iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
				}
			}
		}
	}
}
