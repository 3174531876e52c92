/*
 * Robolectric tests of the main menu and the screens it opens, all working on the "settings2"
 * preferences. They check the background and the Sorry dialog by screen size, the mode button's
 * cycle and what it stores, the game activity and Game_Mode extra sent for each mode, the rank,
 * more and settings buttons, and that a game started after a settings change follows that change.
 * GameHost supplies the surface and the stepping for that last game.
 */
package com.fensanex.soccer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = GameHost.class, instrumentedPackages = "com.fensanex.soccer2")
public class MainMenuTest {

	/**
	 * The same preferences file that MainMenu, Setting and the games use.
	 */
	SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("settings2",
			Context.MODE_PRIVATE);

	@Test
	public void theMenuOpensWithItsBackgroundAndTheSavedMode() {
		// Stored mode 1 must come up labelled Combo.
		sp.edit().putInt("gamemode", 1).commit();
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		// At 800x480 the menu uses its 480x800 background and shows no dialog.
		assertEquals(R.drawable.main_background480_800,
				shadowOf(menu.layout_main.getBackground()).getCreatedFromResId());
		assertEquals("Combo", menu.modeswitcher.getText().toString());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = "w600dp-h400dp-land-mdpi")
	public void anUnsupportedSizeSaysSorryAndExitClosesTheMenu() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry!", shadowOf(dialog).getTitle().toString());
		assertFalse(menu.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click queued before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void theModeButtonCyclesTimeComboCrazy() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		Button mode = menu.modeswitcher;
		// With no stored mode the button reads Time; each click goes to Combo (1), Crazy (3), then
		// back to Time (2), storing the number.
		assertEquals("Time", mode.getText().toString());
		String[] labels = { "Combo", "Crazy", "Time" };
		int[] stored = { 1, 3, 2 };
		for (int i = 0; i < 3; i++) {
			mode.performClick();
			assertEquals(labels[i], mode.getText().toString());
			assertEquals(stored[i], sp.getInt("gamemode", 0));
		}
	}

	@Test
	public void anUnknownStoredModeKeepsTheLabelAndStartsNothing() {
		// 7 matches no mode, so the click changes nothing and Start opens nothing.
		sp.edit().putInt("gamemode", 7).commit();
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.modeswitcher.performClick();
		menu.start.performClick();
		assertEquals("Time", menu.modeswitcher.getText().toString());
		assertEquals(7, sp.getInt("gamemode", 0));
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void startOpensTheGameOfTheMode() {
		// Modes 1 and 2 open GameActivity and mode 3 opens GameActivityCrazy, each passing the
		// mode as Game_Mode.
		Class<?>[] games = { GameActivity.class, GameActivity.class, GameActivityCrazy.class };
		for (int mode = 1; mode <= 3; mode++) {
			Intent started = GameHost.startFromMenu(mode);
			assertEquals(games[mode - 1].getName(), started.getComponent().getClassName());
			assertEquals(mode, started.getIntExtra("Game_Mode", 0));
		}
	}

	/**
	 * Opens a fresh menu, clicks the view with the given id and returns the intent that click
	 * started, or null.
	 */
	Intent click(int id) {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(id).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void rankOpensTheLeaderboards() {
		assertEquals(LeaderboardsScreenActivity.class.getName(),
				click(R.id.show_rank).getComponent().getClassName());
	}

	@Test
	public void moreShowsHowToPlay() {
		// The intent from the more button starts MoreActivity as the menu would.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, click(R.id.more_btn)).setup().get();
		assertTrue(more.more_text.getText().toString().startsWith("How to play"));
	}

	@Test
	public void settingsShowTheDefaultsStoreChangesAndTheGameFollows() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class, click(R.id.setting_button)).setup().get();
		// With nothing stored, each control shows the default: normal, sound on, 50 and aim 2.
		assertTrue(((RadioButton) setting.findViewById(R.id.setting_level_normal)).isChecked());
		assertTrue(setting.sound.isChecked());
		assertEquals(50, setting.power.getProgress());
		assertTrue(((RadioButton) setting.findViewById(R.id.setting_aim_2)).isChecked());

		setting.findViewById(R.id.setting_level_hard).performClick();
		assertEquals(3, sp.getInt("level", 0));
		setting.sound.performClick();
		assertFalse(sp.getBoolean("soundactive", true));
		// A setProgress from code is stored too: 30 becomes 0.3.
		setting.power.setProgress(30);
		assertEquals(0.3f, sp.getFloat("power_sensitivity", 0), 0.001);
		setting.findViewById(R.id.setting_aim_1).performClick();
		assertEquals(1, sp.getInt("aim_mode", 0));

		// A new Setting screen shows the stored values, not the defaults.
		setting = Robolectric.setupActivity(Setting.class);
		assertTrue(((RadioButton) setting.findViewById(R.id.setting_level_hard)).isChecked());
		assertFalse(setting.sound.isChecked());
		assertEquals(30, setting.power.getProgress());
		assertTrue(((RadioButton) setting.findViewById(R.id.setting_aim_1)).isChecked());

		// A time game started after the changes is played at level hard.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, GameHost.startFromMenu(2)).setup().get();
		GameView.GameThread t = game.gv.getThread();
		GameHost.surface(game.gv, true);
		try {
			GameHost.play(200, () -> t.isAlive() && t.Game_State == GameView.GameThread.GAME_STATE_READY);
			// At hard the goalkeeper's speed is above 4.5.
			assertTrue("hard is faster than normal", t.speed_goalkeeper > 4.5);
			// A touch away from the ball is still recorded at its coordinates.
			GameHost.touch(game.gv, MotionEvent.ACTION_DOWN, 100, 100);
			assertEquals(100, t.pos_touch_X);
			assertEquals(100, t.pos_touch_Y);
		} finally {
			GameHost.surface(game.gv, false);
		}
	}
}
