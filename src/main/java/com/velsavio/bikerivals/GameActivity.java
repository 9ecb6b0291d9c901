/*
 * Hosts the game. On creation it sets static flags and Facebook settings, runs the base activity's
 * creation, and then starts the Chartboost, notification, analytics, audio, purchase, video-ad,
 * play-services and MoPub managers in a fixed order. When the app version has changed, it deletes
 * the cached files in Contents/Resources but keeps a fixed set of save files. It also sends
 * Facebook callbacks to the GL thread, closes FMOD on destroy, and builds an intro background
 * scaled to the display height.
 */
package com.velsavio.bikerivals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.apsalar.sdk.Apsalar;
import com.velsavio.adx.ADXManager;
import com.velsavio.chartboost.MCChartboostManager;
import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.facebook.MCFacebook;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.googleplayservices.MCGooglePlayServices;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.mopub.MCMoPubManager;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.MCNotification;
import com.velsavio.omniata.OmniataManager;
import com.velsavio.platform.MCViewManager;
import com.velsavio.udid.OpenUDID;
import com.velsavio.videoads.MCVideoAds;
import com.savegame.SavesRestoringPortable;

import java.io.File;
import java.security.MessageDigest;

import org.fmod.FMODAudioDevice;

public class GameActivity extends cocojava
	implements MCFacebook.QueueEvent, MCViewManager.MCViewManagerEventsListener
{
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Both FMOD native libraries load once, when the class is initialised. That happens before
	 * onCreate reaches FMODAudioDevice.init.
	 */
	static
	{
		System.loadLibrary("fmod");
		System.loadLibrary("fmodstudio");
	}

	@Override
	protected String getFullAppURI()
	{
		return "market://details?id=com.velsavio.eightballpool";
	}

	@Override
	protected String getFullVersionGameImageId()
	{
		return "buynow_v2";
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		SavesRestoringPortable.DoSmth(this);
		// These flags and the Facebook static fields are assigned before super.onCreate. They
		// already hold these values when the base activity's creation runs.
		super.mHAS_RETINA = true;
		super.mONLY_RETINA = true;
		super.mSPINNING_ANIMATION = true;
		mINGAME_LANDSCAPE = true;
		MCFacebook.mUSE_FACEBOOK = true;
		MCFacebook.mContext = this;
		MCFacebook.mGLView = this;
        MCFacebook.mFacebookAPP_ID = "YOUR_FACEBOOK_APP_ID";
        
        MCViewManager.addEGLConfigOption(5, 6, 5, 0, 16, 0);
        // The activity registers as a view-manager listener before super.onCreate, so it is
        // already in place when the base creation runs.
        MCViewManager.addListener(this);

		
		super.onCreate(savedInstanceState);
		// Every manager from here on receives the activity only after the base creation has
		// finished.
		ExternalAppsManager.init(this);
		MCFacebook.onCreate(savedInstanceState);
		

		String chartboostAppId = "YOUR_CHARTBOOST_APP_ID";
		String chartboostAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
		MCChartboostManager.init(this, chartboostAppId, chartboostAppSignature);
		ADXManager.onCreate(this);
		MCNotification.init(this);
        String[] senderIds = {"YOUR_GCM_SENDER_ID"};
        MCNotification.registerGCM(senderIds);        
		Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// String.equals is false for a null argument. So a stored value that is null, or any value
		// different from the current version, takes the cleanup branch below.
		String versionNumber = super.SharedPreferences_getString("APP_VERSION_NUMBER");
		String currentVersionNumber = this.getAppVersionNumber();
		
		// On a new app version, remove cached resource files but keep the save data
		if(!(currentVersionNumber.equals(versionNumber)))
		{
			Log.i(TAG, "clearing files");
            final File contRes = new File(getFilesDir(), "Contents/Resources");
            // Creating the directory first makes sure it exists, so listFiles has a directory to
            // list.
            contRes.mkdirs();
            final File[] files = contRes.listFiles();
            for (File file: files)
			{
				// Subdirectories are skipped, so only plain files directly inside
				// Contents/Resources can be deleted.
				if (!file.isFile())
					continue;

              	// Only files with one of these six exact names survive. Every other plain file is
              	// deleted.
              	if(!(file.getName().equals("NSUserDefaults.plist") ||
              		 file.getName().equals("data.dat") ||
              		 file.getName().equals("ConditionState.dat") ||
              		 file.getName().equals("mc.dat") ||
              		  file.getName().equals("messages.dat") ||
              		   file.getName().equals("mp.dat")))
              	{
              		 Log.i(TAG,file.getName());
                	file.delete();
              	}
            }
            
            Log.i(TAG, "files cleared");
			// The new version is recorded only after the loop finishes. If the loop throws, the
			// old value stays and the cleanup runs again on the next launch.
			super.SharedPreferences_setString("APP_VERSION_NUMBER", currentVersionNumber);
		}
		
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
           // SCREEN_ORIENTATION_SENSOR_LANDSCAPE was added in API 9, so it is only requested on
           // Gingerbread or later.
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
		
		// This needs the libraries loaded by the static block.
		FMODAudioDevice.init(this);
		OpenUDID.initialize(this);
        OmniataManager.Init(this);
        
        MCVideoAds.init(this);
        MCInAppPurchases.init(this);
        MCGooglePlayServices.init(this, MCGooglePlayServices.CLIENT_GAMES);
		MCMoPubManager.init(this);

	}

	@Override
    public void onDestroy()
    {
		// FMOD is closed before the base activity is torn down.
		FMODAudioDevice.close();
        super.onDestroy();
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MCFacebook.onResume();
	}

	@Override
	public void onActivityResult( final int requestCode, final int responseCode,
			final Intent data )
	{
		super.onActivityResult(requestCode, responseCode, data);
		MCFacebook.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	public void queueEvent(Runnable r)
	{
		// Runnables from MCFacebook's queueEvent contract always run on the GL thread.
		queueEvent(ThreadingContext.GlThread, r);
	}

	/**
	 * Reads the app's signing certificates through the static mContext and returns a Base64 SHA
	 * digest. It returns "" when there are no signatures or when any step throws, including a null
	 * mContext.
	 */
	public static String getAppInfoString()
	{
		try
		{
			Context c = mContext;
			PackageInfo info = c.getPackageManager().getPackageInfo(
					c.getPackageName(), PackageManager.GET_SIGNATURES);

			// The return inside the loop means only the first signature is ever hashed.
			for(int i = 0; i < info.signatures.length; i++)
			{
				Signature signature = info.signatures[i];
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Flag 0 is Base64.DEFAULT, which ends the encoded text with a line break.
				return new String( Base64.encode(md.digest(), 0));
			}

		}
		catch (Exception e) {}

		return "";
	}	
    
    // MCViewManagerEventsListener
    @Override
    public void onShowDefaultView(RelativeLayout baseLayout) 
    {   
        //Reference sizes the layout is scaled from
        final float origH = 400;
        final float origScreenH = 640;
        final float origY = 70;  
        
        // Any exception here, such as a missing intro_background drawable, is caught and answered
        // with the low-storage message, and no background is added.
        try
        {
            //Get ratio final/orig
            float ratio = MCViewManager.displayHeight/origScreenH;
            // Example: with a display height of 1280, the ratio is 2, newH is 800 and newY is 140.
            int newH = (int)(ratio*origH);
            int newY = (int)(ratio*origY);
            
            ImageView bg = new ImageView(this);
            int resID = getResources().getIdentifier("intro_background", "drawable", getPackageName());        
            bg.setImageDrawable(getResources().getDrawable(resID));
            bg.setLayoutParams(new ViewGroup.LayoutParams(MCViewManager.displayWidth, MCViewManager.displayHeight));
            
            //Set padding
            int screenWidth = MCViewManager.displayWidth;
            // The top and bottom padding leave a band newH tall starting at newY. In the 1280
            // example that is 140 at the top and 340 at the bottom. The negative horizontal
            // padding widens the content area to three screen widths, so CENTER_INSIDE is bounded
            // by the band's height.
            bg.setPadding(-screenWidth, newY, -screenWidth, MCViewManager.displayHeight - newH - newY);

            //Scale image
            bg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);            
            // Black fills the view around the scaled image.
            bg.setBackgroundColor(Color.BLACK);
            baseLayout.addView(bg);
        }
        catch(Exception e)
        {
            //Inform player that storage might be full
            cocojava.displayLowStorageMessage();
        }
    }
}
