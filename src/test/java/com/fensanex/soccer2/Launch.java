/*
 * Launches the app the way a home screen would: the package manager is asked for activities of
 * this package that take ACTION_MAIN in the launcher category, the first one found is built and
 * run to resume with that intent, and its name and the text of every visible TextView in its
 * window are printed, depth first.
 */
package com.fensanex.soccer2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the program: the manifest's launcher activity, under Robolectric at 800x480, and prints
 * what it shows. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launch {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
				.setup().get();
		System.out.println("Started " + name);
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Buttons are TextViews, so their labels print as well; hidden views are skipped but their
		// children are still searched.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			System.out.println("  [" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
