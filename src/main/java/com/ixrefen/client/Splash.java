package com.ixrefen.client;

import android.os.Bundle;
import android.os.Handler;

import com.ixrefen.common.ui.Form;

/**
 * Start-up picture shown over Login while Login initialises (Login.showSplash). It closes itself
 * after the same 2 seconds that Login waits.
 */
public class Splash extends Form {
	/** Matches the delay in Login.showSplash. */
	private static final int SHOW_MILLIS = 2000;

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.splash);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, SHOW_MILLIS);
	}
}
