/*
 * Gathers static helpers shared by the app's screens. It holds one process-wide
 * HeartRateConnection and keeps string settings in a private SharedPreferences file named after
 * the app_name resource. It also shows dialogs that lead to the Bluetooth-enable request or to
 * location settings, builds the intent filter for connection broadcasts, and formats timestamps.
 * Methods that start activities cast the given Context to Activity, so they need an Activity
 * context.
 */
package com.brivitro.heartrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.brivitro.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppHelper {

	/**
	 * Static, so one connection is shared across all activities; it stays null until setConnection
	 * is called.
	 */
	public static HeartRateConnection connection;

	public static SimpleDateFormat dateFormat = new SimpleDateFormat(	"yyyy-MM-dd HH:mm:ss");

	public static HeartRateConnection getConnection() {
		return connection;
	}
	
	public static void showMessage(Context context, String msg) {
		new AlertDialog.Builder(context).setMessage(msg).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}).show();
	}

	/**
	 * Writes synchronously with commit; any exception is swallowed, so callers get no sign that
	 * the value was not stored.
	 */
	public static void saveSetting(Context context, String name, String value) {
		try {
			SharedPreferences settings =
				      context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(name, value);
			editor.commit();
		} catch (Exception ex) {
			
		}
	}

	public static void setConnection(HeartRateConnection connection) {
		AppHelper.connection = connection;
	}

	public static void showBluetoothDialog(String title, String message, final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				dialog.dismiss();
				// Asks the system to enable Bluetooth; the answer comes back to the calling
				// activity's onActivityResult with request code 1001.
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				((Activity)context).startActivityForResult(intent, 1001);
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.setTitle(title);
		builder.setMessage(message);

		builder.show();
	}

	public static boolean isLocationEnabled(Context context) {
		// An absent or empty provider list counts as location being off. In that case the location
		// dialog is shown as a side effect before false is returned.
		String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (locationProviders == null || locationProviders.equals(""))
		{
			AppHelper.showLocationDialog(context);
			return false;
		}
		return true;
	}
	
	/**
	 * Creates an intent filter for connection broadcasts.
	 * @return the filter with all connection actions
	 */
	public static IntentFilter createActionFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.brivitro.common.ACTION_DEVICE_CONNECTING");
		filter.addAction("com.brivitro.common.ACTION_SERVICE_DISCOVERY");
		filter.addAction("com.brivitro.common_ACTION_DEVICE_CONNECTED");
		filter.addAction("com.brivitro.common_ACTION_DEVICE_DISCONNECTED");
		filter.addAction("com.brivitro.common.ACTION_CONNECTION_FAIL");
		filter.addAction("com.brivitro.common.ACTION_HEART_DATA");
		filter.addAction("com.brivitro.common.ACTION_NO_HEART_SERVICE_FOUND");
		return filter;
	};
	
	/**
	 * Reads the same preferences file that saveSetting writes, returning an empty string for a
	 * name that was never saved.
	 */
	public static String loadSetting(Context context, String name) {
		SharedPreferences prefs = 
				context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		
		return prefs.getString(name, "");
	}
	
	/**
	 * Keeps the last location dialog so other code can reach it; each call replaces it.
	 */
	public static AlertDialog alertDialog;
	public static void showLocationDialog(final Context context) {
		alertDialog = new AlertDialog.Builder(context).setMessage("Android OS 6.0+ required to enabled location service to find the near by BLE devices.").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int id) {
				// Opens the location settings screen with request code 1002; the dialog cannot be
				// cancelled, so Ok is the only way out of it.
				Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
				((Activity)context).startActivityForResult(myIntent, 1002);
			}
		}).show();
	}

	public static String currentTimestamp() {
		Date date = Calendar.getInstance().getTime();
    	// A new formatter is built on each call instead of using the shared dateFormat field; the
    	// pattern is month-day-year, a comma, then 24-hour time with milliseconds.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy,HH:mm:ss.SSS");
    	String formattedDate = dateFormat.format(date);
    	return formattedDate;
	}
	
}
