/*
 * Drives the liquid game fragment, shown with index 5, through a game session that feeds beats and
 * draws frames. The tests check completion and saving, GPU cleanup, sample scoring, the status
 * view after the app resumes, and swipe navigation. Tests that need a rendering surface depend on
 * the native check made in class setup and are skipped without it. The scoring and status tests
 * run either way. After each test the database folder is cleared and the static heart-rate
 * connection is reset, so saved history and a registered connection do not reach the next test.
 */
package com.brivitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.brivitro.chart.LineGraphFragment;
import com.brivitro.chart.LiquidFragment;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.heartrate.HeartRateConnection;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** View 5, the liquid: scores drop water into the bowl; a full bowl completes, is saved, and Finish opens History. */
@RunWith(RobolectricTestRunner.class)
public class LiquidViewTest {
	/**
	 * JUnit shows this message when the assumption skips a test that needs the natives.
	 */
	private static final String NO_NATIVES = "libGDX 1.9.6 has no natives for this machine's Linux; the game can't render here";
	/**
	 * Set once per class and read by Assume.assumeTrue, so tests that need rendering are reported
	 * as skipped, not failed, on machines without the natives.
	 */
	private static boolean natives;

	@BeforeClass
	public static void device() {
		// Creates the folder before any activity opens its history database.
		TestDevice.freshDatabaseFolder();
		natives = TestDevice.gdxNativesLoaded();
	}

	@After
	public void clean() {
		TestDevice.freshDatabaseFolder();
		// AppHelper holds the connection statically, so the one registered by the status test must
		// be removed here.
		AppHelper.setConnection(null);
	}

	@Test
	public void scoresFillTheBowlToTheCompletionDialogWhoseFinishOpensHistory() throws Exception {
		Assume.assumeTrue(NO_NATIVES, natives);
		GameSession session = new GameSession();
		LiquidFragment liquid = GameSession.show(session.activity, new LiquidFragment(), "fragLiquid", 5);
		AndroidGraphics graphics = session.surface(liquid);
		// Each outer pass sends one beat and draws 30 frames. The loop ends as soon as a dialog
		// exists, or after 60 beats so a game that never completes cannot hang the test.
		for (int beat = 0; ShadowAlertDialog.getLatestAlertDialog() == null && beat < 60; beat++) {
			session.beat(beat % 2 == 0 ? 800 : 1000);
			for (int frame = 0; frame < 30; frame++)
				session.frame(graphics);
		}
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(done).getMessage().toString();
		// The elapsed time depends on the run, so only the format is checked: minutes, a colon,
		// then two-digit seconds.
		assertTrue(message, message.matches("Perfect! Mission completed in \\d+:\\d\\d"));
		// The completed session must be stored in history under the session's address, with an
		// average of 70 in its first record.
		assertEquals(70, ((FLOWHRV) session.activity.getApplication()).getDatabase().getHistoryByMac(GameSession.ADDRESS).get(0).getAverage());
		// The Finish click and the idle both run inside drawingWhile, so frames keep being drawn
		// while the screen switches away from the game.
		session.drawingWhile(graphics, () -> {
			done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			GameSession.idle(0);
		});
		assertEquals(HistoryActivity.class.getName(), shadowOf(session.activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dropsThatMissTheBowlAreDestroyedByTheFloor() throws Exception {
		Assume.assumeTrue(NO_NATIVES, natives);
		GameSession session = new GameSession();
		LiquidFragment liquid = GameSession.show(session.activity, new LiquidFragment(), "fragLiquid", 5);
		AndroidGraphics graphics = session.surface(liquid);
		// Eight drops with level -3 are sent, then 90 frames give them time to fall. The single
		// in-range drop sent afterwards must still not bring up the completion dialog.
		for (int drop = 0; drop < 8; drop++)
			liquid.sendLevels(250f, -3f);
		for (int frame = 0; frame < 90; frame++)
			session.frame(graphics);
		liquid.sendLevels(10f, 0.5f);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void leavingTheGameReleasesWhatItHeldOnTheGpu() throws Exception {
		Assume.assumeTrue(NO_NATIVES, natives);
		GameSession session = new GameSession();
		AndroidGraphics graphics = session.surface(GameSession.show(session.activity, new LiquidFragment(), "fragLiquid", 5));
		// getInvocations below only works if setting up the surface left a Mockito mock in
		// Gdx.gl20.
		GL20 gl = Gdx.gl20;
		session.drawingWhile(graphics, () -> GameSession.show(session.activity, new LineGraphFragment(), "fragLineGraph", 1));
		// Counts every GL call by method name for the whole test, covering both creation while the
		// game ran and deletion after it was replaced.
		Map<String, Long> calls = mockingDetails(gl).getInvocations().stream()
				.collect(Collectors.groupingBy(call -> call.getMethod().getName(), Collectors.counting()));
		// Each creating call must be matched by the same number of deletes. For example,
		// glGenTexture is paired with glDeleteTexture and glCreateProgram with glDeleteProgram. A
		// method never called gives null on both sides and passes.
		for (String made : Arrays.asList("glGenTexture", "glGenBuffer", "glGenFramebuffer", "glCreateProgram"))
			assertEquals(made, calls.get(made), calls.get(made.replaceFirst("Gen|Create", "Delete")));
	}

	@Test
	public void levelPlacesTheSampleInItsRangeAndPowerFollowsTheScore() {
		TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
		// The spy is the fragment that gets shown, so sendLevels calls made from inside onSample
		// are recorded.
		LiquidFragment liquid = GameSession.show(activity, spy(new LiquidFragment()), "fragLiquid", 5);
		// Only three of the five samples send levels, captured in order. The third argument 40
		// gives power 1 and 80 gives power 2. The sample with 0 and the one sent in phase 0 add no
		// call.
		liquid.setPhase(1);
		liquid.onSample(60, 70, 40, Color.RED);
		liquid.onSample(100, 70, 40, Color.RED);
		liquid.onSample(70, 70, 80, Color.RED);
		liquid.onSample(70, 70, 0, Color.RED);
		liquid.setPhase(0);
		liquid.onSample(70, 70, 40, Color.RED);
		ArgumentCaptor<Float> power = ArgumentCaptor.forClass(Float.class);
		ArgumentCaptor<Float> level = ArgumentCaptor.forClass(Float.class);
		verify(liquid, times(3)).sendLevels(power.capture(), level.capture());
		assertEquals(Arrays.asList(1f, 1f, 2f), power.getAllValues());
		assertEquals(Arrays.asList(0.5f, 1f, 0.25f), level.getAllValues());
	}

	@Test
	public void statusPulsesAgainWhenTheUserReturnsToTheApp() {
		ActivityController<TrainingActivity> screen = Robolectric.buildActivity(TrainingActivity.class).setup();
		LiquidFragment liquid = GameSession.show(screen.get(), new LiquidFragment(), "fragLiquid", 5);
		HeartRateConnection strap = new HeartRateConnection(screen.get());
		strap.setConnected(true);
		AppHelper.setConnection(strap);
		liquid.setPhase(1);
		// Pause through resume stands for the user leaving and coming back. With a connected strap
		// registered and phase 1 set, the status view must end fully opaque.
		screen.pause().stop().restart().start().resume();
		assertEquals(1f, liquid.getView().findViewById(R.id.fragliquid_txt_pink_animation_status).getAlpha(), 0);
	}

	@Test
	public void swipeOnTheGameGoesOnToTheLineGraph() throws Exception {
		Assume.assumeTrue(NO_NATIVES, natives);
		GameSession session = new GameSession();
		AndroidGraphics graphics = session.surface(GameSession.show(session.activity, new LiquidFragment(), "fragLiquid", 5));
		InputProcessor touch = Gdx.input.getInputProcessor();
		session.drawingWhile(graphics, () -> {
			// Down at x 400 and up at x 100 is a leftward drag of 300 pixels, which must move on
			// to the line graph at fragment index 1.
			touch.touchDown(400, 240, 0, 0);
			touch.touchUp(100, 240, 0, 0);
			GameSession.idle(0);
		});
		assertEquals(1, session.activity.fragmentIndex);
		assertTrue(session.activity.getSupportFragmentManager().findFragmentByTag("fragLineGraph").isVisible());
	}
}
