/*
 * Static facade that forwards game services requests to one registered GameServicesListener. setup
 * must be called first, because every action method calls runOnUiThread on the stored activity.
 * Each action then runs on the UI thread and does nothing if no listener is set. The two query
 * methods instead call the listener directly on the caller's thread, and without a listener they
 * return 0 or an empty string.
 */
package com.velsavio.gameservices;

import android.app.Activity;

public class GameServices {

	public static boolean DEBUG = true;
	private static String GAMESERVICES_TAG = "GameServices";
	/**
	 * Each setup call replaces this, so only the most recently registered listener receives
	 * requests.
	 */
	private static GameServicesListener mListener = null;
	private static Activity mActivity = null;

	public static void setup(Activity activity, GameServicesListener listener) {
		mActivity = activity;
		mListener = listener;
	}

    public static void login() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
				if (mListener != null) {
					mListener.gameServices_login();
				}
            }
        });
    }

    public static void logout() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
				if (mListener != null) {
					mListener.gameServices_logout();
				}
            }
        });
    }

    /**
     * Runs on the calling thread, not the UI thread, and returns the listener's value, or 0 when
     * no listener is set.
     */
    public static int isSignedIn() {
		if (mListener != null) {
			return mListener.gameServices_isSignedIn();
		}
		
		return 0;
    }

    public static String getCurrentPlayerName() {
		if (mListener != null) {
			return mListener.gameServices_getCurrentPlayerName();
		}
		
		return "";
    }

	/**
	 * The int score widens to the listener's long parameter, for example 1500 arrives as 1500L,
	 * and userData is handed through unchanged.
	 */
	public static void updateScore(final String leaderboardId, final int scoreValue, final Object userData) {
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
				if (mListener != null) {
					mListener.gameServices_updateScore(leaderboardId, scoreValue, userData);
				}
            }
        });
	}

	/**
	 * Convenience overload that passes null as userData.
	 */
	public static void updateScore(String leaderboardId, int scoreValue) {
		updateScore(leaderboardId, scoreValue, null);
	}

	public static void showLeaderboard(final String leaderboardId) {
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
				if (mListener != null) {
					mListener.gameServices_showLeaderboard(leaderboardId);
				}

            }
        });
	}
    
    public static void showLeaderboards() {
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
				if (mListener != null) {
					mListener.gameServices_showLeaderboards();
				}
            }
        });	
	}

    /**
     * responseCallback and userData are passed through untouched for the listener to hand back with its
     * results.
     */
    public static void loadLeaderboardScores(int responseCallback, int userData, final String leaderboardId, final int span, final int leaderboardCollection, final int maxResults) {
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
				if (mListener != null) {
					mListener.gameServices_loadLeaderboardScores(responseCallback, userData, leaderboardId, span, leaderboardCollection, maxResults);
				}
            }
        });	
	}
	
	/**
	 * As with leaderboard scores, responseCallback and userData go to the listener untouched.
	 */
	public static void loadAchievements(int responseCallback, int userData) {
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
				if (mListener != null) {
					mListener.gameServices_loadAchievements(responseCallback, userData);
				}
            }
        });	
	}

	/**
	 * progressValue reaches the listener's percentComplete parameter as is, with no range check
	 * here.
	 */
	public static void updateAchievement(final String achievementId, final float progressValue, final Object userData) {
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
				if (mListener != null) {
					mListener.gameServices_updateAchievement(achievementId, progressValue, userData);
				}
            }
        });	
	}

	public static void updateAchievement(String achievementId, float progressValue) {
		updateAchievement(achievementId, progressValue, null);
	}

	public static void showAchievements() {
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
				if (mListener != null) {
					mListener.gameServices_showAchievements();
				}
            }
        });	
	}
	

    /**
     * Implemented in native code. Nothing in this class calls them, so results reach native code
     * only if the listener invokes them.
     */
    public static native void MonGameServicesLoginComplete();

	public static native void MonGameServicesLeaderboardScoredLoaded(String[] loadedIds, int userData, int got, int start);

	public static native void MonGameServicesAchievementsLoaded(String[] loadedIds, int userData, int got, int start);


	/**
	 * Contract the host registers through setup. The action methods are invoked on the UI thread,
	 * while gameServices_isSignedIn and gameServices_getCurrentPlayerName run on whatever thread
	 * calls the facade.
	 */
	public interface GameServicesListener {

		public void gameServices_login();
		public void gameServices_logout();
		public int gameServices_isSignedIn();
		public String gameServices_getCurrentPlayerName();

		public void gameServices_updateScore(String leaderboardId, long score, Object userData);
		public void gameServices_showLeaderboard(String leaderboardId);
		public void gameServices_showLeaderboards();
		public void gameServices_loadLeaderboardScores(int responseCallback, int userData, String leaderboardId, int span, int leaderboardCollection, int maxResults);

		public void gameServices_loadAchievements(int responseCallback, int userData);
		public void gameServices_updateAchievement(String achievementId, float percentComplete, Object extraData);
		public void gameServices_showAchievements();
	}
}
