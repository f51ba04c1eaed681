/*
 * Opens the training screen against Robolectric's Bluetooth shadows and checks what it shows while
 * it connects to a sensor. The sensor is either the one passed in the intent as "device" or the
 * one saved in the settings. open starts the screen and passes its start-up delay, and accept
 * plays the sensor's side by answering the app's GATT connection with the given services. The
 * tests then step the main looper to see each status, saved setting, chart entry, toast and
 * dialog, using waitFor and advertise from ScanTest. After each test the screen is destroyed, the
 * connection cleared and the database folder renewed.
 */
package com.brivitro.main;

import static com.brivitro.main.ScanTest.advertise;
import static com.brivitro.main.ScanTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.a.a.a.c.e;
import com.a.a.a.e.i;
import com.brivitro.heartrate.AppHelper;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The training screen connects to the chosen or the saved sensor and shows what happens. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	/**
	 * The sensor's address; once the connection succeeds the tests expect it saved as the app's
	 * sensor.
	 */
	private static final String STRAP = "00:11:22:33:44:01";
	/**
	 * Robolectric's default adapter, which open enables before the screen starts.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private ActivityController<TrainingActivity> controller;
	private TrainingActivity screen;

	@BeforeClass
	public static void databaseFolder() {
		TestDevice.freshDatabaseFolder();
	}

	@After
	public void closeScreen() {
		controller.destroy();
		AppHelper.setConnection(null);
		TestDevice.freshDatabaseFolder();
	}

	/** Opens the training screen and lets its one-second start-up delay pass. */
	private void open(Intent intent) {
		shadowOf(adapter).setEnabled(true);
		controller = Robolectric.buildActivity(TrainingActivity.class, intent).setup();
		screen = controller.get();
		// Runs the looper tasks due within that second, so the screen has begun connecting or
		// scanning when open returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static BluetoothGattService service(String uuid16) {
		// Puts a 16-bit id into the Bluetooth base UUID, so "180d" becomes
		// 0000180d-0000-1000-8000-00805f9b34fb.
		return new BluetoothGattService(UUID.fromString("0000" + uuid16 + "-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	}

	/** The sensor accepts the connection the app opens and offers the given services. */
	private BluetoothGatt accept(BluetoothDevice device, BluetoothGattService... services) throws InterruptedException {
		// The app opens its GATT on its own schedule, so this polls until the shadow device holds
		// one.
		waitFor(5, () -> !shadowOf(device).getBluetoothGatts().isEmpty());
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		for (BluetoothGattService service : services)
			shadowOf(gatt).addDiscoverableService(service);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		return gatt;
	}

	@Test
	public void connectsSavesSensorShowsStatesDrawsReadingsAndOffersReconnect() throws Exception {
		BluetoothDevice strap = adapter.getRemoteDevice(STRAP);
		shadowOf(strap).setName("Flow HRV");
		open(new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class).putExtra("device", strap));
		assertEquals(screen.getString(R.string.device) + "Flow HRV", text(R.id.fraglinegraph_txt_device));
		waitFor(5, () -> text(R.id.fraglinegraph_txt_status).equals(screen.getString(R.string.strconnecting)));

		BluetoothGattService heartRate = service("180d");
		BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		// A second descriptor on the measurement, used to check that notifications are enabled on
		// each descriptor and not only on the first.
		BluetoothGattDescriptor second = new BluetoothGattDescriptor(UUID.fromString("00002903-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
		measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
		measurement.addDescriptor(second);
		heartRate.addCharacteristic(measurement);
		BluetoothGatt gatt = accept(strap, service("180f"), heartRate);
		// A single task moves the status to service discovery, which the next assert sees before
		// the remaining tasks run.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(screen.getString(R.string.strdiscoverservice), text(R.id.fraglinegraph_txt_status));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.strconnected), text(R.id.fraglinegraph_txt_status));
		// The last write the GATT saw is the notification-enable value.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		assertArrayEquals("each descriptor is written in turn", BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, second.getValue());
		assertEquals(STRAP, AppHelper.loadSetting(screen, screen.getString(R.string.strmac)));
		assertEquals("Flow HRV", AppHelper.loadSetting(screen, screen.getString(R.string.strDeviceName)));

		// A flag byte, 72 bpm, then two intervals as low-then-high byte pairs: 0x20,0x03 is 800
		// and 0x34,0x03 is 820, the values the chart must show.
		byte[] reading = {0x10, 72, 0x20, 0x03, 0x34, 0x03};
		measurement.setValue(reading);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement, reading);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("72 bpm", text(R.id.fraglinegraph_txt_heartrate));
		// The small line chart is the first child of its container, and its first data set holds
		// one entry per interval.
		e chart = (e) ((android.view.ViewGroup) screen.findViewById(R.id.training_activity_lin_linechart_small)).getChildAt(0);
		List<i> drawn = chart.getData().sets.get(0).entries;
		assertEquals(2, drawn.size());
		assertEquals(800f, drawn.get(0).y, 0);
		assertEquals(820f, drawn.get(1).y, 0);

		// The sensor drops the link; the screen must show it as disconnected and offer to
		// reconnect.
		shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.strdisconnected), text(R.id.fraglinegraph_txt_status));
		assertEquals(screen.getString(R.string.reconnectinfo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sensorWithoutHeartRateServiceGivesToast() throws Exception {
		BluetoothDevice other = adapter.getRemoteDevice(STRAP);
		open(new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class).putExtra("device", other));
		// Only a service other than heart rate is offered.
		accept(other, service("180f"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.strnotheartratedevice), ShadowToast.getTextOfLatestToast());
		// A sensor without the heart-rate service is not stored as the app's sensor.
		assertEquals("", AppHelper.loadSetting(screen, screen.getString(R.string.strmac)));
	}

	private void saveSensor() {
		// The activity is only built, not set up, to serve as a context for writing the settings
		// before the screen under test opens.
		TrainingActivity settings = Robolectric.buildActivity(TrainingActivity.class).get();
		AppHelper.saveSetting(settings, settings.getString(R.string.strmac), STRAP);
		AppHelper.saveSetting(settings, settings.getString(R.string.strDeviceName), "Flow HRV");
	}

	@Test
	public void savedSensorIsFoundByScanAndConnected() throws Exception {
		saveSensor();
		// With no device in the intent, the screen falls back to the saved sensor and scans for
		// it.
		open(null);
		assertEquals(screen.getString(R.string.device) + "Flow HRV", text(R.id.fraglinegraph_txt_device));
		assertEquals(screen.getString(R.string.strsearching), text(R.id.fraglinegraph_txt_status));

		// A neighbour with the same name and a stronger signal, -50 against -70, must be passed
		// over, because only the saved address counts.
		BluetoothDevice neighbour = advertise("00:11:22:33:44:02", "Flow HRV", -50);
		BluetoothDevice strap = advertise(STRAP, "Flow HRV", -70);
		accept(strap, service("180d"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.strconnected), text(R.id.fraglinegraph_txt_status));
		assertTrue(shadowOf(neighbour).getBluetoothGatts().isEmpty());
		// The scan stops once the saved sensor is found.
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
	}

	@Test
	public void savedSensorMissingGivesRescanDialogAfter15Seconds() throws Exception {
		saveSensor();
		open(null);
		// The wait runs in real time, so the 15-second limit is measured on the wall clock; 14 s
		// leaves room for slack.
		long started = System.currentTimeMillis();
		waitFor(20, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(System.currentTimeMillis() - started >= 14000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.doyouwanttorescan), shadowOf(dialog).getMessage().toString());
		// By the time the dialog asks, the scan has already stopped.
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());

		// Declining the rescan leaves for MainActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
