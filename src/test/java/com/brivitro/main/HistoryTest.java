/*
 * Saves training sessions through TrainingActivity.saveSessionStats and checks how HistoryActivity
 * shows them: one row per session, a bar chart and a CSV export, along with the DatabaseHelper
 * queries behind them. A session is saved only while AppHelper holds a connection, so connectStrap
 * makes one, with the heart-rate service discovered, before the beats are sent. Beats arrive as
 * the same broadcast the training screen receives. AppHelper.connection is cleared around each
 * test and the database folder renewed after it.
 */
package com.brivitro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.database.DatabaseHelper;
import com.brivitro.device.HistoryRecord;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.heartrate.HeartRateConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** Sessions saved by saveSessionStats, read back as the history list, bar chart and CSV export. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private static final String MAC = "00:11:22:AA:BB:CC";
	private TrainingActivity training;

	@BeforeClass
	public static void device() {
		TestDevice.freshDatabaseFolder();
	}

	@Before
	public void start() {
		AppHelper.connection = null;
		training = Robolectric.buildActivity(TrainingActivity.class).setup().get();
	}

	@After
	public void clean() {
		AppHelper.connection = null;
		TestDevice.freshDatabaseFolder();
	}

	/** The strap answers with the heart-rate service, as HeartRateConnection expects. */
	private void connectStrap(String name) {
		BluetoothDevice strap = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		shadowOf(strap).setName(name);
		HeartRateConnection link = new HeartRateConnection(training);
		link.connect(strap);
		// The service is added after connect, once the GATT exists, and discovery is then run on
		// it.
		shadowOf(link.getGatt()).addDiscoverableService(new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
		link.getGatt().discoverServices();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void beat(double heartRate, int rr) {
		Intent data = new Intent("com.brivitro.common.ACTION_HEART_DATA");
		data.putExtra("heartrate", heartRate);
		data.putExtra("hrmdata", new int[] {1, rr});
		training.sendBroadcast(data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String rowText(View row) {
		StringBuilder texts = new StringBuilder();
		// Joins each child's text with a trailing '|', so a whole row reads as one string.
		for (int n = 0; n < ((ViewGroup) row).getChildCount(); n++)
			texts.append(((TextView) ((ViewGroup) row).getChildAt(n)).getText()).append('|');
		return texts.toString();
	}

	@Test
	public void savedSessionsShowAsRowsAndBarsAndExportToCsv() throws Exception {
		connectStrap("Flow HRV");
		beat(60, 800);
		beat(75, 1000);
		beat(66, 800);
		training.saveSessionStats();
		// Clears the first session's samples so the second holds only its own beats.
		training.clearSamples();
		beat(80, 1000);
		beat(90, 800);
		training.saveSessionStats();

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.historyscreen_lsthistory);
		assertEquals(2, list.getAdapter().getCount());
		String row = rowText(list.getAdapter().getView(0, null, list));
		// Beats of 60, 75 and 66 give average 67, maximum 75 and minimum 60, then the time, 272
		// points and 90 per beat (272 / 3 rounded down).
		assertTrue(row, row.matches("67\\|75\\|60\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|272\\|90\\|"));
		// The second session's 836 points over two beats average 418 per beat.
		assertTrue(rowText(list.getAdapter().getView(1, null, list)).endsWith("|836|418|"));
		ViewGroup chartBox = history.findViewById(R.id.historyscreen_lnrbarchart);
		assertEquals(1, chartBox.getChildCount());
		View bars = chartBox.getChildAt(0);
		// A height of 418 equals the largest per-beat value, so bars scale one to one: the first
		// bar's top is 418 - 90 = 328 and the second's is 0.
		bars.layout(0, 0, 200, 418);
		Canvas canvas = new Canvas();
		bars.draw(canvas);
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
		assertEquals(2, drawn.getRectPaintHistoryCount());
		assertEquals(328f, drawn.getDrawnRect(0).top, 0.01f);
		assertEquals(0f, drawn.getDrawnRect(1).top, 0.01f);
		assertEquals(Color.WHITE, drawn.getDrawnRect(1).paint.getColor());

		history.findViewById(R.id.historyscreen_txtexport).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The dialog's message gives the file path after its first line.
		File csv = new File(message.substring(message.indexOf('\n') + 1));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "HeartRate"), csv.getParentFile());
		String first = ((HistoryRecord) list.getAdapter().getItem(0)).getTime(), second = ((HistoryRecord) list.getAdapter().getItem(1)).getTime();
		// The CSV holds a header, then one line per session with its average, maximum, minimum and
		// time.
		assertEquals("BPM AVG,Max,Min,Time\n67,75,60," + first + "\n85,90,80," + second + "\n", new String(Files.readAllBytes(csv.toPath())));
	}

	@Test
	public void aSessionIsSavedOnlyWithAConnectedStrapAndANamelessOneAsNA() {
		beat(70, 800);
		beat(70, 1000);
		training.saveSessionStats();
		// Without a connection, nothing is saved.
		assertEquals(0, DatabaseHelper.database.query("HistoryTable", null, null, null, null, null, null).getCount());

		// A strap with no name is saved under "N/A".
		connectStrap(null);
		beat(70, 800);
		training.saveSessionStats();
		Cursor saved = DatabaseHelper.database.query("HistoryTable", new String[] {"deviceName"}, null, null, null, null, null);
		assertEquals(1, saved.getCount());
		saved.moveToFirst();
		assertEquals("N/A", saved.getString(0));
	}

	@Test
	public void recordsComeBackInTheirSlotsForTheirOwnSensorOnly() {
		DatabaseHelper store = ((FLOWHRV) training.getApplication()).getDatabase();
		// The arguments are mac, name, average, minimum, maximum, points and points per beat, as
		// the read-back below shows.
		store.insertRecord(MAC, "Flow HRV", 70, 55, 95, 1200, 300);
		store.insertRecord("66:55:44:33:22:11", "Other", 80, 60, 99, 10, 5);
		ArrayList<HistoryRecord> mine = store.getHistoryByMac(MAC);
		assertEquals(1, mine.size());
		HistoryRecord record = mine.get(0);
		assertEquals("70 95 55 1200 300", record.getAverage() + " " + record.getMaximum() + " " + record.getMinimum() + " " + record.getPoints() + " " + record.getPointsAvg());
		// A MAC with no records gives null, not an empty list.
		assertNull(store.getHistoryByMac("01:02:03:04:05:06"));
	}

	@Test
	public void withoutSessionsThereIsNoChartNoRowAndNothingToExport() {
		// A saved sensor that has no sessions.
		AppHelper.saveSetting(training, training.getString(R.string.strmac), MAC);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals(0, ((ViewGroup) history.findViewById(R.id.historyscreen_lnrbarchart)).getChildCount());
		assertNull(((ListView) history.findViewById(R.id.historyscreen_lsthistory)).getAdapter());
		history.findViewById(R.id.historyscreen_txtexport).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Export creates no HeartRate folder when there is nothing to write.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "HeartRate").exists());
	}
}
