/*
 * Runs the Combo and Time games. onCreate wires the layout's text views, progress bar and ad into
 * gv, gives them a bold asset font, and routes submit, retry and menu clicks to a single listener.
 * The tilt sensor feeds anglefromsensor while aiming. The static GameState is also written by
 * GameActivityCrazy. Score uploads go through Scoreloop, which calls back onScoreSubmit to end the
 * wait.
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

public class GameActivity extends Activity implements OnScoreSubmitObserver {

	static final int GAME_STATE_GAMING = 1;
	static final int GAME_STATE_RESULT = 2;

	/**
	 * This is static, so it is shared with GameActivityCrazy. Every onCreate resets it to
	 * GAME_STATE_GAMING.
	 */
	static int GameState;
	GameView gv;

	private SensorEventListener mListener;
	List<Sensor> sensors;

	SensorManager sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		GameState = GAME_STATE_GAMING;

		setContentView(R.layout.game_layout);
		// Registering here makes onScoreSubmit receive the outcome of onGamePlayEnded.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);

		gv = (GameView) findViewById(R.id.gameview);

		// These fields must be set before the setTypeface calls and the click listeners below use
		// them.
		gv.scoretext = (TextView) findViewById(R.id.ScoreText);
		gv.timetext = (TextView) findViewById(R.id.time_counter);
		gv.result = (TextView) findViewById(R.id.result_text);
		gv.submit = (TextView) findViewById(R.id.result_submit);
		gv.retry = (TextView) findViewById(R.id.result_retry);
		gv.menu = (TextView) findViewById(R.id.result_return);
		gv.progress = (ProgressBar) findViewById(R.id.result_progress);

		gv.ad = (AdView) findViewById(R.id.adView_game);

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
				case R.id.result_submit:
					// The button stays disabled until onScoreSubmit enables it again, so a second
					// upload cannot start while one is pending.
					gv.submit.setEnabled(false);
					gv.progress.setVisibility(View.VISIBLE);
					int game_value = 0;
					int game_level = 0;
					// Leaderboard mode depends on game mode (1 = combo, 2 = time) and difficulty level
					if (gv.thread.Game_Mode == GameView.GameThread.GAME_MODE_COMBO) {
						// A combo of zero or below is sent as 0.
						if (gv.thread.combo > 0) {
							game_value = gv.thread.combo;
						} else {
							game_value = 0;
						}
						// With the default of 2, levels 2, 1 and 3 map to modes 3, 4 and 5. Any
						// other stored level leaves game_level at 0.
						if (gv.thread.sp.getInt("level", 2) == 2)
							game_level = 3;
						else if (gv.thread.sp.getInt("level", 2) == 1)
							game_level = 4;
						else if (gv.thread.sp.getInt("level", 2) == 3)
							game_level = 5;
					} else if (gv.thread.Game_Mode == GameView.GameThread.GAME_MODE_TIME) {
						game_value = gv.thread.score;
						// In time mode, levels 2, 1 and 3 map to modes 0, 1 and 2.
						if (gv.thread.sp.getInt("level", 2) == 2)
							game_level = 0;
						else if (gv.thread.sp.getInt("level", 2) == 1)
							game_level = 1;
						else if (gv.thread.sp.getInt("level", 2) == 3)
							game_level = 2;
					}
					ScoreloopManagerSingleton.get().onGamePlayEnded(
							new Double(game_value), game_level);
					break;
				case R.id.result_retry:
					gv.thread.retry();
					break;
				case R.id.result_return:
					GameActivity.this.finish();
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
				// Only steer while aiming; the angle is clamped to +/-13 degrees
				if (gv.getThread().Game_State == GameView.GameThread.GAME_STATE_AIM) {
					// values[1] is a tilt between -180 and 180. For example, 20 becomes 13 and -50
					// becomes -13. A value of 170 falls in the else branch and gives 180-170 = 10,
					// while -175 gives -180+175 = -5.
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
		// The list is only stored here. The listener is attached to each of these sensors in
		// onResume.
		sensors = sm.getSensorList(Sensor.TYPE_ORIENTATION);
	}

	// onCreate finished!

	@Override
	protected void onResume() {
		super.onResume();

		// The listener is registered on every resume and removed in onPause, so it only runs while
		// the activity is in front.
		for (Sensor s : sensors) {
			sm.registerListener(mListener, s, SensorManager.SENSOR_DELAY_GAME);
		}

	}

	@Override
	protected void onPause() {
		// Calls stop with backgroundsound_end and release on snd, then nulls it so a later pause
		// skips this block. Calling finish afterwards ends the game whenever the activity leaves
		// the foreground.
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
		// Nulling gv makes the null checks in onScoreSubmit skip the view updates if a callback
		// arrives late.
		gv = null;

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		// In combo mode, Back during play switches to the result state and shows the ad. It
		// consumes the key by returning true, so the activity does not close. Any other key or
		// state falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && GameState == GAME_STATE_GAMING
				&& gv != null && gv.getThread() != null
				&& gv.getThread().Game_Mode == GameView.GameThread.GAME_MODE_COMBO) {
			GameState = GAME_STATE_RESULT;
			gv.ad.setVisibility(View.VISIBLE);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	public void onScoreSubmit(int status, Exception error) {

		String text = "Network error!";
		// Only a status of 1 counts as success. Any other status shows the network error text.
		if (status == 1)
			text = "Upload successful!";

		if (gv != null && gv.submit != null)
			gv.submit.setEnabled(true);

		if (gv != null && gv.progress != null)
			gv.progress.setVisibility(View.INVISIBLE);

		Toast.makeText(GameActivity.this, text, Toast.LENGTH_LONG).show();

	}
}
