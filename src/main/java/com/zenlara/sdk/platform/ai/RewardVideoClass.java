/*
 * Adapts RewardVideoListener to IRewaVideoListener, whose target is fixed in the constructor. A
 * null target turns every callback into a no-op.
 */
package com.zenlara.sdk.platform.ai;

import com.zenlara.sdk.adInterface.RewardVideoListener;
import com.zenlara.sdk.platform.utils.ErrorMsg;

/**
 * Passes the video's events on to the caller's IRewaVideoListener under its names.
 */
public class RewardVideoClass implements RewardVideoListener {
    private IRewaVideoListener listener;

    public RewardVideoClass(IRewaVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onVideoError() {
        // onVideoError brings no details, so the caller always gets the generic ErrorMsg.AD_ERROR
        // code and message.
        if (listener != null)
            listener.onVideoError(ErrorMsg.AD_ERROR.getCode(), ErrorMsg.AD_ERROR.getMessage());
    }

    @Override
    public void onVideoComplete() {
        if (listener != null)
            listener.onVideoComplete();
    }

    @Override
    public void onVideoClose() {
        if (listener != null)
            listener.onVideoClose();
    }

    @Override
    public void onVideoVerify(boolean verify, int amount, String name) {
        // verify, amount and name pass through unchanged; nothing is checked here.
        if (listener != null)
            listener.onVideoVerify(verify, amount, name);
    }

    /**
     * onAdShow becomes onVideoShow and onAdVideoBarClick becomes onVideoBarClick; the others keep
     * their names.
     */
    @Override
    public void onAdShow() {
        if (listener != null)
            listener.onVideoShow();
    }

    @Override
    public void onAdVideoBarClick() {
        if (listener != null)
            listener.onVideoBarClick();
    }
}
