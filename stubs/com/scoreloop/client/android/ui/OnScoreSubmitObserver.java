/*
 * Stand-in for the leaderboard service's observer: the leaderboard server is not rebuilt here.
 */
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {

	/** Called on the main thread once a score is sent; status 1 means success. */
	void onScoreSubmit(int status, Exception error);
}
