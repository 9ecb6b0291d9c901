/*
 * Standalone screen that exercises Supersonic BrandConnect. onCreate loads the layout and
 * initializes the agent for user "demo" with the listener below. Each listener callback writes its
 * own name into the text view, and the ad is shown as soon as initialization reports at least one.
 * The lifecycle overrides forward resume, pause, stop, restart and destroy to the agent.
 */
package com.velsavio.videoads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.supersonicads.sdk.android.BrandConnectParameters;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

public class TestVideoAdsActivity extends Activity {

	private TextView mainTextView = null;
	private SupersonicAdsPublisherAgent mSupersonicAdsAgent = null;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_video_ads);

		mainTextView = (TextView) findViewById(R.id.mainTextView);
		mSupersonicAdsAgent	= SupersonicAdsPublisherAgent.getInstance(this);
		// Results arrive later through SupersonicAdsListner callbacks, not as a return value.
		mSupersonicAdsAgent.initializeBrandConnect(this, "YOUR_APP_KEY", "demo", new SupersonicAdsListner(), null);

		// This sends a reward signal through MCVideoAds; it reaches the engine only while the game
		// runs (MCVideoAds.init has set its activity).
		MCVideoAds.signalHandleReward("SOME_PROVIDER");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the agent obtained in onCreate once the activity is destroyed.
		mSupersonicAdsAgent.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSupersonicAdsAgent != null) {
			mSupersonicAdsAgent.applictionResumed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mSupersonicAdsAgent != null) {
			mSupersonicAdsAgent.applictionPaused();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mSupersonicAdsAgent != null) {
			mSupersonicAdsAgent.applictionStopped(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mSupersonicAdsAgent != null) {
			mSupersonicAdsAgent.applicationRestarted(this);
		}
	}

	protected void showBrandConnect(Context context) {
		mSupersonicAdsAgent.showBrandConnect(this);
	}

	private class SupersonicAdsListner implements OnBrandConnectStateChangedListener
	{

		@Override
		public void onInitSuccess(BrandConnectParameters params) 
		{
			mainTextView.setText("onInitSuccess");
			
			// Requiring a positive count means an init that finds zero ads leaves only the
			// "onInitSuccess" text and shows nothing.
			if (params.getAvailableAds() > 0) 
			{
				showBrandConnect(TestVideoAdsActivity.this);
			}
		}

		@Override
		public void onInitFail(String errorMessage) 
		{
			mainTextView.setText("onInitFail: " + errorMessage);
		}

		@Override
		public void onAdFinished(String adStatus, int creditsEarned) 
		{
			// Only the status text changes; adStatus and creditsEarned are not displayed and no
			// reward is signalled here.
			mainTextView.setText("onAdFinished");
		}

		@Override
		public void noMoreOffers() 
		{
			mainTextView.setText("noMoreOffers");
		}
	}    
}
