/*
 * Drives the candle view, the view shown at index 4 of the training screen, through its game and
 * its fragment. Tests that render need the libGDX natives, checked once before the class into
 * natives, and are skipped without them. Those tests build a GameSession, whose strap beats reach
 * the view and whose stubbed GPU and frame clock let the game run under Robolectric. The other
 * tests use the fragment alone: which fire level each score sets, the fire's blink when the app
 * returns, and that a swipe goes back to view 3. Each test ends with a fresh database folder and
 * no registered connection.
 */
package com.brivitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brivitro.chart.CandleFragment;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.heartrate.HeartRateConnection;

import java.util.Arrays;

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

/** View 4, the candle: the score sets the fire, the candle burns down, the completion is saved. */
@RunWith(RobolectricTestRunner.class)
public class CandleViewTest {
	/**
	 * Whether the libGDX natives loaded on this machine; the rendering tests assume it and are
	 * skipped otherwise.
	 */
	private static boolean natives;

	@BeforeClass
	public static void device() {
		TestDevice.freshDatabaseFolder();
		natives = TestDevice.gdxNativesLoaded();
	}

	@After
	public void clean() {
		TestDevice.freshDatabaseFolder();
		// Clears any connection a test registered, so the next test starts without a strap.
		AppHelper.setConnection(null);
	}

	@Test
	public void highScoreBurnsTheCandleDownToTheCompletionDialogAndSavesTheSession() throws Exception {
		Assume.assumeTrue("libGDX 1.9.6 has no natives for this machine's Linux; the game can't render here", natives);
		GameSession session = new GameSession();
		CandleFragment candle = GameSession.show(session.activity, new CandleFragment(), "fragCandle", 4);
		AndroidGraphics graphics = session.surface(candle);
		// Forty beats alternating 800 and 1000 ms give the swinging intervals that drive the score
		// into its top band, fire level 10.
		for (int i = 0; i < 40; i++)
			session.beat(i % 2 == 0 ? 800 : 1000);
		int frames = 0;
		// Each frame advances game time by 1/30 s; the 3000-frame cap ends the loop if the
		// completion dialog never appears.
		while (ShadowAlertDialog.getLatestAlertDialog() == null && frames < 3000) {
			session.frame(graphics);
			frames++;
		}
		// At 30 frames a second, 26.5 s is 795 frames; the check allows 10 frames either way.
		assertEquals("frames to burn down at fire level 10 (26.5 s at 30 fps)", 795, frames, 10);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.matches("Perfect! Task completed in \\d+:\\d\\d! Keep it up\\."));
		// Every beat carried 70 bpm, so the session saved for the strap's address averages 70.
		assertEquals(70, ((FLOWHRV) session.activity.getApplication()).getDatabase().getHistoryByMac(GameSession.ADDRESS).get(0).getAverage());
	}

	@Test
	public void freshAndResetCandlesShowTheirWholeBodyAndLevelZeroStopsTheBurning() throws Exception {
		Assume.assumeTrue("libGDX 1.9.6 has no natives for this machine's Linux; the game can't render here", natives);
		GameSession session = new GameSession();
		// Brings up the game surface so Gdx.gl holds the stubbed GPU before a Candle is made.
		session.surface(GameSession.show(session.activity, new CandleFragment(), "fragCandle", 4));
		Candle candle = new Candle();
		Batch batch = mock(Batch.class);
		candle.draw(batch, 1f);
		candle.setLevel(10);
		// Ten seconds at level 10 burn part of the candle, so level 0 is tested on a shortened
		// body.
		candle.act(10f);
		candle.setLevel(0);
		float burnt = candle.getHeight();
		candle.act(1f);
		assertEquals("level 0 stops the burning", burnt, candle.getHeight(), 0f);
		candle.setLevel(10);
		candle.act(1f);
		candle.reset();
		candle.act(1f);
		// The level set before the reset no longer burns the candle: after another second it still
		// has the full height of 7.
		assertEquals("a reset candle waits for the fire", 7f, candle.getHeight(), 0f);
		candle.draw(batch, 1f);
		ArgumentCaptor<TextureRegion> regions = ArgumentCaptor.forClass(TextureRegion.class);
		// Each candle draw makes two batch draws, four in all; captures 0 and 2 are the first
		// region of the fresh candle and of the reset one.
		verify(batch, times(4)).draw(regions.capture(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat(), anyFloat());
		for (TextureRegion flame : Arrays.asList(regions.getAllValues().get(0), regions.getAllValues().get(2)))
			assertEquals("the flame shows the whole candle", flame.getTexture().getHeight(), flame.getRegionHeight());
	}

	@Test
	public void scoreBandsSetTheFireLevelWhileTheFireIsOn() {
		TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class).setup().get();
		// A spy records every setFireLevel call the fragment makes on itself.
		CandleFragment candle = GameSession.show(activity, spy(new CandleFragment()), "fragCandle", 4);
		ViewGroup circle = candle.getView().findViewById(R.id.training_activity_rel_center_circle_main);
		// This test needs no natives: the view only has to hold the GLSurfaceView, and nothing is
		// drawn.
		assertTrue(circle.getChildAt(0) instanceof GLSurfaceView);
		candle.setFireState(1);
		// Drops the calls made while turning the fire on, so only those caused by the readings are
		// counted.
		clearInvocations(candle);
		// Each pair is the lowest and highest score of one band: under 50 is level 0, 50 to 99
		// level 1, 100 to 149 level 2, and so on up to 9990 and above at level 10.
		int[] scores = {-5, 49, 50, 99, 100, 149, 150, 249, 250, 399, 400, 599, 600, 1199, 1200, 2399, 2400, 4999, 5000, 9989, 9990, 10000};
		for (int score : scores)
			candle.updateReading(800, 70, score, Color.RED);
		// With the fire off, the recorded levels end in two zeros, the last one even for a score
		// of 10000.
		candle.setFireState(0);
		candle.updateReading(800, 70, 10000, Color.RED);
		ArgumentCaptor<Integer> levels = ArgumentCaptor.forClass(Integer.class);
		verify(candle, atLeastOnce()).setFireLevel(levels.capture());
		assertEquals(Arrays.asList(0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 0, 0), levels.getAllValues());
	}

	@Test
	public void fireBlinksAgainWhenTheUserReturnsToTheApp() {
		ActivityController<TrainingActivity> screen = Robolectric.buildActivity(TrainingActivity.class).setup();
		CandleFragment candle = GameSession.show(screen.get(), new CandleFragment(), "fragCandle", 4);
		// A connected strap registered in AppHelper, with the fire on, is the state the view
		// returns to.
		HeartRateConnection strap = new HeartRateConnection(screen.get());
		strap.setConnected(true);
		AppHelper.setConnection(strap);
		candle.setFireState(1);
		// Leaves the app and comes back through every lifecycle step.
		screen.pause().stop().restart().start().resume();
		assertEquals(1f, candle.getView().findViewById(R.id.fragcandle_txt_pink_animation_status).getAlpha(), 0);
	}

	@Test
	public void swipeOnTheGameGoesBackToTheWave() throws Exception {
		Assume.assumeTrue("libGDX 1.9.6 has no natives for this machine's Linux; the game can't render here", natives);
		GameSession session = new GameSession();
		AndroidGraphics graphics = session.surface(GameSession.show(session.activity, new CandleFragment(), "fragCandle", 4));
		InputProcessor touch = Gdx.input.getInputProcessor();
		// The fragment's pause and removal wait for a GL frame, so the swipe runs while another
		// thread keeps drawing.
		session.drawingWhile(graphics, () -> {
			// A touch that moves 300 pixels to the right at the same height is a swipe back.
			touch.touchDown(100, 240, 0, 0);
			touch.touchUp(400, 240, 0, 0);
			// Runs the main-looper tasks the swipe posted while frames are still being drawn.
			GameSession.idle(0);
		});
		assertEquals(3, session.activity.fragmentIndex);
		assertTrue(session.activity.getSupportFragmentManager().findFragmentByTag("fragCircleGraph").isVisible());
	}
}
