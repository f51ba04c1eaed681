/*
 * Sends heart data to TrainingActivity as a broadcast and reads what follows: the score text, the
 * colour of the line graph's background, the plotted intervals and the sound pool's playback. beat
 * delivers one broadcast and runs the looper, so the views are updated before the asserts. scores
 * calls the activity's addToCalculation directly, carrying its three-number state from one
 * interval to the next. A fresh activity is built before each test and the database folder renewed
 * after it.
 */
package com.brivitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.a.a.e.i;
import com.brivitro.chart.LineGraphFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** Heart data through libdata-calc to the score, its colour, the line graph and the feedback sound. */
@RunWith(RobolectricTestRunner.class)
public class HeartDataTest {
	private TrainingActivity training;

	@BeforeClass
	public static void device() {
		TestDevice.freshDatabaseFolder();
	}

	@Before
	public void start() {
		training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
	}

	@After
	public void clean() {
		TestDevice.freshDatabaseFolder();
	}

	private void beat(double heartRate, int rr) {
		// The action and the "heartrate" and "hrmdata" extras are what the activity receives; the
		// interval is the second entry of hrmdata.
		Intent data = new Intent("com.brivitro.common.ACTION_HEART_DATA");
		data.putExtra("heartrate", heartRate);
		data.putExtra("hrmdata", new int[] {1, rr});
		training.sendBroadcast(data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View lineGraph() {
		return ((LineGraphFragment) training.getSupportFragmentManager().findFragmentByTag("fragLineGraph")).getView();
	}

	private int shownColour() {
		View background = lineGraph().findViewById(R.id.fraglinegraph_img_pink_animation_bg);
		// The score's colour is read from the colour filter on the animation background.
		return ((PorterDuffColorFilter) background.getBackground().getColorFilter()).getColor();
	}

	private SharedPreferences prefs() {
		return training.getSharedPreferences(training.getString(R.string.app_name), 0);
	}

	/** Scores of libdata-calc for the intervals, each after the one before. */
	private int[] scores(int... rrs) {
		int[] state = {0, 0, 0};
		int[] out = new int[rrs.length];
		for (int n = 0; n < rrs.length; n++) {
			// Each call gets the newest interval, the two before it (0 where there are none yet)
			// and the last state; state[1] of the result is the score.
			state = training.addToCalculation(new int[] {rrs[n], n > 0 ? rrs[n - 1] : 0, n > 1 ? rrs[n - 2] : 0, state[0], state[1], state[2]});
			out[n] = state[1];
		}
		return out;
	}

	@Test
	public void heartDataReachesTheLineGraphAndARisingStreakPlaysAPianoNote() {
		beat(75, 800);
		beat(60, 1000);
		// Two beats are not enough to create a sound pool.
		assertNull(training.soundPool);
		beat(72, 800);

		View graph = lineGraph();
		// After 800, 1000, 800 the score is 196, whose band is shown as rgb(0, 250, 0).
		assertEquals("196", ((TextView) graph.findViewById(R.id.fraglinegraph_txt_pink_animation_status)).getText().toString());
		assertEquals("72 bpm", ((TextView) graph.findViewById(R.id.fraglinegraph_txt_heartrate)).getText().toString());
		assertEquals(Color.rgb(0, 250, 0), shownColour());
		ViewGroup chartBox = graph.findViewById(R.id.training_activity_lin_linechart_small);
		List<Float> plotted = new ArrayList<>();
		for (i entry : ((com.a.a.a.c.e) chartBox.getChildAt(0)).getData().sets.get(0).entries)
			plotted.add(entry.y);
		assertEquals(Arrays.asList(800f, 1000f, 800f), plotted);

		ShadowSoundPool pool = shadowOf(training.soundPool);
		// Playback starts once the sample has loaded, so the load is reported first.
		pool.notifyResourceLoaded(R.raw.m34, true);
		assertTrue(pool.wasResourcePlayed(R.raw.m34));
	}

	@Test
	public void theColourMovesThroughItsBandsAsTheScoreRises() {
		int[] colours = new int[10];
		// Beats alternate 800 and 1000 ms; the colour is read after each one and checked at steps
		// 2, 4, 5, 6 and 9.
		for (int step = 1; step <= 9; step++) {
			beat(70, step % 2 == 1 ? 800 : 1000);
			colours[step] = shownColour();
		}
		assertEquals(Color.rgb(0, 96, 0), colours[2]);
		assertEquals(Color.rgb(0, 255, 178), colours[4]);
		assertEquals(Color.rgb(0, 133, 255), colours[5]);
		assertEquals(Color.rgb(28, 0, 255), colours[6]);
		assertEquals(Color.rgb(255, 51, 255), colours[9]);
	}

	@Test
	public void scoreStaysAtZeroForSteadyBeatsRisesWithSwingsFallsAfterThemAndStaysInRange() {
		for (int score : scores(1000, 1000, 1000, 1000, 1000, 1000))
			assertEquals(0, score);

		int[] rrs = new int[100];
		for (int n = 0; n < 100; n++)
			rrs[n] = n < 40 ? (n % 2 == 0 ? 300 : 3000) : 1000;
		int[] scores = scores(rrs);
		for (int score : scores)
			assertTrue("score " + score, score >= 0 && score <= 10000);
		assertTrue(scores[39] > 9900);
		// Starts at 41 because the beat at 40 still differs from the 3000 before it; from then on
		// the score must never rise.
		for (int n = 41; n < 100; n++)
			assertTrue(scores[n] <= scores[n - 1]);
		assertTrue(scores[99] < 3000);
	}

	@Test
	public void noSoundWhileTheBeatsStayEvenOrTheScoreFalls() {
		for (int n = 0; n < 4; n++)
			beat(70, 1000);
		assertNull(training.soundPool);

		for (int n = 0; n < 10; n++)
			beat(70, n < 6 ? 1000 - n % 2 * 200 : 900 + n % 2 * 5);
		SoundPool lastPlayed = training.soundPool;
		assertNotNull(lastPlayed);
		for (int n = 0; n < 12; n++)
			beat(70, 900 + n % 2 * 5);
		// Only 5 ms swings follow and no new pool is made, so no further sound plays.
		assertSame(lastPlayed, training.soundPool);
	}

	@Test
	public void singleSoundLoopsByTheScoreAndTheSwitchSilencesIt() {
		// Sound 0 selects the single looping sample.
		prefs().edit().putInt("biofeedbackSound", 0).commit();
		beat(70, 800);
		beat(70, 1000);
		beat(70, 800);
		ShadowSoundPool pool = shadowOf(training.soundPool);
		pool.notifyResourceLoaded(R.raw.s, true);
		// At score 196 the sample loops twice.
		assertEquals(2, pool.getResourcePlaybacks(R.raw.s).get(0).loop);

		prefs().edit().putBoolean("biofeedbackSoundPlay", false).commit();
		beat(70, 1000);
		beat(70, 800);
		// With biofeedbackSoundPlay off, the pool is released to null.
		assertNull(training.soundPool);
	}
}
