package com.fensanex.soccer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part that Robolectric leaves out: a SurfaceView whose holder draws into an 800x480
 * bitmap at about one frame per 2 ms, and game time that the test advances 16 ms a step.
 */
@Implements(SurfaceView.class)
public class GameHost extends ShadowSurfaceView {

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

		@Override
		public Canvas lockCanvas(Rect dirty) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return canvas;
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** MainMenu as launched, with the saved mode, and the intent that its Start sends. */
	static Intent startFromMenu(int mode) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("settings2", Context.MODE_PRIVATE).edit().putInt("gamemode", mode).commit();
		// The orientation sensor, so the games register for tilt.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(R.id.start).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/** The surface comes and goes, as the window shows and hides the view. */
	static void surface(SurfaceView view, boolean created) {
		for (SurfaceHolder.Callback c : ((FakeSurfaceHolder) view.getHolder()).getCallbacks()) {
			if (created)
				c.surfaceCreated(view.getHolder());
			else
				c.surfaceDestroyed(view.getHolder());
		}
	}

	/** Runs the game 16 ms of game time a step until done holds; fails after steps steps. */
	static void play(int steps, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < steps && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(3);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the game did not get there", done.call());
	}

	/** Runs the clock past the three minutes. */
	static void timeUp() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
	}

	/** The text of the leaderboard screen. */
	static String leaderboards() {
		Activity screen = Robolectric.setupActivity(LeaderboardsScreenActivity.class);
		return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0))
				.getText().toString();
	}

	/**
	 * A clean shot straight up from (430, 400), then the clock run out: checks the score text and
	 * the results, record and score, and returns the score.
	 */
	static int scoreThenTimeUp(SurfaceView view, TextView scoretext, TextView timetext, TextView result,
			Callable<Integer> score) throws Exception {
		shoot(view, 430, 400, 430, 100);
		play(300, () -> score.call() > 0);
		int points = score.call();
		assertEquals("score:" + points, scoretext.getText().toString());
		assertTrue("a clean goal earns the 50 bonus", points >= 80);

		timeUp();
		play(300, () -> result.getVisibility() == View.VISIBLE);
		assertEquals("00:00", timetext.getText().toString());
		assertEquals("Record:" + points + "   Score:" + points, result.getText().toString());
		return points;
	}

	static void touch(SurfaceView view, int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A drag from (x, y) to (toX, toY), released there, all between two frames. */
	static void shoot(SurfaceView view, float x, float y, float toX, float toY) {
		synchronized (view.getHolder()) {
			touch(view, MotionEvent.ACTION_DOWN, x, y);
			touch(view, MotionEvent.ACTION_MOVE, toX, toY);
			touch(view, MotionEvent.ACTION_UP, toX, toY);
		}
	}

	static void tilt(float degrees) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] { 0, degrees, 0 }).build());
	}
}
