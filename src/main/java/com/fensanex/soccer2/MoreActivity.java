/*
 * Shows a full-screen screen with no title bar, built from the more layout, and sets the face of
 * its one text view to bold from a font asset.
 */
package com.fensanex.soccer2;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/** The More screen: a short text on how to play. */
public class MoreActivity extends Activity {

	TextView more_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/ITCKRIST.TTF");

		setContentView(R.layout.more);

		more_text = (TextView) findViewById(R.id.more_text);
		more_text.setTypeface(tf, Typeface.BOLD);
	}
}
