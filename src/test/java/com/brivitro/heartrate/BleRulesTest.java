/*
 * Checks the scanner and the connection without a real radio. BleScanner's timer is stopped, so
 * each test ends an interval by calling FlushTask.run itself. HeartRateConnection's callback is
 * fed notifications built byte by byte. scanner() stores each report's RSSI in reported and counts
 * the reports in reports. advertise delivers a scan result to every callback registered with the
 * shadow LE scanner.
 */
package com.brivitro.heartrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;

import com.brivitro.main.TestDevice;
import com.brivitro.main.TrainingActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under scan and connect: BleScanner's RSSI averages and target, HeartRateConnection's RR values. */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final Map<String, Integer> reported = new HashMap<>();
	private int reports;

	@BeforeClass
	public static void databaseFolder() {
		TestDevice.freshDatabaseFolder();
	}

	@After
	public void removeDatabase() {
		TestDevice.freshDatabaseFolder();
	}

	/** A scanner whose timer is stopped, so each test runs its 1.5 s flushes itself. */
	private BleScanner scanner(String target) {
		shadowOf(adapter).setEnabled(true);
		BleScanner scanner = new BleScanner(Robolectric.buildActivity(TrainingActivity.class).get(), target);
		scanner.stopTasks();
		scanner.listener = device -> {
			reports++;
			reported.put(device.getAddress(), device.getRssi());
		};
		return scanner;
	}

	private void advertise(String address, int rssi) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
	}

	@Test
	public void reportsEachIntervalsAverageRssiAndOnlyDevicesHeardInIt() {
		BleScanner scanner = scanner("");
		advertise("00:11:22:33:44:01", -60);
		advertise("00:11:22:33:44:01", -71);
		advertise("00:11:22:33:44:02", -80);
		scanner.new FlushTask().run();
		// -60 and -71 average to -65.5, which is reported as -65, so the average is truncated
		// toward zero.
		assertEquals(Integer.valueOf(-65), reported.get("00:11:22:33:44:01"));
		assertEquals(Integer.valueOf(-80), reported.get("00:11:22:33:44:02"));

		reported.clear();
		advertise("00:11:22:33:44:01", -50);
		scanner.new FlushTask().run();
		// The second interval reports only 01, with only its new sample; 02 was not heard in this
		// interval, so it is left out.
		assertEquals(Map.of("00:11:22:33:44:01", -50), reported);
		scanner.stopScan();
	}

	@Test
	public void targetAddressIsReportedOnceAndStopsTheScan() {
		BleScanner scanner = scanner("00:11:22:33:44:02");
		advertise("00:11:22:33:44:01", -60);
		advertise("00:11:22:33:44:02", -70);
		scanner.new FlushTask().run();
		// 01 is heard but not reported once a target is set. The target is reported a single time,
		// and no scan stays active afterwards.
		assertEquals(Map.of("00:11:22:33:44:02", -70), reported);
		assertEquals(1, reports);
		assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
	}

	/** The app's connection gets a 2A37 notification; returns the broadcast's RR slots (count first), or null. */
	private static int[] notify(String uuid, byte[] value) {
		// The callback is called directly with a null gatt, so no connection has to be made first.
		HeartRateConnection connection = new HeartRateConnection(RuntimeEnvironment.getApplication());
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		characteristic.setValue(value);
		connection.gattCallback.onCharacteristicChanged(null, characteristic, value);
		// Each test calls notify once, so the last broadcast, if there is one, was caused by this
		// notification.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		if (sent.isEmpty())
			return null;
		Intent data = sent.get(sent.size() - 1);
		assertEquals("com.brivitro.common.ACTION_HEART_DATA", data.getAction());
		// value[1] is the low byte of the rate. Both the 8-bit and the 16-bit examples use a rate
		// of 72, so the check holds for both.
		assertEquals(value[1], data.getDoubleExtra("heartrate", 0), 0);
		return data.getIntArrayExtra("hrmdata");
	}

	private static byte[] measurement(int heartRate, int extraBytes, int... rr) {
		byte[] value = new byte[2 + rr.length * 2 + extraBytes];
		// Flags 0x10 mark RR values as present with an 8-bit rate. Each RR value is written low
		// byte first.
		value[0] = 0x10;
		value[1] = (byte) heartRate;
		for (int i = 0; i < rr.length; i++) {
			value[2 + 2 * i] = (byte) rr[i];
			value[3 + 2 * i] = (byte) (rr[i] >> 8);
		}
		return value;
	}

	@Test
	public void heartRateMeasurementGivesRateAndRrCountThenValues() {
		// The odd extra byte after the RR values is ignored, so three values are reported. 65535,
		// the largest 16-bit value, comes through unchanged.
		int[] slots = notify("00002a37-0000-1000-8000-00805f9b34fb", measurement(72, 1, 800, 1210, 65535));
		assertArrayEquals(new int[] {3, 800, 1210, 65535}, Arrays.copyOf(slots, 4));
	}

	@Test
	public void flagsByteChoosesTheRateFormat() {
		// Flags 0x11 add the 16-bit rate bit, so the rate takes bytes 1 and 2 (72, 0). The RR
		// value then starts at byte 3: 0x20 + 0x03 × 256 = 800.
		byte[] sixteenBitRate = {0x11, 72, 0, 0x20, 0x03};
		assertArrayEquals(new int[] {1, 800}, Arrays.copyOf(notify("00002a37-0000-1000-8000-00805f9b34fb", sixteenBitRate), 2));
	}

	@Test
	public void rrValuesAreCappedAt49() {
		int[] rr = new int[60];
		for (int i = 0; i < rr.length; i++)
			rr[i] = 700 + i;
		int[] slots = notify("00002a37-0000-1000-8000-00805f9b34fb", measurement(60, 0, rr));
		// 60 values are sent, but the broadcast holds only the count and 49 values. Slot 49 holds
		// the 49th value, 700 + 48 = 748.
		assertEquals(50, slots.length);
		assertEquals(49, slots[0]);
		assertEquals(748, slots[49]);
	}

	@Test
	public void otherCharacteristicsSendNoHeartData() {
		// 2A19 is not the 2A37 measurement characteristic, so nothing is broadcast and notify
		// returns null.
		assertNull(notify("00002a19-0000-1000-8000-00805f9b34fb", measurement(72, 0, 800)));
	}
}
