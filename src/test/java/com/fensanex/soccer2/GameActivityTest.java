/*
 * Robolectric tests of the time and combo game modes, each started as the menu starts it, with the
 * mode stored first. start waits either for a ready ball on a created surface or, without a
 * surface, for gv.lockofstart to hold one character, which leaves the thread fields free for tests
 * that only use buttons. placeBall sets the goalkeeper and ball under the lock on t.mSurfaceHolder
 * so that a shot straight up from (430, 400) scores. The tests check scores, the end of each mode,
 * records per level, rebounds, the leaderboard each mode and level submits to, and tilt.
 */
package com.fensanex.soccer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.class, instrumentedPackages = "com.fensanex.soccer2")
public class GameActivityTest {

	GameActivity activity;
	GameView gv;
	GameView.GameThread t;

	/** GameActivity as MainMenu starts it in the given mode; with surface, the ball is ready. */
	void start(int mode, boolean surface) throws Exception {
		// setup runs the activity through create, start and resume.
		activity = Robolectric.buildActivity(GameActivity.class, GameHost.startFromMenu(mode)).setup().get();
		gv = activity.gv;
		t = gv.getThread();
		if (surface) {
			GameHost.surface(gv, true);
			// Up to 200 steps of 16 ms for the thread to start and reach the ready state.
			GameHost.play(200, () -> t.isAlive() && t.Game_State == GameView.GameThread.GAME_STATE_READY);
		} else
			GameHost.play(200, () -> gv.lockofstart.length() == 1);
	}

	@After
	public void stop() {
		// Runs even when start created no surface; the callbacks still get surfaceDestroyed.
		GameHost.surface(gv, false);
	}

	/** The goalkeeper still at x 380, the ball at (430, 400): a shot straight up scores. */
	void placeBall() {
		synchronized (t.mSurfaceHolder) {
			t.speed_goalkeeper = 0;
			t.oripos_goalkeeper_X = 380;
			t.dis_total_goalkeeper = 0;
			// The ball's current and original positions both move, so it rests at (430, 400).
			t.ball.pos_ball_X = t.ball.oripos_ball_X = 430;
			t.ball.pos_ball_Y = t.ball.oripos_ball_Y = 400;
		}
	}

	SharedPreferences sp() {
		return activity.getSharedPreferences("settings2", Context.MODE_PRIVATE);
	}

	@Test
	public void timeModeScoresAndTheClockEndsInResults() throws Exception {
		start(2, true);
		assertEquals("03:00", gv.timetext.getText().toString());
		placeBall();
		int score = GameHost.scoreThenTimeUp(gv, gv.scoretext, gv.timetext, gv.result, () -> t.score);
		// No level is stored, so the record lands under normal.
		assertEquals(score, sp().getInt("local_record_time_normal", 0));
		// The ad shows with the results.
		assertEquals(View.VISIBLE, gv.ad.getVisibility());
	}

	@Test
	public void comboModeCountsGoalsInARowAndAMissEndsTheGame() throws Exception {
		// Mode 1 is combo.
		start(1, true);
		for (int goals = 1; goals <= 2; goals++) {
			placeBall();
			GameHost.shoot(gv, 430, 400, 430, 100);
			final int combo = goals - 1;
			// After goal n the wait asks for combo n - 1 and a ready ball: 0 after the first goal,
			// 1 after the second.
			GameHost.play(400, () -> t.combo == combo && t.Game_State == GameView.GameThread.GAME_STATE_READY);
		}
		assertEquals("combo:1", gv.scoretext.getText().toString());
		assertEquals(GameActivity.GAME_STATE_GAMING, GameActivity.GameState);

		placeBall();
		// A drag almost level toward the right edge misses, and one miss ends a combo game.
		GameHost.shoot(gv, 430, 400, 790, 390);
		GameHost.play(400, () -> gv.result.getVisibility() == View.VISIBLE);
		assertEquals(GameActivity.GAME_STATE_RESULT, GameActivity.GameState);
		// The counted combo of 1 becomes both score and record.
		assertEquals("Record:1   Score:1", gv.result.getText().toString());
		assertEquals(1, sp().getInt("local_record_combo_normal", 0));
	}

	@Test
	public void backEndsAComboGameAndALowerScoreKeepsTheRecordOfTheLevel() throws Exception {
		// Level easy and an easy combo record of 7 are stored before the game starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings2", Context.MODE_PRIVATE).edit()
				.putInt("level", 1).putInt("local_record_combo_easy", 7).commit();
		start(1, true);
		// onKeyDown returns true: back is taken by the game, which ends it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		GameHost.play(300, () -> gv.result.getVisibility() == View.VISIBLE);
		// Score 0 is below 7, so the stored record stays.
		assertEquals("Record:7   Score:0", gv.result.getText().toString());
		assertEquals(7, sp().getInt("local_record_combo_easy", 0));
		assertEquals(View.VISIBLE, gv.ad.getVisibility());
	}

	@Test
	public void aShotIntoTheGoalkeeperReboundsWithoutAGoal() throws Exception {
		start(2, true);
		placeBall();
		synchronized (t.mSurfaceHolder) {
			// The goalkeeper now stands right in the ball's path.
			t.oripos_goalkeeper_X = 430;
		}
		GameHost.shoot(gv, 430, 400, 430, 100);
		GameHost.play(400, () -> t.Game_State == GameView.GameThread.GAME_STATE_READY);
		assertEquals(0, t.score);
		boolean bumped = false;
		// Any one of the six bump sounds counts as the rebound.
		for (int bump : new int[] { R.raw.bump1, R.raw.bump2, R.raw.bump3, R.raw.bump4, R.raw.bump5, R.raw.bump6 })
			bumped |= shadowOf(t.snd).wasResourcePlayed(bump);
		assertTrue("the rebound sounds", bumped);
	}

	@Test
	public void submitSendsTheLeaderboardOfModeAndLevel() throws Exception {
		start(1, false);
		// Each pair is level and the leaderboard mode that the entries checked at the end expect;
		// the loop itself reads only the level.
		int[][] combo = { { 2, 3 }, { 1, 4 }, { 3, 5 } };
		// The first combo submit uses -1, which the board shows as 0.0; the two after it use 5.
		t.combo = -1;
		for (int[] c : combo) {
			sp().edit().putInt("level", c[0]).commit();
			gv.submit.performClick();
			t.combo = 5;
		}
		// The combo game is finished before a time game is started with a score of 120.
		activity.finish();
		start(2, false);
		t.score = 120;
		int[][] time = { { 2, 0 }, { 1, 1 }, { 3, 2 } };
		for (int[] c : time) {
			sp().edit().putInt("level", c[0]).commit();
			gv.submit.performClick();
		}
		// One step runs the answers posted to the main looper and re-enables the button.
		GameHost.play(1, () -> gv.submit.isEnabled());

		// Passing a non-zero status and an error shows the network toast and enables submit again.
		activity.onScoreSubmit(0, new Exception());
		assertEquals("Network error!", ShadowToast.getTextOfLatestToast());
		assertTrue(gv.submit.isEnabled());

		String board = GameHost.leaderboards();
		// Combo at normal, easy and hard goes to modes 3, 4 and 5; time at the same levels goes to
		// 0, 1 and 2.
		for (String entry : new String[] { "mode 3: [0.0]", "mode 4: [5.0]", "mode 5: [5.0]",
				"mode 0: [120.0]", "mode 1: [120.0]", "mode 2: [120.0]" })
			assertTrue(board, board.contains(entry));
	}

	@Test
	public void theTiltCurlsOnlyWhileAiming() throws Exception {
		start(2, true);
		GameHost.tilt(8);
		assertEquals(0, t.anglefromsensor, 0);

		GameHost.touch(gv, MotionEvent.ACTION_DOWN, t.ball.pos_ball_X, t.ball.pos_ball_Y);
		assertEquals(GameView.GameThread.GAME_STATE_AIM, t.Game_State);
		GameHost.tilt(-40);
		// While aiming, a tilt of -40 is cut to -13.
		assertEquals(-13, t.anglefromsensor, 0);
	}
}
