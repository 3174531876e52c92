/*
 * Robolectric tests of the crazy mode game, each started through the menu's Start with the mode
 * stored as 3, given a surface and run until a ball is ready. GameHost drives the game, stepping
 * the main looper 16 ms at a time until a condition holds, and supplies the touches, tilts and
 * clock. clearTheWay rewrites the thread's player, goalkeeper and ball fields while holding the
 * lock on t.mSurfaceHolder, then waits for the new ball to become ready. The tests cover scoring,
 * the results and their record, submitting, retry and menu, pausing, and how tilt curls the aim.
 */
package com.fensanex.soccer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The 800x480 landscape size matches the bitmap that GameHost draws into; GameHost takes the place
 * of SurfaceView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.class, instrumentedPackages = "com.fensanex.soccer2")
public class GameActivityCrazyTest {

	/**
	 * The controller is kept so a test can drive the lifecycle, as the pause test does.
	 */
	ActivityController<GameActivityCrazy> controller;
	GameActivityCrazy activity;
	GameViewCrazy gv;
	GameViewCrazy.GameThreadCrazy t;

	@Before
	public void start() throws Exception {
		controller = Robolectric.buildActivity(GameActivityCrazy.class, GameHost.startFromMenu(3)).setup();
		activity = controller.get();
		gv = activity.gv;
		t = gv.getThread();
		// Creating the surface is what lets the thread run; the wait below also checks that it is
		// alive.
		GameHost.surface(gv, true);
		GameHost.play(200, () -> t.isAlive() && t.bm.ballready.state == BallManager.BALL_STATE_READY);
	}

	@After
	public void stop() {
		// Each test ends by destroying the surface it created.
		GameHost.surface(gv, false);
	}

	/**
	 * Clears the way: the field players to the left edge, the goalkeeper still at x 380. A new ball
	 * is placed at (x, 400) and made ready.
	 */
	void clearTheWay(int x) throws Exception {
		Ball b = t.bm.ballready;
		synchronized (t.mSurfaceHolder) {
			// The field players are parked at x 40, 80, 120 and on, with no speed and no distance
			// gone.
			for (int i = 0; i < t.PlayerCount; i++) {
				t.speed_player.set(i, 0.0);
				t.oripos_player_X.set(i, 40.0 * (i + 1));
				t.dis_total_player.set(i, 0.0);
			}
			t.speed_goalkeeper = 0;
			t.oripos_goalkeeper_X = 380;
			t.dis_total_goalkeeper = 0;
			// Current and original positions get the same value so the ball starts where it is
			// drawn.
			b.pos_ball_X = b.oripos_ball_X = x;
			b.pos_ball_Y = b.oripos_ball_Y = 400;
			// PREPARE, then the wait below, lets the game itself bring the ball to READY.
			b.state = BallManager.BALL_STATE_PREPARE;
			t.isfirsttime_readycircle = true;
		}
		GameHost.play(200, () -> b.state == BallManager.BALL_STATE_READY);
	}

	@Test
	public void aShotScoresAndTheClockEndsInResults() throws Exception {
		clearTheWay(430);
		// A shot straight up from (430, 400), then the clock run out, checking the score and
		// result texts.
		int score = GameHost.scoreThenTimeUp(gv, gv.scoretext, gv.timetext, gv.result, () -> t.score);
		// 30, 27 for the distance from (430, 400), 50 for a clean goal; the next ball, already
		// placed while this one flew, does not count.
		assertEquals(107, score);
		assertEquals(GameActivity.GAME_STATE_RESULT, GameActivity.GameState);
		// The record key holds mode and level; no level is stored, so the game's default, normal,
		// applies.
		assertEquals(score, activity.getSharedPreferences("settings2", Context.MODE_PRIVATE)
				.getInt("local_record_crazy_normal", 0));
		assertEquals(View.VISIBLE, gv.submit.getVisibility());
	}

	@Test
	public void aGoalOffTheGoalkeeperEarnsNoCleanBonus() throws Exception {
		clearTheWay(350);
		synchronized (t.mSurfaceHolder) {
			// At 327 the goalkeeper stands in the path of the ball from x 350.
			t.oripos_goalkeeper_X = 327;
		}
		GameHost.shoot(gv, 350, 400, 350, 100);
		GameHost.play(400, () -> t.score > 0);
		// Lower than the 107 of a clear path, because the 50 for a clean goal is not given.
		assertEquals(57, t.score);
	}

	@Test
	public void afterTheGameSubmitRetryAndMenu() throws Exception {
		// 181 seconds of looper time ends the three-minute game without a shot, so the score is 0.
		GameHost.timeUp();
		GameHost.play(300, () -> gv.result.getVisibility() == View.VISIBLE);

		gv.submit.performClick();
		// The button stays disabled, and the progress shown, until the result of the submit
		// arrives.
		assertFalse(gv.submit.isEnabled());
		assertEquals(View.VISIBLE, gv.progress.getVisibility());
		// One step runs the success answer that the leaderboard manager posted to the main looper.
		GameHost.play(1, () -> gv.submit.isEnabled());
		assertEquals(View.INVISIBLE, gv.progress.getVisibility());
		assertEquals("Upload successful!", ShadowToast.getTextOfLatestToast());
		// Crazy mode's score goes to leaderboard mode 6.
		assertTrue(GameHost.leaderboards().contains("mode 6: [0.0"));

		gv.retry.performClick();
		// Retry restarts the clock from 03:00.
		GameHost.play(10, () -> "03:00".equals(gv.timetext.getText().toString()));
		assertEquals(View.INVISIBLE, gv.result.getVisibility());
		assertEquals(GameActivity.GAME_STATE_GAMING, GameActivity.GameState);

		gv.menu.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPauseStopsTheSoundAndTheSensorAndEndsTheGame() {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// Before the pause, the background sound is playing and a tilt listener is registered.
		assertTrue(shadowOf(t.snd).wasResourcePlayed(R.raw.backgroundsound));
		assertFalse(shadowOf(sm).getListeners().isEmpty());

		controller.pause();
		// Pausing releases the sound player, drops the sensor listener and finishes the activity.
		assertNull(t.snd);
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theTiltCurlsOnlyWhileAimingClampedAndMirrored() {
		GameHost.tilt(8);
		// A tilt before the ball is touched leaves the angle at 0.
		assertEquals(0, t.anglefromsensor, 0);

		GameHost.touch(gv, android.view.MotionEvent.ACTION_DOWN, t.bm.ballready.pos_ball_X, t.bm.ballready.pos_ball_Y);
		// Each pair is tilt and expected angle: 8 passes through, ±40 is cut to ±13, and the last
		// two pairs show 170 giving 10 and -175 giving -5, read back from ±180.
		float[][] cases = { { 8, 8 }, { 40, 13 }, { -40, -13 }, { 170, 10 }, { -175, -5 } };
		for (float[] c : cases) {
			GameHost.tilt(c[0]);
			assertEquals("tilt " + c[0], c[1], t.anglefromsensor, 0.001);
		}
	}
}
