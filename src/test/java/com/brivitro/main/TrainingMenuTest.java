/*
 * Covers the training screen's drawer menu, the settings screen and the tutorial page. The
 * settings tests read the app's shared preferences directly to see what each control wrote. They
 * then open a new settings screen to check the controls are restored from those preferences. The
 * drawer test advances the looper and draws the window in turns so the drawer can finish opening
 * before it is checked.
 */
package com.brivitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TrainingMenuTest {

	@BeforeClass
	public static void device() {
		TestDevice.freshDatabaseFolder();
	}

	@After
	public void clean() {
		TestDevice.freshDatabaseFolder();
	}

	private static String nextScreen(android.app.Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call sees only the
		// activity started since the previous call.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuButtonOpensDrawerWhoseRowsOpenHistorySettingsAndTheScan() {
		TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
		training.findViewById(R.id.training_text_menu).performClick();
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
		// Eight 50 ms steps, 400 ms in all, each followed by drawing the window into the bitmap.
		for (int frame = 0; frame < 8; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			training.getWindow().getDecorView().draw(screen);
		}
		assertTrue(((DrawerLayout) training.findViewById(R.id.drawerlayout)).isDrawerOpen(Gravity.START));

		ListView rows = training.findViewById(R.id.left_drawer);
		// Row 0 opens history and row 2 opens settings, with training left running. Row 1 opens
		// the scan screen and finishes training.
		shadowOf(rows).performItemClick(0);
		assertEquals(HistoryActivity.class.getName(), nextScreen(training));
		shadowOf(rows).performItemClick(2);
		assertEquals(SettingsActivity.class.getName(), nextScreen(training));
		assertFalse(training.isFinishing());
		shadowOf(rows).performItemClick(1);
		assertEquals(MainActivity.class.getName(), nextScreen(training));
		assertTrue(training.isFinishing());
	}

	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static void click(SettingsActivity settings, int... ids) {
		for (int id : ids)
			settings.findViewById(id).performClick();
	}

	private static boolean checked(SettingsActivity settings, int id) {
		return ((CompoundButton) settings.findViewById(id)).isChecked();
	}

	@Test
	public void settingsAreSavedInTheAppPreferencesAndShownAgain() {
		SettingsActivity settings = settings();
		click(settings, R.id.settingsscreen_chkmusic, R.id.settingsscreen_chkguide, R.id.settingsscreen_chksound,
				R.id.settingsscreen_rdosingle, R.id.settingsscreen_btnplus);
		SharedPreferences prefs = settings.getSharedPreferences("Flow HRV", Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean("backgroundMusic", true));
		assertFalse(prefs.getBoolean("audioGuide", true));
		assertFalse(prefs.getBoolean("biofeedbackSoundPlay", true));
		assertEquals(0, prefs.getInt("biofeedbackSound", 1));
		assertEquals(3, prefs.getInt("heartrateTime", 2));
		click(settings, R.id.settingsscreen_txtback);
		assertTrue(settings.isFinishing());

		SettingsActivity again = settings();
		// None of the cleared boxes, and not the piano option, may come back checked.
		assertFalse(checked(again, R.id.settingsscreen_chkmusic) || checked(again, R.id.settingsscreen_chkguide)
				|| checked(again, R.id.settingsscreen_chksound) || checked(again, R.id.settingsscreen_rdopiano));
		assertTrue(checked(again, R.id.settingsscreen_rdosingle));
		assertEquals("3 min", ((TextView) again.findViewById(R.id.settingsscreen_txtminutes)).getText().toString());
		// Each click is written at once. Choosing piano stores sound 1 and music goes back to
		// true, both read from the same preferences object.
		click(again, R.id.settingsscreen_rdopiano, R.id.settingsscreen_chkmusic);
		assertEquals(1, prefs.getInt("biofeedbackSound", 0));
		assertTrue(prefs.getBoolean("backgroundMusic", false));
	}

	@Test
	public void sessionLengthStaysWithinOneToSixtyMinutes() {
		SettingsActivity settings = settings();
		// Two minus presses end at 1, the lower bound. Sixty plus presses from there would pass 60
		// if the upper bound were not kept.
		click(settings, R.id.settingsscreen_btnminus, R.id.settingsscreen_btnminus);
		SharedPreferences prefs = settings.getSharedPreferences("Flow HRV", Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("heartrateTime", 0));
		for (int i = 0; i < 60; i++)
			click(settings, R.id.settingsscreen_btnplus);
		assertEquals(60, prefs.getInt("heartrateTime", 0));
		assertEquals("60 min", ((TextView) settings.findViewById(R.id.settingsscreen_txtminutes)).getText().toString());
	}

	private static String tutorialOpenedFromTraining() {
		TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
		training.findViewById(R.id.training_img_instuction).performClick();
		// The page is built from the very intent training started, so it reads its extras as it
		// would in the app.
		InstructionActivity page = Robolectric.buildActivity(InstructionActivity.class, shadowOf(training).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webview1)).getLastLoadedUrl();
		page.findViewById(R.id.instruction_btn_back).performClick();
		assertTrue(page.isFinishing());
		return url;
	}

	@Test
	public void instructionButtonOpensTheTutorialPageAndBackClosesIt() {
		assertEquals("http://training-app.example/videotutorial", tutorialOpenedFromTraining());
	}

	@Test
	@Config(qualifiers = "pl")
	public void polishLocaleOpensThePolishTutorialPage() {
		assertEquals("http://training-app.example/videotutorial/indexpl.html", tutorialOpenedFromTraining());
	}
}
