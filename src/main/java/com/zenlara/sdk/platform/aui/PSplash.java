/*
 * Wraps a splash ad that needs a container view and a skip view, and keeps class-wide request
 * counters. The constructor builds the ad interface from constructClass when isInit() is true,
 * passing the container, skip view and listener wrapper into initialize. It also keeps both views
 * for ttCreate and gadCreate. Failures in construction, in creation and in resetting request
 * counts are reported to the ISplaListener as AD_CONSTRUCT_ERROR.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.SplashAdListener;
import com.zenlara.sdk.platform.ai.ISplaListener;
import com.zenlara.sdk.platform.ai.SplashListenerClass;
import com.zenlara.sdk.platform.framework.GConstructClass;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TConstructClass;
import com.zenlara.sdk.platform.utils.ErrorMsg;

public class PSplash extends PBase{
	private SplashAdInterface splashAdInterface;
	/**
	 * Both counters are static, so every PSplash instance shares them; the add methods increment
	 * and the init methods reset to 0. For example, initTTRequestTimes followed by two
	 * addTTRequestTimes calls leaves getTTRequestTimes at 2.
	 */
	private static int ttRequestTimes = 0;
	private static int gdtRequestTimes = 0;
	private static final String TAG = "PSplash";
	private SplashAdListener splashListener;
	private ViewGroup adContainer;
	private View skipView;
	private ISplaListener iSplaListener;

	public PSplash(Activity activity, ViewGroup adContainer, String appid, String posId, View skipView, ISplaListener splListener){
		super(activity, appid);
		this.iSplaListener = splListener;
		try{
			if (isInit()){
				splashListener = new SplashListenerClass(splListener);
				// The views are kept only when isInit() is true; otherwise ttCreate and gadCreate
				// receive nulls.
				this.adContainer = adContainer;
				this.skipView = skipView;
				splashAdInterface = constructClass.getSplashAd();
				// Unlike the other wrappers here, the listener goes in through initialize rather
				// than a separate setAdListener call.
				splashAdInterface.initialize(activity, adContainer, appid, posId,skipView, splashListener);
				splashAdInterface.setAdInternaInterface(adInternalnterface);
				setParams(splashAdInterface, splashListener);
			}
		}catch (Exception e) {
			e.printStackTrace();
			if (splListener != null){
				splListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
			}
		}
	}
	
	public static void initTTRequestTimes(){
		ttRequestTimes = 0;
	}
	
	public static int getTTRequestTimes(){
		return ttRequestTimes;
	}
	
	public static void addTTRequestTimes(){
		ttRequestTimes++;
	}
	
	public static void initGDTRequestTimes(){
		gdtRequestTimes = 0;
	}
	
	public static int getGdtRequestTimes(){
		return gdtRequestTimes;
	}
	
	public static void addGdtRequestTimes(){
		gdtRequestTimes++;
	}
	@Override
	protected void ttCreate() {
		try{
			// There is no SDK.hasTT() check here, while gadCreate checks SDK.hasGDT(); if the
			// constructor failed, null views or a null listener are passed through.
			TConstructClass.instance(getActivity()).getTSplash(getActivity(), adContainer, skipView, splashListener, splashAdInterface);
		}catch (Exception e) {
			e.printStackTrace();
			if (iSplaListener != null){
				iSplaListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
			}
		}
	}

	@Override
	protected void gadCreate() {
		if (SDK.hasGDT()){
			try{
				GConstructClass.instance(getActivity()).getGSplashAd(getActivity(), adContainer, skipView, splashListener, splashAdInterface);
			}catch (Exception e) {
				e.printStackTrace();
				if (iSplaListener != null){
					iSplaListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
				}
			}
		}
	}

	@Override
	protected void initRequestTimes() {
		// The GConstructClass counter is reset before the TConstructClass one, each in its own try
		// block, so one failure does not stop the other; the listener can be told twice.
		if (SDK.hasGDT()){
			try{
				GConstructClass.instance(getActivity()).initGSplashAdRequestTimes();
			}catch (Exception e) {
				e.printStackTrace();
				if (iSplaListener != null){
					iSplaListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
				}
			}
		}
		if (SDK.hasTT()){
			try{
				TConstructClass.instance(getActivity()).initTSplashRequestTimes();
			}catch (Exception e) {
				e.printStackTrace();
				if (iSplaListener != null){
					iSplaListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
				}
			}
		}
	}
}
