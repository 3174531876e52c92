/*
 * Stand-in for the leaderboard service's manager: the leaderboard server is not rebuilt here. It
 * keeps the submitted scores in memory, by mode, and answers the observer on the main thread.
 */
package com.scoreloop.client.android.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScoreloopManagerSingleton {

	private static final ScoreloopManagerSingleton manager = new ScoreloopManagerSingleton();

	/** Submitted scores by leaderboard mode. */
	final Map<Integer, List<Double>> scores = new TreeMap<Integer, List<Double>>();
	private OnScoreSubmitObserver observer;

	public static ScoreloopManagerSingleton get() {
		return manager;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		synchronized (scores) {
			if (!scores.containsKey(mode))
				scores.put(mode, new ArrayList<Double>());
			scores.get(mode).add(score);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (observer != null)
					observer.onScoreSubmit(1, null);
			}
		});
	}
}
