/*
 * Launches the app the way the home screen does. It resolves the package's launcher intent and
 * starts that activity. It then runs the splash delay and starts whatever activity the splash
 * asked for. Which screen is reached depends on whether a sensor address is saved: with none the
 * app lands on the scan screen, with one it goes to training.
 */
package com.brivitro.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitro.heartrate.AppHelper;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does and prints the screen reached after the splash timer; the
 * README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@BeforeClass
	@AfterClass
	public static void databaseFolder() {
		TestDevice.freshDatabaseFolder();
	}

	static Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.brivitro.main");
		Activity started = Robolectric.buildActivity(classOf(launcher), launcher).setup().get();
		// Two seconds of looper time let the splash timer fire. The next started intent is the
		// screen the splash chose.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(started).getNextStartedActivity();
		return Robolectric.buildActivity(classOf(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The intent's component names the activity class. A missing class is a setup error
			// and is rethrown unchecked.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void collectTexts(View view, StringBuilder out) {
		// Walks the views depth-first and prints only visible text views with non-empty text, one
		// per line, indented.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
			out.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void launcherOpensScanScreenWithNothingSaved() {
		Activity screen = launch();
		StringBuilder texts = new StringBuilder();
		collectTexts(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + "\n" + texts);
		assertEquals(MainActivity.class, screen.getClass());
	}

	@Test
	public void launcherOpensTrainingWithSavedSensor() {
		Activity app = Robolectric.buildActivity(Activity.class).get();
		// A saved address under the strmac key is what makes the launch skip the scan screen.
		AppHelper.saveSetting(app, app.getString(R.string.strmac), "00:11:22:33:44:55");
		assertEquals(TrainingActivity.class, launch().getClass());
	}
}
