/*
 * Shows the launcher menu: it checks the screen size, picks a matching background, and keeps the
 * chosen game mode in the "settings2" preferences. Start reads that mode to open GameActivity for
 * modes 1 and 2 or GameActivityCrazy for mode 3, passing it as the Game_Mode extra. Other buttons
 * open the leaderboards, settings and more screens.
 */
package com.fensanex.soccer2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

public class MainMenu extends Activity {

	AdView ad;
	RelativeLayout layout_main;
	TextView modelable;
	Button modeswitcher;
	TextView more_btn;

	Resources res;
	TextView setting;

	TextView show_rank;
	SharedPreferences sp;
	TextView start;

	/**
	 * This is static so it can be read without a MainMenu instance. It is set in onCreate from the
	 * display metrics.
	 */
	static float density;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/ITCKRIST.TTF");
		res = this.getResources();
		// The gamemode key defaults to 2 (Time) wherever it is read below.
		sp = this.getSharedPreferences("settings2", MODE_PRIVATE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;
		density = dm.density;
		// Only these screen resolutions are supported
		if ((width != 480 || height != 320) && (width != 800 || height != 480)
				&& (width != 854 || height != 480)
				&& (width != 400 || height != 240)
				&& (width != 432 || height != 240)
				&& (width != 1024 || height != 600)
				&& (width != 1280 || height != 800)
				&& (width != 960 || height != 640)
				&& (width != 960 || height != 540)) {
			// The dialog does not stop onCreate: the layout and buttons are still set up behind
			// it. It cannot be cancelled, so the only way out is Exit, which finishes the menu.
			new AlertDialog.Builder(MainMenu.this)
					.setIcon(R.drawable.alert_dialog_icon).setTitle("Sorry!")
					.setMessage(res.getString(R.string.resolution_notice))
					.setPositiveButton("Exit",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									MainMenu.this.finish();
								}
							}).setCancelable(false).show();
		}

		setContentView(R.layout.main);

		layout_main = (RelativeLayout) findViewById(R.id.layout_main);

		// Each supported size gets its own background. Any other size keeps whatever the layout
		// defines.
		if (width == 480 && height == 320) {
			layout_main.setBackgroundResource(R.drawable.main_background);
		} else if (width == 800 && height == 480) {
			layout_main.setBackgroundResource(R.drawable.main_background480_800);
		} else if (width == 854 && height == 480) {
			layout_main.setBackgroundResource(R.drawable.main_background480_854);
		} else if (width == 400 && height == 240) {
			layout_main.setBackgroundResource(R.drawable.main_background240_400);
		} else if (width == 432 && height == 240) {
			layout_main.setBackgroundResource(R.drawable.main_background240_432);
		} else if (width == 1024 && height == 600) {
			layout_main
					.setBackgroundResource(R.drawable.main_background600_1024);
		} else if (width == 1280 && height == 800) {
			layout_main
					.setBackgroundResource(R.drawable.main_background800_1280);
		} else if (width == 960 && height == 640) {
			layout_main
					.setBackgroundResource(R.drawable.main_background640_960);
		} else if (width == 960 && height == 540) {
			layout_main
					.setBackgroundResource(R.drawable.main_background540_960);
		}

		start = (TextView) findViewById(R.id.start);
		start.setTypeface(tf, Typeface.BOLD);
		modelable = (TextView) findViewById(R.id.modelable);
		modelable.setTypeface(tf, Typeface.BOLD);
		modeswitcher = (Button) findViewById(R.id.modeswitcher);
		modeswitcher.setTypeface(tf, Typeface.BOLD);
		// Game modes: 1 = combo, 2 = time, 3 = crazy
		switch (sp.getInt("gamemode", 2)) {
		// A stored value outside 1 to 3 leaves the button with its layout text.
		case 1:
			modeswitcher.setText("Combo");
			break;
		case 2:
			modeswitcher.setText("Time");
			break;
		case 3:
			modeswitcher.setText("Crazy");
			break;
		}
		show_rank = (TextView) findViewById(R.id.show_rank);
		show_rank.setTypeface(tf, Typeface.BOLD);
		setting = (TextView) findViewById(R.id.setting_button);
		setting.setTypeface(tf, Typeface.BOLD);
		more_btn = (TextView) findViewById(R.id.more_btn);
		more_btn.setTypeface(tf, Typeface.BOLD);

		ad = (AdView) findViewById(R.id.adView_main);

		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mode is read again at click time, so a switch made on this screen takes
				// effect at once. An unknown value starts nothing.
				switch (sp.getInt("gamemode", 2)) {
				case 1:
					Intent j = new Intent(MainMenu.this, GameActivity.class);
					j.putExtra("Game_Mode", 1);
					startActivity(j);
					break;
				case 2:
					Intent i = new Intent(MainMenu.this, GameActivity.class);
					i.putExtra("Game_Mode", 2);
					startActivity(i);
					break;
				case 3:
					Intent k = new Intent(MainMenu.this, GameActivityCrazy.class);
					k.putExtra("Game_Mode", 3);
					startActivity(k);
					break;
				}
			}
		});

		modeswitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sp.edit();
				// Each press cycles Time (2) to Combo (1) to Crazy (3) and back to Time. The label
				// is updated together with the stored value.
				switch (sp.getInt("gamemode", 2)) {
				case 1:
					editor.putInt("gamemode", 3);
					modeswitcher.setText("Crazy");
					break;
				case 2:
					editor.putInt("gamemode", 1);
					modeswitcher.setText("Combo");
					break;
				case 3:
					editor.putInt("gamemode", 2);
					modeswitcher.setText("Time");
					break;
				}
				// commit writes synchronously, so the Start handler reads the new mode on its next
				// click.
				editor.commit();
			}
		});

		show_rank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainMenu.this,
						LeaderboardsScreenActivity.class);
				startActivity(i);
			}
		});

		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainMenu.this, Setting.class);
				startActivity(i);
			}

		});

		more_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainMenu.this, MoreActivity.class);
				startActivity(i);
			}
		});

	}

	// oncreate finished!

	@Override
	protected void onDestroy() {
		// The ad is destroyed before the activity's own teardown.
		ad.destroy();
		super.onDestroy();
	}

}
