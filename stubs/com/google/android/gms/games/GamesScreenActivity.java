// Stands in for the Play Games leaderboard and achievement screens: lists what GamesClient keeps.
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

public class GamesScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String leaderboardId = getIntent().getStringExtra("leaderboardId");
		StringBuilder text = new StringBuilder();
		if ("achievements".equals(getIntent().getStringExtra("screen"))) {
			for (Map.Entry<String, Integer> entry : GamesClient.achievementSteps.entrySet())
				text.append(entry.getKey()).append(": ").append(entry.getValue()).append('/').append(GamesClient.STEPS_TO_UNLOCK).append('\n');
		} else {
			// Lists every submitted score in submission order, while the Play Games leaderboard
			// shows each player's best, ranked.
			for (GamesClient.Score score : GamesClient.submittedScores)
				if (leaderboardId == null || leaderboardId.equals(score.leaderboardId))
					text.append(score.leaderboardId).append(": ").append(score.playerName).append(' ').append(score.value).append('\n');
		}
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
