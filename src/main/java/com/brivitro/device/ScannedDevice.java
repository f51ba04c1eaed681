/*
 * Mutable holder for one BLE scan result, filled through setters. DeviceItem takes its
 * BluetoothDevice in its constructor, so setDevice must be called before an instance is wrapped.
 */
package com.brivitro.device;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * @description Custom Object for BLE device. It stores basic data like name,
 * 				address, Rssi, RSSI samples and the BluetoothDevice
 * 
 * */
public class ScannedDevice {

	private String name;
	private String address;
	private int rssi;
	private BluetoothDevice device;
        
	/**
	 * Starts at 0 and changes only through setRssiSum; nothing here recomputes it from samples.
	 */
	private int rssiSum = 0;
        
        private ArrayList<Integer> samples;

    public int getRssiSum() {
        return rssiSum;
    }
        
        
        public void setRssiSum(int sum) {
            rssiSum = sum;
        }

	public void setDevice(BluetoothDevice d) {
		device = d;
	}

	public void setName(String name) {
		this.name = name;
	}
        
        /**
         * Stores the caller's list itself, so later changes to that list show up through
         * getSamples; samples stays null until this is called.
         */
        public void setSamples(ArrayList<Integer> _samples)
        {
             samples = _samples;
        }
        
         public ArrayList<Integer> getSamples()
        {
             return samples ;
        }

	public void setAddress(String address) {
		this.address = address;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getRssi() {
		return rssi;
	}

	public BluetoothDevice getDevice() {
		return device;
	}
}
