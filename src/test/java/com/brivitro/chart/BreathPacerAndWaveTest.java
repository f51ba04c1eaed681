/*
 * Drives TrainingActivity under Robolectric. start builds the activity, connect simulates a strap
 * through the Bluetooth shadows, and heart broadcasts RR values at a rate of 60 in the layout
 * HeartRateConnection sends. Each test shows a fragment with show, then checks its views, the
 * latest AlertDialog and the history stored for MAC. Main-looper work runs only when idle advances
 * the shadow clock, so every step that posts work is followed by an idle call. The pacer's timer
 * and the wave's clock run in real time, hence await and Thread.sleep.
 */
package com.brivitro.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitro.device.HistoryRecord;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.heartrate.HeartRateConnection;
import com.brivitro.main.FLOWHRV;
import com.brivitro.main.R;
import com.brivitro.main.TestDevice;
import com.brivitro.main.TrainingActivity;
import com.brivitro.waterwave.WaterWaveProgress;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Training views 2 (breath pacer) and 3 (wave), fed and switched as TrainingActivity does. The
 * wave times its goal with System.currentTimeMillis, which runs in real time here.
 */
@RunWith(RobolectricTestRunner.class)
public class BreathPacerAndWaveTest {
	private static final String MAC = "00:11:22:33:44:55";
	private ActivityController<TrainingActivity> controller;
	private TrainingActivity activity;

	@BeforeClass
	public static void folder() {
		TestDevice.freshDatabaseFolder();
	}

	@After
	public void tearDown() {
		// Ends the activity's lifecycle and clears the connection, so the next test starts
		// unconnected. It also removes the database, so history() sees only the records of the
		// next test.
		controller.pause().stop().destroy();
		AppHelper.setConnection(null);
		TestDevice.freshDatabaseFolder();
	}

	private static SharedPreferences prefs() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	private static void idle(int seconds) {
		// Runs the main-looper tasks due within the given seconds of the shadow clock; idle(0)
		// runs only the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Waits in real time for the pacer's java.util.Timer, running what it posts. */
	private static void await(BooleanSupplier done, int seconds) throws InterruptedException {
		// Polls every 50 ms for up to seconds × 20 tries, running posted tasks each time. If done
		// is still false at the end, the final assert fails the test.
		for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	private void start(boolean connected) {
		controller = Robolectric.buildActivity(TrainingActivity.class).setup();
		activity = controller.get();
		if (connected)
			connect();
	}

	/** The strap connects and offers the heart-rate service, so the connection becomes AppHelper's listener. */
	private void connect() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(device).setName("Flow HRV");
		HeartRateConnection connection = new HeartRateConnection(activity);
		connection.connect(device);
		// 0000180d is the Bluetooth heart-rate service. It is queued on the shadow before
		// notifyConnection, so discovery can find it.
		shadowOf(connection.getGatt()).addDiscoverableService(new BluetoothGattService(
				UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
		shadowOf(connection.getGatt()).notifyConnection(MAC);
		idle(0);
	}

	private void broadcast(String action) {
		activity.sendBroadcast(new Intent(action));
		idle(0);
	}

	private void heart(int... rr) {
		// The count comes first, then the values: heart(800, 880) sends {2, 800, 880}, the layout
		// that BleRulesTest checks for HeartRateConnection.
		int[] data = new int[rr.length + 1];
		data[0] = rr.length;
		System.arraycopy(rr, 0, data, 1, rr.length);
		activity.sendBroadcast(new Intent("com.brivitro.common.ACTION_HEART_DATA").putExtra("heartrate", 60.0).putExtra("hrmdata", data));
		idle(0);
	}

	private <F extends Fragment> F show(F fragment, String tag, int index) {
		// show also sets fragmentIndex, so the index matches the fragment on screen; the button
		// tests check that it moves on from there.
		activity.switchFragment(fragment, tag, false, true);
		activity.fragmentIndex = index;
		idle(0);
		return fragment;
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	private static void fill(WaveFragment wave) {
		// The first reading adds nothing, and each of the next 43 readings with score 1 adds 1 /
		// 0.43. The 44th reading therefore reaches 43 / 0.43 = 100 and completes the goal; idle(3)
		// then lets the completion dialog appear.
		for (int i = 0; i < 44; i++)
			wave.updateReading(800, 60, 1, Color.BLUE, 5000);
		idle(3);
	}

	private static List<HistoryRecord> history() {
		return ((FLOWHRV) RuntimeEnvironment.getApplication()).getDatabase().getHistoryByMac(MAC);
	}

	@Test
	public void breathPacerSessionEndsInDoneDialogThatSavesAndNextOpensWave() throws Exception {
		// One minute with the audio guide off gives 1 × 4.3 = 4.3 breaths, shown as 4 after three
		// steps down.
		prefs().edit().putInt("heartrateTime", 1).putBoolean("audioGuide", false).commit();
		start(true);
		BreathPacerFragment pacer = show(new BreathPacerFragment(), "fragBreathPacer", 2);
		for (int i = 0; i < 3; i++)
			pacer.getView().findViewById(R.id.breathpacer_img_arrowdown).performClick();
		assertEquals("Speed: 4.3", text(pacer, R.id.breathpacer_txt_count));
		assertEquals(4.3f, prefs().getFloat("breathValue", 0), 1e-4);
		assertEquals("4", text(pacer, R.id.breathpacer_txt_breaths));
		// Sends a rate of 60, which is the average the saved history shows at the end.
		heart(800, 880, 800);

		await(() -> text(pacer, R.id.breathpacer_txt_breaths).equals("3"), 12);
		assertEquals("Breathe out through your mouth", text(pacer, R.id.breathpacer_txt_help));
		// The one-minute session runs in real time, so up to 80 s are allowed for the done dialog
		// to appear.
		await(() -> dialog() != null && dialog().isShowing(), 80);
		assertEquals("Well done! Breathing session finished.", message());
		assertEquals("0", text(pacer, R.id.breathpacer_txt_breaths));
		assertEquals(60, history().get(0).getAverage());

		// The positive button opens the wave, found by its tag fragCircleGraph, at index 3.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragCircleGraph").isVisible());
		assertEquals(3, activity.fragmentIndex);
	}

	@Test
	public void breathCountIsMinutesTimesRateWithThreeMinutesUnderAudioGuideAndRateHeldIn4To8() {
		start(false);
		BreathPacerFragment pacer = show(new BreathPacerFragment(), "fragBreathPacer", 2);
		// With the audio guide at its default of on, the session counts as three minutes, and 17
		// is the breath count for three minutes at the default rate. Five steps up stop at the 8.0
		// cap, giving 3 × 8 = 24.
		assertEquals("17", text(pacer, R.id.breathpacer_txt_breaths));
		for (int i = 0; i < 5; i++)
			pacer.getView().findViewById(R.id.breathpacer_img_arrowup).performClick();
		assertEquals("Speed: 8.0", text(pacer, R.id.breathpacer_txt_count));
		assertEquals("24", text(pacer, R.id.breathpacer_txt_breaths));

		prefs().edit().putBoolean("audioGuide", false).commit();
		// A new fragment reads the saved 8.0 back. With the audio guide off, the default 2 minutes
		// apply, giving 2 × 8 = 16. Nine steps down stop at the 4.0 floor.
		BreathPacerFragment again = show(new BreathPacerFragment(), "fragBreathPacer", 2);
		assertEquals("Speed: 8.0", text(again, R.id.breathpacer_txt_count));
		assertEquals("16", text(again, R.id.breathpacer_txt_breaths));
		for (int i = 0; i < 9; i++)
			again.getView().findViewById(R.id.breathpacer_img_arrowdown).performClick();
		assertEquals("Speed: 4.0", text(again, R.id.breathpacer_txt_count));
		assertEquals(4f, prefs().getFloat("breathValue", 0), 0);
	}

	@Test
	public void breathPacerTicksOnlyWhileConnected() throws Exception {
		start(false);
		BreathPacerFragment pacer = show(new BreathPacerFragment(), "fragBreathPacer", 2);
		ProgressBar bar = pacer.getView().findViewById(R.id.training_activity_rel_center_circle_breathpacer_progress);
		Thread.sleep(300);
		assertEquals(0, bar.getProgress());

		connect();
		assertEquals("Breathe in through your nose", text(pacer, R.id.breathpacer_txt_help));
		await(() -> bar.getProgress() > 0, 5);

		broadcast("com.brivitro.common.ACTION_SERVICE_DISCOVERY");
		// Service discovery clears the help text to a single space and freezes the bar. The bar's
		// value is sampled after 100 ms and must be the same 300 ms later.
		assertEquals(" ", text(pacer, R.id.breathpacer_txt_help));
		Thread.sleep(100);
		int stopped = bar.getProgress();
		Thread.sleep(300);
		assertEquals(stopped, bar.getProgress());
	}

	@Test
	public void heartDataFillsWaveToCompletionDialogWithTimeThatSavesAndNextOpensCandle() {
		start(true);
		WaveFragment wave = show(new WaveFragment(), "fragCircleGraph", 3);
		WaterWaveProgress water = wave.getView().findViewById(R.id.waterWaveProgress1);
		heart(800, 880, 800, 880, 800, 880, 800, 880, 800);
		// A broadcast of 9 values counts as 8 readings after the first: 8 / 0.43 ≈ 18.6 percent.
		assertEquals(8 / 0.43, water.getProgress(), 1e-3);
		for (int i = 0; i < 8; i++)
			heart(800, 880, 800, 880, 800, 880, 800, 880, 800);
		// Nine broadcasts give 80 readings, well past the 43 needed, and a completed wave holds
		// 120. The dialog appears only after idle(3).
		assertEquals(120f, water.getProgress(), 0);
		assertNull(dialog());

		idle(3);
		assertTrue(message(), message().matches("Goal completed in 0:0\\d"));
		assertEquals(60, history().get(0).getAverage());

		// Called before the click, because the positive button adds the candle fragment.
		TestDevice.gdxNativesLoaded();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragCandle").isAdded());
		assertEquals(4, activity.fragmentIndex);
	}

	@Test
	public void waveAddsStreakOver043PerReadingAfterTheFirstAndIgnoresReadingsOnceComplete() {
		start(true);
		WaveFragment wave = show(new WaveFragment(), "fragCircleGraph", 3);
		WaterWaveProgress water = wave.getView().findViewById(R.id.waterWaveProgress1);
		wave.updateReading(800, 60, 1, Color.BLUE, 5000);
		// The first reading only starts the streak. The second reading (score 1) and the third
		// (score 0) together add one step of 1 / 0.43, and 41 more readings bring the total to 42
		// / 0.43.
		assertEquals(0f, water.getProgress(), 0);
		wave.updateReading(800, 60, 1, Color.BLUE, 5000);
		wave.updateReading(800, 60, 0, Color.BLUE, 5000);
		assertEquals(1 / 0.43, water.getProgress(), 1e-4);
		for (int i = 0; i < 41; i++)
			wave.updateReading(800, 60, 1, Color.BLUE, 5000);
		assertEquals(42 / 0.43, water.getProgress(), 1e-3);

		// The 44th reading completes the goal: progress jumps to 120 and the status shows 500.
		// Later readings change neither value.
		wave.updateReading(800, 60, 1, Color.BLUE, 5000);
		assertEquals(120f, water.getProgress(), 0);
		assertEquals("500", text(wave, R.id.fragcirclegraph_txt_pink_animation_status));
		wave.updateReading(800, 60, 1, Color.BLUE, 9990);
		assertEquals(120f, water.getProgress(), 0);
		assertEquals("500", text(wave, R.id.fragcirclegraph_txt_pink_animation_status));
	}

	@Test
	public void waveTimeRunsFromFirstConnectAndRepeatRestartsIt() throws Exception {
		start(true);
		WaveFragment wave = show(new WaveFragment(), "fragCircleGraph", 3);
		TextView status = wave.getView().findViewById(R.id.fragcirclegraph_txt_pink_animation_status);
		assertEquals("Scanning...", status.getText().toString());
		assertEquals(1f, status.getAlpha(), 0);
		// Ten seconds of real time pass before the status broadcasts. Service discovery hides the
		// status text, and the connected broadcast shows it again.
		Thread.sleep(10_000);
		broadcast("com.brivitro.common.ACTION_SERVICE_DISCOVERY");
		assertEquals(0f, status.getAlpha(), 0);
		broadcast("com.brivitro.common_ACTION_DEVICE_CONNECTED");
		assertEquals(1f, status.getAlpha(), 0);
		fill(wave);
		// The time is counted from the first connect, so it includes the 10 s wait.
		assertTrue(message(), message().matches("Goal completed in 0:1\\d"));

		// The negative button restarts the goal: progress goes back to 0 and the clock starts
		// again, so the second fill takes under 10 s.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		WaterWaveProgress water = wave.getView().findViewById(R.id.waterWaveProgress1);
		assertEquals(0f, water.getProgress(), 0);
		fill(wave);
		assertTrue(message(), message().matches("Goal completed in 0:0\\d"));
	}
}
