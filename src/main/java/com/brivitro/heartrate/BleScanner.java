/*
 * Scans for Bluetooth LE devices and reports them to a ScanListener with averaged signal strength.
 * Before Lollipop the legacy LeScanCallback is used, and from Lollipop on a ScanCallback; each
 * adds every RSSI reading to a per-address entry in the devices map. A Timer thread runs
 * FlushTask, which averages each entry's readings and hands the entry to the listener, and both
 * sides lock the map. With a target address, only that device is reported and scanning stops at
 * its first report.
 */
package com.brivitro.heartrate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.brivitro.main.MainActivity;
import com.brivitro.main.TrainingActivity;
import com.brivitro.device.ScannedDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BleScanner {

	private ScanSettings scanSettings;
	public  boolean active = false;
	private BluetoothAdapter adapter;
	private BluetoothLeScanner leScanner;
	private ScanCallback scanCallback;
	private List<ScanFilter> filters = new ArrayList<ScanFilter>();
	public boolean scanning = false;
	public ScanListener listener;
	/**
	 * Keyed by the address as the platform reports it; each entry holds the latest RSSI, the
	 * running sum and the readings since the last flush.
	 */
	public HashMap<String, ScannedDevice> devices = new HashMap<String, ScannedDevice>();
	/**
	 * Empty means every device is reported; only the first constructor sets it.
	 */
	private String targetAddress = "";
	private Timer timer;
	private FlushTask flushTask;
	private Context context;

	
	/**
	 * The context must be a TrainingActivity, which is cast to become the listener; scanning
	 * starts at once, looking for deviceAddr.
	 */
	public BleScanner(Context context, String deviceAddr) {
		BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

		this.adapter = bm.getAdapter();
		this.targetAddress = deviceAddr;
		this.listener = (TrainingActivity) context;
	
		startScan(true);
	}

	/**
	 * Scans with no target, so the MainActivity listener receives every device found.
	 */
	@SuppressLint("NewApi")
	public BleScanner(MainActivity context) {
		BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

		this.adapter = bm.getAdapter();	
		this.context = context;
		this.listener = context;
		startScan(true);
	}

	/**
	 * Called by startScan before each Lollipop scan, so each scan gets a new callback object;
	 * below Lollipop scanCallback stays unset.
	 */
	private void setupScanCallback() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			this.scanCallback = new ScanCallback() {

				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public void onBatchScanResults(List<ScanResult> results) {

					for (ScanResult result : results) {
						//	Do Nothing
					}
				}

				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					
					BluetoothDevice bluetoothDevice = result.getDevice();
					// The map and the samples are shared with the flush task's thread, so both sides
					// hold the map's lock.
					if (bluetoothDevice != null) synchronized (devices) {
						ScannedDevice tmpDevice = null;
						
						// rssiSum holds the running RSSI sum and samples the count. Example:
						// readings -60 and -70 give sum -130 over 2 samples.
						if (devices!= null && devices.containsKey(bluetoothDevice.getAddress())) {
							tmpDevice = devices.get(bluetoothDevice.getAddress().trim());
							tmpDevice.setRssi(result.getRssi());
							tmpDevice.setRssiSum(tmpDevice.getRssiSum() + result.getRssi());
							tmpDevice.getSamples().add(result.getRssi());
							tmpDevice.setDevice(bluetoothDevice);
						} else {
							// The first reading for this address starts both the sum and the
							// sample list, so the first flush averages just that one value.
							tmpDevice = new ScannedDevice();
							tmpDevice.setName(bluetoothDevice.getName());
							tmpDevice.setDevice(bluetoothDevice);
							tmpDevice.setAddress(bluetoothDevice.getAddress().trim());
							tmpDevice.setRssi(result.getRssi());
							tmpDevice.setRssiSum(result.getRssi());
							ArrayList<Integer> samples = new ArrayList<Integer>();
							samples.add(result.getRssi());
							tmpDevice.setSamples(samples);
							devices.put(bluetoothDevice.getAddress(), tmpDevice);
						}
					}
				}
			};
		}
	}

	/**
	 * Used below Lollipop, with the same bookkeeping as onScanResult: update the entry for a known
	 * address, else create one from this reading.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		@Override
		public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi,
				byte[] scanRec) {
			
			if (null != bluetoothDevice) synchronized (devices) {
				ScannedDevice tmpDevice = null;
				if (devices!= null && devices.containsKey(bluetoothDevice.getAddress().trim())) {
					tmpDevice = devices.get(bluetoothDevice.getAddress());
					tmpDevice.setRssi(rssi);
					tmpDevice.setRssiSum(tmpDevice.getRssiSum() + rssi);
					tmpDevice.getSamples().add(rssi);
					tmpDevice.setDevice(bluetoothDevice);
				} else {
					tmpDevice = new ScannedDevice();
					tmpDevice.setName(bluetoothDevice.getName());
					tmpDevice.setDevice(bluetoothDevice);
					tmpDevice.setAddress(bluetoothDevice.getAddress().trim());
					tmpDevice.setRssi(rssi);
					tmpDevice.setRssiSum(rssi);
					ArrayList<Integer> samples = new ArrayList<Integer>();
					samples.add(rssi);
					tmpDevice.setSamples(samples);
					devices.put(bluetoothDevice.getAddress(), tmpDevice);
				}
			}
		}
	};
	
	/**
	 * Cancels the flush timer only when both the timer and its task exist; repeat calls have no
	 * further effect.
	 */
	public void stopTasks() {
		if (timer != null && flushTask != null) {
			timer.cancel();
			flushTask.cancel();
		}
	}

	@SuppressLint("NewApi")
	public void startScan(boolean reset) {
		// Starting a scan drops all earlier entries, so averages never mix readings from a
		// previous scan.
		if (devices != null && devices.size() > 0) {
			devices.clear();
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (adapter != null) {
				adapter.startLeScan(this.leScanCallback);
			}
		} else {
			ScanSettings.Builder builder = new ScanSettings.Builder();	
			builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);	
			scanSettings = builder.build();
			leScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
			setupScanCallback();
			if (leScanner != null) {
				leScanner.startScan(this.filters, this.scanSettings, this.scanCallback);
			}
		}
		// Cancels any earlier timer before making a new one, so repeated starts leave a single
		// flush task running: first after 200 ms, then every 1500 ms.
		stopTasks();
		timer = new Timer();
		flushTask = new FlushTask();
		timer.schedule(flushTask, 200, 1500);
		scanning = true;
	}

	/**
	 * Uses the same API-level split as startScan, then cancels the flush timer; exceptions are
	 * swallowed.
	 */
	public void stopScan() {
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (this.adapter != null) {
					adapter.stopLeScan(this.leScanCallback);
				}
			} else {
				if (this.leScanner != null) {
					leScanner.stopScan(this.scanCallback);
				}
			}
			this.stopTasks();
			scanning = false;
		} catch (Exception e) {
		}
	}
	
	/**
	 * Averages the collected samples of each device and reports the devices to the listener.
	 */
	class FlushTask extends TimerTask {
		@Override
		public void run() {
			
			// Held for the whole pass so scan callbacks cannot add readings while samples are
			// averaged and cleared.
			if (devices != null && devices.size() > 0) synchronized (devices) {
				try {
					ArrayList<Integer> samples = null;
			        for (Map.Entry<String, ScannedDevice> entry : devices.entrySet()) {
			        	ScannedDevice tmpDevice = entry.getValue();
			        	if (tmpDevice != null) {
			        		samples = tmpDevice.getSamples();
			        		// Entries with no new readings since the last flush are skipped and
			        		// not reported.
			        		if (samples != null && samples.size() > 0) {
					        	// Integer average of the readings since the last flush: a sum of
					        	// -130 over 2 samples gives -65. The sum and list are then reset
					        	// so the next window starts empty.
					        	tmpDevice.setRssi(tmpDevice.getRssiSum() / samples.size());
					        	tmpDevice.setRssiSum(0);
					        	tmpDevice.getSamples().clear();
					        	if (listener != null) {
					        		// Target mode: the address match ignores case, and other
					        		// devices are averaged but never reported.
					        		if (targetAddress != null && !targetAddress.equalsIgnoreCase("")) {
					        			if (tmpDevice != null && targetAddress.equalsIgnoreCase(tmpDevice.getDevice().getAddress())) {
					        				// Scanning and the timer stop before the callback, so
					        				// the target is reported once.
					        				stopTasks();
					        				stopScan();
				        					listener.onDeviceScanned(tmpDevice);
					        			}
					        		} else {
					        			// Without a target, each device with new readings is
					        			// reported on every flush.
					        			listener.onDeviceScanned(tmpDevice);
					        		}
					        	}
			        		}
			        	}
			        }
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};
}
