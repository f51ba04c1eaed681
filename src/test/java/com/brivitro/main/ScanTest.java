/*
 * Drives the scan screen against the simulated Bluetooth adapter and LE scanner. advertise pushes
 * scan results into every callback the screen registered, and the row helpers read list rows back
 * by their address text. The tests cover filtering by device name, updating rows in place with
 * signal bars, stopping and restarting the scan, connecting, and the dialogs that must be accepted
 * before any scan starts. open stores the controller so the @After step can destroy the screen and
 * reset the database folder. waitFor gives the app's real timers and threads time to update the
 * list.
 */
package com.brivitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;

/** The scan screen lists "Flow HRV" sensors, asks for Bluetooth and location, links the product page. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * Each test sets the enabled state before calling open, because the screen checks it on start.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private ActivityController<MainActivity> controller;

	@BeforeClass
	public static void databaseFolder() {
		TestDevice.freshDatabaseFolder();
	}

	@After
	public void closeScreen() {
		// The controller is still null when a test fails before opening a screen.
		if (controller != null)
			controller.destroy();
		TestDevice.freshDatabaseFolder();
	}

	private MainActivity open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	/** The radio reports a device to every running scan. */
	static BluetoothDevice advertise(String address, String name, int rssi) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		// Results are delivered only to callbacks of scans currently registered, so a screen that
		// has stopped scanning receives nothing.
		for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
		return device;
	}

	private static View row(ListView list, String address) {
		// Only rows currently laid out as children are searched, matched by address rather than
		// position. Null means no visible row shows that address.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (address.equals(((TextView) row.findViewById(R.id.inflate_mainactivity_txt_MacAddress)).getText().toString()))
				return row;
		}
		return null;
	}

	private static String rssiText(View row) {
		return ((TextView) row.findViewById(R.id.inflate_mainactivity_txt_rssi)).getText().toString();
	}

	private static int bars(View row) {
		// Returns the resource id the icon drawable was created from, which the tests compare with
		// the mipmap ids.
		return shadowOf(((ImageView) row.findViewById(R.id.inflate_mainactivity_img_rssi)).getDrawable()).getCreatedFromResId();
	}

	/** The app's timers and threads are real; waits up to the given seconds for the screen to show it. */
	static void waitFor(int seconds, BooleanSupplier shown) throws InterruptedException {
		// Polls every 20 ms, running queued main-thread work each time. The final assertion fails,
		// with the timeout in its message, if the condition never held.
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!shown.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("not shown within " + seconds + " s", shown.getAsBoolean());
	}

	@Test
	public void listsFlowHrvSensorsUpdatesRowsInPlaceStopsStartsAndConnects() throws Exception {
		shadowOf(adapter).setEnabled(true);
		MainActivity screen = open();
		ListView list = screen.findViewById(R.id.settings_listview);
		TextView startStop = screen.findViewById(R.id.settings_txt_startstop);
		View progress = screen.findViewById(R.id.settings_progressbar);

		BluetoothDevice first = advertise("00:11:22:33:44:01", "Flow HRV", -65);
		advertise("00:11:22:33:44:02", "Flow HRV", -45);
		advertise("00:11:22:33:44:03", "Other strap", -50);
		// The third advertiser has a different name and must not be listed, so exactly two rows
		// are expected.
		waitFor(5, () -> list.getChildCount() == 2);
		View firstRow = row(list, "00:11:22:33:44:01");
		assertEquals("-65 dBm", rssiText(firstRow));
		// The icon follows signal strength: -65 dBm shows three bars, -45 shows five, and -88
		// later shows one.
		assertEquals(R.mipmap.ic_rssi_3_bar, bars(firstRow));
		assertEquals("-45 dBm", rssiText(row(list, "00:11:22:33:44:02")));
		assertEquals(R.mipmap.ic_rssi_5_bar, bars(row(list, "00:11:22:33:44:02")));
		assertEquals(View.GONE, screen.findViewById(R.id.mainactivity_txt_info_main).getVisibility());

		// A fresh result for a known address must update that row in place. The captured firstRow
		// view changes its text, and the adapter still holds two entries.
		advertise("00:11:22:33:44:01", "Flow HRV", -88);
		waitFor(5, () -> rssiText(firstRow).equals("-88 dBm"));
		assertEquals(R.mipmap.ic_rssi_1_bar, bars(firstRow));
		assertEquals(2, list.getAdapter().getCount());

		// The first click stops all scans and hides the progress bar. The second click starts
		// exactly one scan again.
		startStop.performClick();
		assertEquals("Start", startStop.getText().toString());
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
		startStop.performClick();
		assertEquals("Stop", startStop.getText().toString());
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());

		// Connect starts training with the advertised device as the "device" extra and finishes
		// the scan screen.
		firstRow.findViewById(R.id.inflate_mainactivity_btn_connect).performClick();
		Intent training = shadowOf(screen).getNextStartedActivity();
		assertEquals(TrainingActivity.class.getName(), training.getComponent().getClassName());
		assertEquals(first, training.getParcelableExtra("device"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void bluetoothOffAsksToTurnItOnThenScans() {
		// With the adapter off, the screen shows a dialog and starts no scan until the user
		// accepts and the enable request comes back OK.
		shadowOf(adapter).setEnabled(false);
		MainActivity screen = open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.turnonbt), shadowOf(dialog).getMessage().toString());
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// The adapter is enabled before the result is delivered, so the screen's check on result
		// 1001 finds Bluetooth on and starts one scan.
		assertEquals(1001, request.requestCode);
		shadowOf(adapter).setEnabled(true);
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
	}

	@Test
	public void locationOffAsksForLocationSettingsThenScans() {
		shadowOf(adapter).setEnabled(true);
		ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.Secure.putString(settings, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
		MainActivity screen = open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
		// Request 1002 is the location settings page. Allowing a provider before the result
		// arrives lets the screen's recheck pass, so it scans and closes the dialog.
		assertEquals(1002, request.requestCode);
		Settings.Secure.putString(settings, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void infoButtonOpensProductPageInTheUsersLanguage() {
		open().findViewById(R.id.mainactivity_txt_info2).performClick();
		Intent page = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.hrv-product.example", page.getDataString());

		// The new qualifiers only affect activities created afterwards, so the screen is destroyed
		// and opened again to get the localized page.
		RuntimeEnvironment.setQualifiers("pl");
		controller.destroy();
		open().findViewById(R.id.mainactivity_txt_info2).performClick();
		assertEquals("http://www.hrv-product.example/pl", shadowOf(controller.get()).getNextStartedActivity().getDataString());
	}
}
