/*
 * Stand-in for the ad service's AdView: the ad service is not rebuilt here. A plain grey box that
 * a layout can declare, with the one member that the app calls.
 */
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
	}

	/** Releases the ad; the stand-in holds nothing. */
	public void destroy() {
	}
}
