/*
 * Lists nearby BLE devices and hands the chosen one to TrainingActivity. Scanning starts from
 * onCreate, or from onActivityResult after the Bluetooth or location settings screens return.
 * Results arrive through onDeviceScanned, where seenAddresses decides whether to add a new row or
 * refresh an existing one's signal strength. The scanning flag tracks the start/stop button, and
 * openTraining stops the scanner before leaving.
 */
package com.brivitro.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import com.brivitro.adapter.DeviceListAdapter;
import com.brivitro.device.DeviceItem;
import com.brivitro.device.ScannedDevice;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.heartrate.BleScanner;
import com.brivitro.heartrate.ScanListener;

/**
 * @description Scans for BLE devices once Bluetooth (and on API 23+ location)
 * 				is enabled and lists them. The scan can be stopped and restarted
 * 				with the start/stop button. openTraining starts TrainingActivity
 * 				with the chosen device.
 * */
public class MainActivity extends Activity implements View.OnClickListener, ScanListener {

	private ListView deviceList;
	private DeviceListAdapter deviceAdapter;
	private BluetoothAdapter bluetoothAdapter;
	private BleScanner scanner;

	private TextView startStopButton, infoButton;
	private ProgressBar progressBar;

	/**
	 * Addresses already shown, so each device gets exactly one row no matter how often it is
	 * reported.
	 */
	private ArrayList<String> seenAddresses = new ArrayList<String>();

	private boolean scanning = false;

	/**
	 * Creates a new BleScanner with this activity as listener and marks the scan as running, so
	 * the button's next press stops it.
	 */
	private void startScan() {
		progressBar.setVisibility(View.VISIBLE);
		scanner = new BleScanner(this);
		scanning = true;
	}

	private void bindViews() {
		deviceList = (ListView) findViewById(R.id.settings_listview);
		deviceAdapter = new DeviceListAdapter(this, deviceList);
		deviceList.setAdapter(deviceAdapter);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		startStopButton = (TextView) findViewById(R.id.settings_txt_startstop);
		startStopButton.setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.settings_progressbar);

		infoButton = (TextView) findViewById(R.id.mainactivity_txt_info2);
		infoButton.setOnClickListener(this);
	}

	/**
	 * The 1001 branch of onActivityResult calls this again, so the scan can start once Bluetooth
	 * has been turned on.
	 */
	public void checkBluetoothAndScan() {
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
			startScan();
		} else {
			AppHelper.showBluetoothDialog("Alert", getResources().getString(R.string.turnonbt), this);
		}
	}

	/**
	 * Stops scanning before launching, passes the BluetoothDevice as the parcelable extra
	 * "device", and finishes so Back does not return to this list.
	 */
	public void openTraining(BluetoothDevice d) {

		if (scanner != null)
			scanner.stopScan();

		Intent i = new Intent(this, TrainingActivity.class);
		i.putExtra("device", d);
		startActivity(i);

		finish();
	}

	@Override
	public void onDeviceScanned(final ScannedDevice d) {

		// The adapter changes views, so the update is posted to the UI thread; the address check
		// and add also run there, so seenAddresses is touched from one thread only.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (seenAddresses != null && seenAddresses.contains(d.getAddress())) {
					deviceAdapter.updateRssi(d);
				}
				else {
					seenAddresses.add(d.getAddress());
					deviceAdapter.addDevice(new DeviceItem(d));
				}
			}
		});
	}

	/**
	 * GONE removes the container from the layout so its space goes to the list, while the two
	 * texts only become invisible.
	 */
	public void hideInfoViews() {
		((TextView) findViewById(R.id.mainactivity_txt_info)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.mainactivity_txt_info2)).setVisibility(View.INVISIBLE);
		LinearLayout lnrInfo = (LinearLayout) findViewById(R.id.mainactivity_txt_info_main);
		lnrInfo.setBackground(null);
		lnrInfo.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1001: // Bluetooth enable request
			
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			checkBluetoothAndScan();

			break;
			
		case 1002: // location settings request

			// With GPS on, scanning starts only if AppHelper.isLocationEnabled also agrees, and
			// any visible alert is dismissed either way. With GPS off, the alert is replaced by a
			// fresh location dialog.
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (AppHelper.isLocationEnabled(MainActivity.this))
					checkBluetoothAndScan();

				/** if dialog is visible then disable the display **/
				if (AppHelper.alertDialog != null)
				{
					if (AppHelper.alertDialog.isShowing())
						AppHelper.alertDialog.dismiss();
				}

			}

			else {
				/** if dialog is visible then disable the display **/
				if (AppHelper.alertDialog != null)
				{
					if (AppHelper.alertDialog.isShowing())
						AppHelper.alertDialog.dismiss();
				}

				AppHelper.showLocationDialog(MainActivity.this);

			}

			break;
		}
	}

	@Override
	public void onClick(View v) {

		if (v == infoButton) {

			Uri uri = Uri.parse("http://www.hrv-product.example");

			if (getResources().getConfiguration().locale.getLanguage().equals("pl")) {
				uri = Uri.parse("http://www.hrv-product.example/pl");
			}
			startActivity(new Intent(Intent.ACTION_VIEW, uri));

		} else if (v == startStopButton) {
			// Stopping keeps the scanner object, so a later Start can resume it with
			// startScan(true).
			if (scanning) {
				if (scanner != null)
					scanner.stopScan();

				scanning = false;
				startStopButton.setText("Start");
				progressBar.setVisibility(View.GONE);
			} else {
				// If no scanner was ever created, for example because Bluetooth was off, Start
				// does nothing and the label stays unchanged.
				if (scanner != null) {
					scanner.startScan(true);
					scanning = true;
					startStopButton.setText("Stop");
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);
		bindViews();

		/** On API 23 and later, scan only when location is enabled **/
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.M)
		{
			// When location is off, no scan starts here; it waits for the location-settings result
			// handled in onActivityResult.
			if (AppHelper.isLocationEnabled(this))
				checkBluetoothAndScan();
		}
		else
			checkBluetoothAndScan();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (scanner != null)
			scanner.stopScan();
	}
}
