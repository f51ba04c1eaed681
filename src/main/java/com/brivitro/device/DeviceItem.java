package com.brivitro.device;

import android.bluetooth.BluetoothDevice;

public class DeviceItem {

	public ScannedDevice info;
	public BluetoothDevice device;

	public DeviceItem(ScannedDevice info) {
		this.info = info;
		this.device = info.getDevice();
	}

	public static class DeviceAddressKey {
		public String address;

		@Override
		public boolean equals(Object arg0) {
			if (arg0 instanceof DeviceItem) {
				DeviceItem otherItem = (DeviceItem) arg0;
				return address.equals(otherItem.device.getAddress());
			} else {
				return super.equals(arg0);
			}
		}
	}

	@Override
	public boolean equals(Object arg0) {
		if (arg0 instanceof DeviceItem) {
			DeviceItem otherItem = (DeviceItem) arg0;
			return device.getAddress().equals(otherItem.device.getAddress());
		} else {
			return super.equals(arg0);
		}
	}
}
