/*
 * Wraps a ScannedDevice together with its BluetoothDevice and treats two items as equal when their
 * device addresses match.
 */
package com.brivitro.device;

import android.bluetooth.BluetoothDevice;

public class DeviceItem {

	public ScannedDevice info;
	public BluetoothDevice device;

	/**
	 * info must already hold a non-null device, since equals later calls device.getAddress().
	 */
	public DeviceItem(ScannedDevice info) {
		this.info = info;
		this.device = info.getDevice();
	}

	/**
	 * Matches a DeviceItem by address alone; ArrayList.contains and indexOf call equals on the
	 * argument, so passing a key finds the item with that address.
	 */
	public static class DeviceAddressKey {
		public String address;

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof DeviceItem) {
				DeviceItem otherItem = (DeviceItem) obj;
				return address.equals(otherItem.device.getAddress());
			} else {
				return super.equals(obj);
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DeviceItem) {
			DeviceItem otherItem = (DeviceItem) obj;
			return device.getAddress().equals(otherItem.device.getAddress());
		} else {
			return super.equals(obj);
		}
	}
}
