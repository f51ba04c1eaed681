/*
 * Callback through which BleScanner hands each averaged scanned device onward.
 */
package com.brivitro.heartrate;

import com.brivitro.device.ScannedDevice;

public interface ScanListener {
   void onDeviceScanned(ScannedDevice device);
}
