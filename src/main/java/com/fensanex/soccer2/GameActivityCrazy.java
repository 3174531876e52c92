/*
 * Runs the Crazy game in the same way as GameActivity, using the _c layout ids, GameViewCrazy and
 * GameThreadCrazy. It shares the static GameActivity.GameState. Tilt steering is gated on the
 * ready ball's state in BallManager rather than on a game state. Scoreloop submission and the
 * lifecycle handling match GameActivity.
 */
package com.fensanex.soccer2;

import android.app.Activity;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import java.util.List;

public class GameActivityCrazy extends Activity implements OnScoreSubmitObserver {

	GameViewCrazy gv;

	private SensorEventListener mListener;
	List<Sensor> sensors;

	SensorManager sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The static state lives in GameActivity, so both game screens read and write the same
		// value.
		GameActivity.GameState = GameActivity.GAME_STATE_GAMING;

		setContentView(R.layout.game_layout_crazy);
		// Registering here makes onScoreSubmit below receive the outcome of the upload.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);

		gv = (GameViewCrazy) findViewById(R.id.gameview_c);

		// These must be bound before the font and click-listener setup below dereferences them.
		gv.scoretext = (TextView) findViewById(R.id.ScoreText_c);
		gv.timetext = (TextView) findViewById(R.id.time_counter_c);
		gv.result = (TextView) findViewById(R.id.result_text_c);
		gv.submit = (TextView) findViewById(R.id.result_submit_c);
		gv.retry = (TextView) findViewById(R.id.result_retry_c);
		gv.menu = (TextView) findViewById(R.id.result_return_c);
		gv.progress = (ProgressBar) findViewById(R.id.result_progress_c);

		gv.ad = (AdView) findViewById(R.id.adView_game_c);

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/ITCKRIST.TTF");

		gv.scoretext.setTypeface(tf, Typeface.BOLD);
		gv.timetext.setTypeface(tf, Typeface.BOLD);
		gv.result.setTypeface(tf, Typeface.BOLD);
		gv.submit.setTypeface(tf, Typeface.BOLD);
		gv.retry.setTypeface(tf, Typeface.BOLD);
		gv.menu.setTypeface(tf, Typeface.BOLD);

		View.OnClickListener l = new View.OnClickListener() {

			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.result_submit_c:
					// The button stays disabled until onScoreSubmit enables it again.
					gv.submit.setEnabled(false);
					gv.progress.setVisibility(View.VISIBLE);
					int game_value = 0;
					int game_level = 0;
					// Only GAME_MODE_CRAZY sets the score and leaderboard mode 6. In any other
					// mode, value 0 and mode 0 are still submitted.
					if (gv.thread.Game_Mode == GameViewCrazy.GameThreadCrazy.GAME_MODE_CRAZY) {
						game_value = gv.thread.score;
						game_level = 6;
					}
					ScoreloopManagerSingleton.get().onGamePlayEnded(
							new Double(game_value), game_level);
					break;
				case R.id.result_retry_c:
					gv.thread.retry();
					break;
				case R.id.result_return_c:
					GameActivityCrazy.this.finish();
					break;
				}
			}

		};

		gv.submit.setOnClickListener(l);
		gv.retry.setOnClickListener(l);
		gv.menu.setOnClickListener(l);

		mListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				// Only steer while the ready ball is aimed; the angle is clamped to +/-13 degrees
				if (gv.thread.bm.ballready.state == BallManager.BALL_STATE_AIM) {
					// This gives the same ±13 clamp as GameActivity: 40 maps to 13, 175 folds to 5
					// and -9 passes unchanged.
					if (Math.abs(event.values[1]) > 13
							&& Math.abs(event.values[1]) < 167) {
						if (event.values[1] > 0) {
							gv.getThread().anglefromsensor = 13;
						} else {
							gv.getThread().anglefromsensor = -13;
						}
					} else if (Math.abs(event.values[1]) < 90) {
						gv.getThread().anglefromsensor = event.values[1];
					} else {
						gv.getThread().anglefromsensor = (event.values[1] > 0) ? (180 - event.values[1])
								: (-180 - event.values[1]);
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

		};

		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensors = sm.getSensorList(Sensor.TYPE_ORIENTATION);
	}

	// onCreate finished!

	@Override
	protected void onResume() {
		super.onResume();

		for (Sensor s : sensors) {
			// The listener is registered on each resume and removed in onPause.
			sm.registerListener(mListener, s, SensorManager.SENSOR_DELAY_GAME);
		}

	}

	@Override
	protected void onPause() {
		// The sound is stopped and released once, and the null stops a second release. finish then
		// closes the game when it is paused.
		if (gv != null && gv.getThread() != null
				&& gv.getThread().snd != null) {
			gv.getThread().snd
					.stop(gv.getThread().backgroundsound_end);
			gv.thread.snd.release();
			gv.thread.snd = null;
		}
		sm.unregisterListener(mListener);

		super.onPause();
		finish();
	}

	@Override
	protected void onDestroy() {
		gv.ad.destroy();
		// After this, the null checks in onScoreSubmit skip the view updates.
		gv = null;

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// Back is consumed only during play when the thread's mode equals GAME_MODE_COMBO.
		// Otherwise the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& GameActivity.GameState == GameActivity.GAME_STATE_GAMING
				&& gv != null && gv.getThread() != null
				&& gv.getThread().Game_Mode == GameViewCrazy.GameThreadCrazy.GAME_MODE_COMBO) {
			GameActivity.GameState = GameActivity.GAME_STATE_RESULT;
			gv.ad.setVisibility(View.VISIBLE);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void onScoreSubmit(int status, Exception error) {

		String text = "Network error!";
		// A status other than 1 is reported as a network error.
		if (status == 1)
			text = "Upload successful!";

		if (gv != null && gv.submit != null)
			gv.submit.setEnabled(true);

		if (gv != null && gv.progress != null)
			gv.progress.setVisibility(View.INVISIBLE);

		Toast.makeText(GameActivityCrazy.this, text, Toast.LENGTH_LONG).show();

	}
}
