/*
 * Connects MoPub interstitial ads to native code through one instance that init creates and
 * registers as an activity listener. Static calls forward to that instance, which queues register,
 * load and show work onto the UI thread. MoPub callbacks are passed back to native code on the GL
 * thread as calls with no arguments, and onDestroy releases the ad. The calls must come in order:
 * init, then registerInterstitial, then loadInterstitial, and showInterstitial once
 * isInterstitialReady returns true.
 */
package com.velsavio.mopub;

import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MCMoPubManager extends AbstractActivityListener implements MoPubInterstitial.InterstitialAdListener {

    /**
     * Null until init runs; every static method dereferences it without a check.
     */
    private static MCMoPubManager instance = null;

    /**
     * Created and replaced on the UI thread; it is null before the registration task runs and
     * after onDestroy.
     */
    private MoPubInterstitial interstitial;
    private VelsavioAndroidActivity activity;

    /**
     * Later calls are ignored, even when they pass a different activity.
     */
    public static void init(VelsavioAndroidActivity activity) {
        if(instance == null) {
            instance = new MCMoPubManager(activity);
        }
    }

    private MCMoPubManager(VelsavioAndroidActivity activity) {
        this.activity = activity;
        this.activity.addListener(this);
    }

    //<editor-fold desc="InterstitialAdListener">
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.i("MoPub", "onInterstitialLoaded");
        // Every callback drops the interstitial argument and passes only the event itself to
        // native code.
        activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
            @Override
            public void run() {
                onInterstitialLoaded();
            }
        });
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.i("MoPub", "onInterstitialFailed");
        // The error code is neither logged nor passed on, so native code learns only that loading
        // failed.
        activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
            @Override
            public void run() {
                onInterstitialLoadFailed();
            }
        });
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.i("MoPub", "onInterstitialShown");
        activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
            @Override
            public void run() {
                onInterstitialShown();
            }
        });
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.i("MoPub", "onInterstitialClicked");
        activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
            @Override
            public void run() {
               onInterstitialClicked();
            }
        });
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.i("MoPub", "onInterstitialDismissed");
        activity.queueEvent(ThreadingContext.GlThread, new Runnable() {
            @Override
            public void run() {
                onInterstitialDismissed();
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc="ActivityListener">
    @Override
    public void
    onDestroy() {
        Log.i("MoPub", "onDestroy");
        // Setting the field to null makes isInterstitialReady return false afterwards.
        if(interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }
    //</editor-fold>

    //<editor-fold desc="Public interface">
    public static void registerInterstitial(String adUnitId) {
        instance.registerInterstitialInternal(adUnitId);
    }

    public static boolean isInterstitialReady() {
        // Reads the field directly on the caller's thread, not through a queue; it stays false
        // until registration has run and an ad has loaded.
        return instance.isInterstitialReadyInternal();
    }

    public static void loadInterstitial() {
        instance.loadInterstitialInternal();
    }

    public static void showInterstitial() {
        instance.showInterstitialInternal();
    }
    //</editor-fold>

    //<editor-fold desc="Implementation">
    private void registerInterstitialInternal(final String adUnitId) {
        Log.i("MoPub", "registering ad unit: " + adUnitId);
        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                // Created on the UI thread, so interstitial stays null until this queued task
                // runs; a load or show queued first will hit null. Registering again destroys the
                // old instance before replacing it.
                if(interstitial != null) {
                    interstitial.destroy();
                }
                interstitial = new MoPubInterstitial(activity, adUnitId);
                interstitial.setInterstitialAdListener(MCMoPubManager.this);
            }
        });
    }

    private boolean isInterstitialReadyInternal() {
        return interstitial != null && interstitial.isReady();
    }

    /**
     * The outcome arrives later through onInterstitialLoaded or onInterstitialFailed, not from
     * this call.
     */
    private void loadInterstitialInternal() {
        Log.i("MoPub", "loading interstitial");
        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                // interstitial is dereferenced without a null check, so a load queued after
                // onDestroy also hits null.
                interstitial.load();
            }
        });
    }

    private void showInterstitialInternal() {
        Log.i("MoPub", "will show interstitial");
        activity.queueEvent(ThreadingContext.UiThread, new Runnable() {
            @Override
            public void run() {
                interstitial.show();
            }
        });
    }
    //</editor-fold>

    private static native void onInterstitialLoaded();
    private static native void onInterstitialLoadFailed();
    private static native void onInterstitialClicked();
    private static native void onInterstitialShown();
    private static native void onInterstitialDismissed();
}
