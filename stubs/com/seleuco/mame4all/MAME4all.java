/*
 * Stand-in for the MAME4all emulator activity that runs the game; the emulator cannot be had here.
 */
package com.seleuco.mame4all;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MAME4all extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("MAME4all");
		setContentView(text);
	}
}
