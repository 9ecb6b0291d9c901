/*
 * Video events: show, close, click, complete, bar click, error code and message, and reward
 * verification with amount and name.
 */
package com.zenlara.sdk.platform.ai;

public interface IRewaVideoListener {
    void onVideoShow();

    void onVideoClose();

    void onVideoClick();

    void onVideoComplete();

    void onVideoBarClick();

    void onVideoError(int value, String message);

    void onVideoVerify(boolean rewardVerify, int rewardAmount, String rewardName);
}
