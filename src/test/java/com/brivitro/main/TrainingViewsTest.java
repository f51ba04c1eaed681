/*
 * Moves through the training screen's five views by swipe and by Previous/Next labels, and checks
 * which fragment tag is visible. settle runs pending main-thread work while a helper thread keeps
 * calling each game surface's draw method. Every swipe and label change ends with settle, so a
 * fragment switch has finished before assertions run. Each test starts a fresh training activity
 * and clears the database folder afterwards.
 */
package com.brivitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a.e.j;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.brivitro.heartrate.AppHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainingViewsTest {
	private TrainingActivity training;

	@BeforeClass
	public static void device() {
		TestDevice.freshDatabaseFolder();
		TestDevice.gdxNativesLoaded();
	}

	@Before
	public void start() {
		training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
	}

	@After
	public void clean() {
		TestDevice.freshDatabaseFolder();
	}

	/**
	 * Runs the main looper while a stand-in for GLSurfaceView's render thread, which Robolectric
	 * lacks, draws the games' frames, so a game leaving the screen gets its pause handshake.
	 */
	static void settle(TrainingActivity training) {
		List<AndroidGraphics> surfaces = new ArrayList<>();
		// Surfaces are collected before the looper runs, so a game added during this settle is not
		// drawn until the next one.
		for (Fragment fragment : training.getSupportFragmentManager().getFragments())
			if (fragment instanceof AndroidFragmentApplication)
				surfaces.add((AndroidGraphics) ((AndroidFragmentApplication) fragment).getGraphics());
		AtomicBoolean done = new AtomicBoolean();
		Thread glThread = new Thread(() -> {
			while (!done.get()) {
				for (AndroidGraphics surface : surfaces)
					try {
						// An exception from one surface is swallowed, so the loop keeps drawing
						// the others until the looper is idle.
						surface.onDrawFrame(null);
					} catch (RuntimeException disposingAGameNeverCreatedHere) {
					}
				// Parks for about 1 ms between rounds.
				LockSupport.parkNanos(1_000_000);
			}
		});
		glThread.start();
		shadowOf(Looper.getMainLooper()).idle();
		// The flag is set only once the looper is idle, and join waits for the thread's last
		// frame, so no drawing overlaps the next test step.
		done.set(true);
		try {
			glThread.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static void swipe(TrainingActivity training, float fromX, float toX) {
		// Down, then up 100 ms later at the same height. A drop in x from 300 to 50 is a leftward
		// swipe, which moves to the next view.
		training.findViewById(R.id.container).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		training.findViewById(R.id.container).dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 5, 0));
		settle(training);
	}

	private void swipe(float fromX, float toX) {
		swipe(training, fromX, toX);
	}

	private Fragment shown(String tag) {
		Fragment fragment = training.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(tag + " is shown", fragment != null && fragment.isVisible());
		return fragment;
	}

	@Test
	public void swipesCycleThroughTheFiveViewsBothWays() {
		// The screen starts on the line graph. Five leftward swipes go all the way round back to
		// it, and five rightward swipes do the same in reverse.
		String[] forward = {"fragBreathPacer", "fragCircleGraph", "fragCandle", "fragLiquid", "fragLineGraph"};
		for (String tag : forward) {
			swipe(300, 50);
			shown(tag);
		}
		String[] back = {"fragLiquid", "fragCandle", "fragCircleGraph", "fragBreathPacer", "fragLineGraph"};
		for (String tag : back) {
			swipe(50, 300);
			shown(tag);
		}
		// This 200-pixel drag must leave the line graph in place, while the 250-pixel drags above
		// did switch views.
		swipe(250, 50);
		shown("fragLineGraph");
		assertEquals(1, training.fragmentIndex);
	}

	private void label(String what, String shownTag) {
		training.setLabel(what);
		settle(training);
		shown(shownTag);
	}

	@Test
	public void gamesPreviousAndNextMoveBetweenWaveCandleLiquidAndLineGraph() {
		// One rightward swipe from the line graph reaches the liquid view. From there Previous
		// stops at the circle graph, and both labels are ignored on the line graph.
		swipe(50, 300);
		label("Previous", "fragCandle");
		label("Previous", "fragCircleGraph");
		label("Previous", "fragCircleGraph");
		label("Next", "fragCandle");
		label("Next", "fragLiquid");
		label("Next", "fragLineGraph");
		label("Previous", "fragLineGraph");
		label("Next", "fragLineGraph");
	}

	@Test
	public void lineGraphShowsDeviceStatusAndReadings() {
		AppHelper.saveSetting(training, training.getString(R.string.strDeviceName), "Flow HRV");
		// The line graph is the view shown at start, so no swipe is needed before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Fragment graph = shown("fragLineGraph");
		assertEquals("Device: Flow HRV", ((TextView) graph.getView().findViewById(R.id.fraglinegraph_txt_device)).getText().toString());

		training.sendBroadcast(new Intent("com.brivitro.common_ACTION_DEVICE_CONNECTED"));
		training.sendBroadcast(new Intent("com.brivitro.common.ACTION_HEART_DATA").putExtra("heartrate", 75.0).putExtra("hrmdata", new int[] {2, 800, 820}));
		// Broadcasts are delivered on the main looper, so it is idled before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connected", ((TextView) graph.getView().findViewById(R.id.fraglinegraph_txt_status)).getText().toString());
		assertEquals("75 bpm", ((TextView) graph.getView().findViewById(R.id.fraglinegraph_txt_heartrate)).getText().toString());
		LinearLayout charts = graph.getView().findViewById(R.id.training_activity_lin_linechart_small);
		j data = ((com.a.a.a.c.e) charts.getChildAt(charts.getChildCount() - 1)).getData();
		assertEquals(2, data.k());
		// The values 800 and 820 from hrmdata must appear, in that order, as the first two
		// entries' y values.
		assertEquals(800f, data.sets.get(0).entries.get(0).y, 0f);
		assertEquals(820f, data.sets.get(0).entries.get(1).y, 0f);
	}
}
