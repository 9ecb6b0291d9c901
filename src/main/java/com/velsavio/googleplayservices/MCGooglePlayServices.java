package com.velsavio.googleplayservices;

import android.util.Log;

import com.google.android.gms.games.GamesClient;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.gameservices.GameServices;

import java.util.List;
import java.util.Map;

/**
 * The game's bridge to Google Play Games. GameServices hands every engine call to it (on the UI
 * thread, except isSignedIn and getCurrentPlayerName), and it answers the engine through
 * GameServices' natives.
 */
public class MCGooglePlayServices implements GameServices.GameServicesListener {

	private static final String TAG = "MCGooglePlayServices";
	public static final int CLIENT_GAMES = 1;

	private final VelsavioAndroidActivity mActivity;
	private final GamesClient mGamesClient;

	private MCGooglePlayServices(VelsavioAndroidActivity activity) {
		mActivity = activity;
		mGamesClient = new GamesClient(activity);
	}

	/**
	 * clients is a mask of the services to use; without CLIENT_GAMES GameServices gets no listener.
	 */
	public static void init(VelsavioAndroidActivity activity, int clients) {
		GameServices.setup(activity, (clients & CLIENT_GAMES) != 0 ? new MCGooglePlayServices(activity) : null);
	}

	public void gameServices_login() {
		mGamesClient.connect(new GamesClient.ConnectionCallbacks() {
			public void onConnected() {
				Log.i(TAG, "signed in");
				mActivity.queueEvent(ThreadingContext.GlThread, new Runnable() {
					public void run() {
						GameServices.MonGameServicesLoginComplete();
					}
				});
			}
		});
	}

	public void gameServices_logout() {
		mGamesClient.disconnect();
	}

	public int gameServices_isSignedIn() {
		return mGamesClient.isConnected() ? 1 : 0;
	}

	public String gameServices_getCurrentPlayerName() {
		return mGamesClient.isConnected() ? mGamesClient.getCurrentPlayerName() : "";
	}

	/**
	 * Calls that need a signed-in player are dropped, with a log line, when there is none.
	 */
	private boolean signedIn(String call) {
		if (!mGamesClient.isConnected())
			Log.i(TAG, call + ": not signed in");
		return mGamesClient.isConnected();
	}

	public void gameServices_updateScore(String leaderboardId, long score, Object userData) {
		if (signedIn("updateScore"))
			mGamesClient.submitScore(leaderboardId, score);
	}

	public void gameServices_showLeaderboard(String leaderboardId) {
		mActivity.startActivity(mGamesClient.getLeaderboardIntent(leaderboardId));
	}

	public void gameServices_showLeaderboards() {
		mActivity.startActivity(mGamesClient.getAllLeaderboardsIntent());
	}

	/**
	 * The engine gets name/score pairs, best first: got is the number of pairs and start the rank
	 * of the first. Its native has one slot for user data, which carries userData.
	 */
	public void gameServices_loadLeaderboardScores(int responseCallback, final int userData, String leaderboardId, int span, int leaderboardCollection, int maxResults) {
		if (!signedIn("loadLeaderboardScores"))
			return;
		mGamesClient.loadScores(new GamesClient.ScoresLoadedListener() {
			public void onScoresLoaded(List<GamesClient.Score> scores) {
				String[] loaded = new String[scores.size() * 2];
				for (int i = 0; i < scores.size(); i++) {
					loaded[i * 2] = scores.get(i).playerName;
					loaded[i * 2 + 1] = String.valueOf(scores.get(i).value);
				}
				mActivity.queueEvent(ThreadingContext.GlThread, new Runnable() {
					public void run() {
						GameServices.MonGameServicesLeaderboardScoredLoaded(loaded, userData, scores.size(), 1);
					}
				});
			}
		}, leaderboardId, span, leaderboardCollection, maxResults);
	}

	/**
	 * The engine gets id/percent pairs; got is the number of pairs.
	 */
	public void gameServices_loadAchievements(int responseCallback, final int userData) {
		if (!signedIn("loadAchievements"))
			return;
		mGamesClient.loadAchievements(new GamesClient.AchievementsLoadedListener() {
			public void onAchievementsLoaded(Map<String, Integer> steps) {
				String[] loaded = new String[steps.size() * 2];
				int i = 0;
				for (Map.Entry<String, Integer> entry : steps.entrySet()) {
					loaded[i++] = entry.getKey();
					loaded[i++] = String.valueOf(entry.getValue() * 100f / GamesClient.STEPS_TO_UNLOCK);
				}
				mActivity.queueEvent(ThreadingContext.GlThread, new Runnable() {
					public void run() {
						GameServices.MonGameServicesAchievementsLoaded(loaded, userData, steps.size(), 0);
					}
				});
			}
		});
	}

	/**
	 * The percentage becomes steps out of the client's steps to unlock.
	 */
	public void gameServices_updateAchievement(String achievementId, float percentComplete, Object extraData) {
		if (signedIn("updateAchievement"))
			mGamesClient.setAchievementSteps(achievementId, (int) (percentComplete * GamesClient.STEPS_TO_UNLOCK / 100f));
	}

	public void gameServices_showAchievements() {
		mActivity.startActivity(mGamesClient.getAchievementsIntent());
	}
}
