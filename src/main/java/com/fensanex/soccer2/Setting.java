/*
 * Settings screen that loads the stored values into four controls, then attaches listeners that
 * write each later change straight back to the "settings2" preferences with commit. All four
 * controls are set before any listener is attached, so filling them in on open writes nothing. The
 * preferences file is the one the menu and the games also read, so a change made here holds for
 * the next game started.
 */
package com.fensanex.soccer2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Settings kept in "settings2" and read by the games: level (1 easy, 2 normal, 3 hard),
 * soundactive, power_sensitivity and aim_mode. Each change is stored at once.
 */
public class Setting extends Activity {

	RadioGroup level;
	CheckBox sound;
	SeekBar power;
	RadioGroup aim;

	SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// One bold typeface, loaded once from assets, serves all the labels below.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/ITCKRIST.TTF");
		sp = this.getSharedPreferences("settings2", MODE_PRIVATE);

		setContentView(R.layout.setting);

		// The radio buttons and the checkbox are TextView subclasses, so one cast covers all nine
		// ids.
		int[] texts = { R.id.setting_level_label, R.id.setting_level_easy,
				R.id.setting_level_normal, R.id.setting_level_hard,
				R.id.setting_sound, R.id.setting_power_label,
				R.id.setting_aim_label, R.id.setting_aim_1, R.id.setting_aim_2 };
		for (int id : texts)
			((TextView) findViewById(id)).setTypeface(tf, Typeface.BOLD);

		level = (RadioGroup) findViewById(R.id.setting_level);
		sound = (CheckBox) findViewById(R.id.setting_sound);
		power = (SeekBar) findViewById(R.id.setting_power);
		aim = (RadioGroup) findViewById(R.id.setting_aim);

		// Each control shows the stored value, or the default that the games read.
		switch (sp.getInt("level", 2)) {
		// Only 1 and 3 get their own case.
		case 1:
			((RadioButton) findViewById(R.id.setting_level_easy)).setChecked(true);
			break;
		case 3:
			((RadioButton) findViewById(R.id.setting_level_hard)).setChecked(true);
			break;
		// Any other stored value, such as 2, 0 or 7, shows normal.
		default:
			((RadioButton) findViewById(R.id.setting_level_normal)).setChecked(true);
			break;
		}
		// Sound is on unless it has been stored as off.
		sound.setChecked(sp.getBoolean("soundactive", true));
		// The stored float, 0 to 1, becomes SeekBar progress: the default 0.5 shows as 50, a
		// stored 0.3 as 30.
		power.setProgress(Math.round(sp.getFloat("power_sensitivity", 0.5f) * 100));
		((RadioButton) findViewById(sp.getInt("aim_mode", 2) == 1 ? R.id.setting_aim_1
				: R.id.setting_aim_2)).setChecked(true);

		// Any checked id but easy or hard, including the -1 of a cleared group, stores 2.
		level.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences.Editor editor = sp.edit();
				if (checkedId == R.id.setting_level_easy)
					editor.putInt("level", 1);
				else if (checkedId == R.id.setting_level_hard)
					editor.putInt("level", 3);
				else
					editor.putInt("level", 2);
				// commit writes synchronously, so a screen or game opened right after reads the
				// new value.
				editor.commit();
			}
		});

		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("soundactive", isChecked);
				editor.commit();
			}
		});

		power.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				SharedPreferences.Editor editor = sp.edit();
				// fromUser is not checked, so a setProgress from code is stored too; progress 30
				// is stored as 0.3.
				editor.putFloat("power_sensitivity", progress / 100f);
				editor.commit();
			}

			// Only the progress callback stores; touch start and stop need nothing.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		aim.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences.Editor editor = sp.edit();
				// Any id but aim_1 stores 2.
				editor.putInt("aim_mode", checkedId == R.id.setting_aim_1 ? 1 : 2);
				editor.commit();
			}
		});
	}
}
