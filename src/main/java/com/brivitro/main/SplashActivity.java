/*
 * Shows the splash layout for 2000 ms, then opens TrainingActivity when a MAC setting is stored,
 * or MainActivity to pick a device when the stored value is empty.
 */
package com.brivitro.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.brivitro.heartrate.AppHelper;

/**
 * @description Shows the splash screen as soon as the app is opened
 * 				and opens the next screen after a delay.
 * */
public class SplashActivity extends Activity {

	private void scheduleMainScreen() {

		// The Handler is created on the main thread, so the runnable also runs there after the
		// delay.
		new Handler().postDelayed(new Runnable() {
			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
				
				//if address saved than go to training activity directly
				
				String mac =  AppHelper.loadSetting(SplashActivity.this, getString(R.string.strmac));
				
				Intent i;
                                
                                if(mac.equalsIgnoreCase(""))
				 i = new Intent(SplashActivity.this, MainActivity.class);
                                else
                                 i = new Intent(SplashActivity.this, TrainingActivity.class);
					    
				startActivity(i);

				finish(); // kill current activity
			}
		}, 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splashscreen);

		scheduleMainScreen();
	}
}
