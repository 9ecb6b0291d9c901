/*
 * Wraps a reward video ad and can swap in an object built by class name at show time. The
 * constructor builds the ad interface from constructClass when isInit() is true and reports
 * construction exceptions to the IAListener. gadCreate and ttCreate each build an alternative
 * through BaseConstruct reflection. showAd prefers one of these over the interface and then drops
 * both, so each use of an alternative needs its own create call.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;

import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.RewardVideoInterface;
import com.zenlara.sdk.adInterface.RewardVideoListener;
import com.zenlara.sdk.platform.ai.IAListener;
import com.zenlara.sdk.platform.ai.IRewaVideoListener;
import com.zenlara.sdk.platform.ai.RewardVideoClass;
import com.zenlara.sdk.platform.framework.BaseConstruct;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.utils.ErrorMsg;

public class PRewardVideo extends PBase {

	private AdListener adListener;
	private RewardVideoInterface rewardVideoAdInterface = null;
	/**
	 * Set by gadCreate and ttCreate, and both are cleared at the end of every showAd call.
	 */
	private Object gRewardVideo;
	private Object tRewardVideo;
	private static final String GRewardVideo_Class = "com.extend.gad.ui.GRewardVideo";
	private static final String TRewardVideo_Class = "com.extend.tt.ui.TRewardVideo";
	private static final String GRewardVideo_Class_showAd = "showAd";
	private static final String TRewardVideo_Class_showAd = "showAd";
	
	public PRewardVideo(Activity activity, String appid, String posId, IAListener iAListener){

		super(activity, appid); 
		
		try{
			if (isInit()) {
				adListener = new ListenerClass(iAListener);
				rewardVideoAdInterface = constructClass.getRewardVideoAd();
				rewardVideoAdInterface.initialize(activity, appid, posId);
				rewardVideoAdInterface.setAdInternaInterface(adInternalnterface);
				
				// setParams runs here and again inside setAdListener with the same pair.
				super.setParams(rewardVideoAdInterface, adListener);
				setAdListener(adListener);
			}
		}catch (Exception e) {
			e.printStackTrace();
			if (iAListener != null){
				iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(), ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
			}
		}
	
	}

	private void setAdListener(AdListener adListener){
		if (rewardVideoAdInterface != null) {
			rewardVideoAdInterface.setAdListener(adListener);
			super.setParams(rewardVideoAdInterface, adListener);
		}
	}

	@Override
	protected void gadCreate() {
		// The type array must match a constructor of the named class that takes Activity,
		// AdListener and RewardVideoInterface in that order; the argument array follows the same
		// order.
		gRewardVideo = BaseConstruct.getInstance(GRewardVideo_Class, 
				new Class<?>[]{Activity.class, AdListener.class, RewardVideoInterface.class}, 
					new Object[]{getActivity(), adListener, rewardVideoAdInterface});
		
		
	}

	@Override
	protected void initRequestTimes() {
		// When SDK.hasGDT() and SDK.hasTT() are both true, GRewardVideo_Class is chosen; when
		// neither is true, className stays empty and is still passed on.
		String className = "";
		if (SDK.hasGDT()){
			className = GRewardVideo_Class;
		}
		else if (SDK.hasTT()) {
			className = TRewardVideo_Class;
		}
		
		// The target argument is null here, whereas tShowAd and gShowAd pass the object they
		// built.
		BaseConstruct.invokeMethod("com.extend.EAdBase", "initRequestTimes" , null, new Class<?>[]{String.class}, new Object[]{className} );
	}

	public void loadAd() {
		if (rewardVideoAdInterface != null) {
			rewardVideoAdInterface.loadAd();
		}
		
	}

	/**
	 * A new wrapper is made on each call. The order is gRewardVideo, then tRewardVideo, then the
	 * ad interface; for example, after ttCreate alone, tShowAd runs. If all three are null,
	 * nothing is shown.
	 */
	public void showAd(IRewaVideoListener iRewaVideoListener){
		RewardVideoListener listener = new RewardVideoClass(iRewaVideoListener);
		if (gRewardVideo != null) {
			gShowAd(listener);
		}
		else if (tRewardVideo != null) {
			tShowAd(listener);
		}
		else {
			if (rewardVideoAdInterface != null) {
				rewardVideoAdInterface.showAd(listener);
			}
		}
		// Because both are cleared, a second showAd without another create call falls through to
		// the ad interface.
		gRewardVideo = null;
		tRewardVideo = null;
	}
	
	private void tShowAd(RewardVideoListener listener){
		
		BaseConstruct.invokeMethod(TRewardVideo_Class, TRewardVideo_Class_showAd, tRewardVideo, new Class<?>[]{RewardVideoListener.class}, new Object[]{listener});
	}
	
	private void gShowAd(RewardVideoListener listener){
		BaseConstruct.invokeMethod(GRewardVideo_Class, GRewardVideo_Class_showAd, gRewardVideo, new Class<?>[]{RewardVideoListener.class}, new Object[]{listener} );
	}

	@Override
	protected void ttCreate() {
		tRewardVideo = BaseConstruct.getInstance(TRewardVideo_Class, 
				new Class<?>[]{Activity.class, AdListener.class,RewardVideoInterface.class}, 
					new Object[]{getActivity(),adListener,rewardVideoAdInterface});
		
	}
}
