/*
 * Stand-in for the leaderboard service's screen: the leaderboard server is not rebuilt here. A
 * plain screen that lists the scores the manager holds, by mode.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class LeaderboardsScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder text = new StringBuilder("Leaderboards\n");
		Map<Integer, List<Double>> scores = ScoreloopManagerSingleton.get().scores;
		synchronized (scores) {
			for (Map.Entry<Integer, List<Double>> e : scores.entrySet())
				text.append("\nmode ").append(e.getKey()).append(": ").append(e.getValue());
		}
		TextView list = new TextView(this);
		list.setPadding(24, 24, 24, 24);
		list.setText(text);
		setContentView(list);
	}
}
