// Stands in for the Google Play Games services client. Sign-in succeeds at once as the device's
// local player. The scores and achievement steps the app submits are kept here, for every client,
// the way the Play Games server keeps them, and loads answer from them.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GamesClient {
	public static final int TIME_SPAN_DAILY = 0;
	public static final int TIME_SPAN_WEEKLY = 1;
	public static final int STEPS_TO_UNLOCK = 100;
	private static final long DAY_MILLIS = 24L * 3600 * 1000;

	/** Every score submitted, in order. */
	public static final List<Score> submittedScores = new ArrayList<Score>();
	/** The steps reached per achievement id. */
	public static final Map<String, Integer> achievementSteps = new LinkedHashMap<String, Integer>();
	private static String localPlayerName = null;

	private final Context context;
	private boolean connected = false;

	public GamesClient(Context context) {
		this.context = context;
	}

	public void connect(ConnectionCallbacks callbacks) {
		if (localPlayerName == null)
			localPlayerName = "Player " + UUID.randomUUID().toString().substring(0, 6);
		connected = true;
		callbacks.onConnected();
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public String getCurrentPlayerName() {
		checkConnected();
		return localPlayerName;
	}

	private void checkConnected() {
		if (!connected)
			throw new IllegalStateException("GamesClient is not connected");
	}

	public void submitScore(String leaderboardId, long score) {
		checkConnected();
		submittedScores.add(new Score(leaderboardId, localPlayerName, score, System.currentTimeMillis()));
	}

	/**
	 * The best score of each player in the time span, highest first, at most maxResults. There is
	 * only the local player, so the public and social collections are the same.
	 */
	public void loadScores(ScoresLoadedListener listener, String leaderboardId, int span, int collection, int maxResults) {
		checkConnected();
		long since = span == TIME_SPAN_DAILY ? System.currentTimeMillis() - DAY_MILLIS
				: span == TIME_SPAN_WEEKLY ? System.currentTimeMillis() - 7 * DAY_MILLIS : Long.MIN_VALUE;
		Map<String, Score> best = new LinkedHashMap<String, Score>();
		for (Score score : submittedScores)
			if (score.leaderboardId.equals(leaderboardId) && score.timestamp >= since
					&& (!best.containsKey(score.playerName) || best.get(score.playerName).value < score.value))
				best.put(score.playerName, score);
		List<Score> scores = new ArrayList<Score>(best.values());
		Collections.sort(scores, new Comparator<Score>() {
			public int compare(Score a, Score b) {
				return Long.compare(b.value, a.value);
			}
		});
		listener.onScoresLoaded(scores.subList(0, Math.min(Math.max(maxResults, 0), scores.size())));
	}

	/**
	 * Steps only go up, to STEPS_TO_UNLOCK at most, where the achievement is unlocked.
	 */
	public void setAchievementSteps(String achievementId, int steps) {
		checkConnected();
		Integer reached = achievementSteps.get(achievementId);
		achievementSteps.put(achievementId, Math.max(reached == null ? 0 : reached, Math.min(steps, STEPS_TO_UNLOCK)));
	}

	public void loadAchievements(AchievementsLoadedListener listener) {
		checkConnected();
		listener.onAchievementsLoaded(new LinkedHashMap<String, Integer>(achievementSteps));
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return getAllLeaderboardsIntent().putExtra("leaderboardId", leaderboardId);
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent(context, GamesScreenActivity.class).putExtra("screen", "leaderboards");
	}

	public Intent getAchievementsIntent() {
		return new Intent(context, GamesScreenActivity.class).putExtra("screen", "achievements");
	}

	public static class Score {
		public final String leaderboardId;
		public final String playerName;
		public final long value;
		public final long timestamp;

		Score(String leaderboardId, String playerName, long value, long timestamp) {
			this.leaderboardId = leaderboardId;
			this.playerName = playerName;
			this.value = value;
			this.timestamp = timestamp;
		}
	}

	public interface ConnectionCallbacks {
		public void onConnected();
	}

	public interface ScoresLoadedListener {
		public void onScoresLoaded(List<Score> scores);
	}

	public interface AchievementsLoadedListener {
		public void onAchievementsLoaded(Map<String, Integer> steps);
	}
}
