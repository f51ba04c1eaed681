/*
 * Connects to one Bluetooth LE device over GATT and turns its measurement notifications into
 * broadcast intents. startConnection stores the device and calls connect on a new thread, which
 * arms a timeout and opens the link. gattCallback then drives the rest: a connect starts service
 * discovery, and handleServices checks for the target service, registers this object with
 * AppHelper and queues the measurement characteristic's descriptors. Each descriptor write
 * completion triggers the next write. Every notification is parsed into a rate plus RR values and
 * broadcast, while timeouts and disconnects report through further broadcasts.
 */
package com.brivitro.heartrate;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brivitro.main.R;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class HeartRateConnection implements Runnable {

    private static final String TAG = "b";
    private Context context;
    private BluetoothDevice device;
    private String address;
    private boolean connected;
    private BluetoothManager bluetoothManager;
    private BluetoothGatt gatt;
    private BleScanner scanner;
    private boolean heartServiceFound;
    private Queue<BluetoothGattDescriptor> descriptorQueue;
    private Timer timeoutTimer;
    private ConnectionTimeoutTask timeoutTask;
    private Thread thread;
    /**
     * Slot 0 holds the RR count and slots 1 to 49 hold the values. The same array is refilled by
     * every notification and attached to each heart-data intent.
     */
    private int[] heartRateValues = new int[50];

    public HeartRateConnection(Context context) {

        connected = false;
        heartServiceFound = false;
        descriptorQueue = new LinkedList<>();

        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // UUID.toString yields lowercase hex, hence the case-insensitive compare against the
            // uppercase constant.
            if (characteristic != null && characteristic.getUuid().toString().equalsIgnoreCase("00002A37-0000-1000-8000-00805F9B34FB")) {
                onHeartRateData(characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "onCharacteristicRead called");
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "onCharacteristicWrite called");
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            if (newState == BluetoothProfile.STATE_CONNECTED) {

                // Interrupts and forgets the worker thread that ran connect, so a later
                // startConnection makes a fresh one.
                interruptThread();

                try {

                    setConnected(true);
                    broadcast("com.brivitro.common.ACTION_SERVICE_DISCOVERY");
                    // Attempts to discover services after successful connection.
                    if (getGatt() != null) getGatt().discoverServices();

                } catch (Exception e) {
                    Log.e(TAG, "Something went wrong after connection before discover " + e.getMessage());
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                interruptThread();
                // Cancelling timers here keeps the 30 s timeout from reporting a failure after the
                // link has already dropped.
                cancelTimers();
                setConnected(false);

                // attempt to refresh gatt cache but method isn't in Api
                if (getGatt() != null) refreshGatt(HeartRateConnection.this.gatt);

                // If gatt was already cleared, for example by disconnect(), no disconnected
                // broadcast is sent.
                if (getGatt() != null) {
                    getGatt().close();
                    setGatt(null);
                    broadcast("com.brivitro.common_ACTION_DEVICE_DISCONNECTED");
                }
            }

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // One write at a time: the written head leaves the queue and the next one follows.
            descriptorQueue.poll();
            // The write status is not checked, so the queue moves on after a failed write too; an
            // empty queue ends the chain.
            if (descriptorQueue.size() > 0) enableNotification(descriptorQueue.element());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            handleServices(gatt.getServices());
        }
    };

    /**
     * Sends the rate as a double extra together with the whole RR array.
     */
    private void sendHeartRate(final String ACTION, final double val) {
        final Intent inte = new Intent(ACTION);
        inte.putExtra("heartrate", val);
        inte.putExtra("hrmdata", heartRateValues);
        context.sendBroadcast(inte);
    }

    private void handleServices(final List<BluetoothGattService> services) {

        // The timeout is cancelled here, once services arrive, so it covers both connecting and
        // discovery.
        cancelTimers();
        heartServiceFound = false;
        descriptorQueue.clear();
        // Sent before the service check, so receivers can get a connected broadcast followed by a
        // no-service one.
        broadcast("com.brivitro.common_ACTION_DEVICE_CONNECTED");

        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).getUuid().toString().equalsIgnoreCase("0000180d-0000-1000-8000-00805f9b34fb")) {
                heartServiceFound = true;
                // Only a device offering the matching service is registered with AppHelper and has
                // its address and name saved under the string-resource keys.
                AppHelper.setConnection(this);
                AppHelper.saveSetting(context, context.getResources().getString(R.string.strmac), getAddress());
                AppHelper.saveSetting(context, context.getResources().getString(R.string.strDeviceName), device.getName());
                break;
            }
        }

        if (!heartServiceFound) {
            broadcast("com.brivitro.common.ACTION_NO_HEART_SERVICE_FOUND");
            return;
        }

        // Scans every service, not just the matched one, collecting the descriptors of each
        // matching characteristic.
        for (int i = 0; i < services.size(); i++) {
            final List<BluetoothGattCharacteristic> chars = services.get(i).getCharacteristics();

            for (int j = 0; j < chars.size(); j++) {
                final String charUuid = chars.get(j).getUuid().toString().trim();
                if (charUuid != null && charUuid.equalsIgnoreCase("00002A37-0000-1000-8000-00805F9B34FB")) {
                    // setCharacteristicNotification only turns on local delivery of changes. The
                    // device starts notifying once ENABLE_NOTIFICATION_VALUE is written to its
                    // descriptor, which the queue below does.
                    boolean result = getGatt().setCharacteristicNotification(chars.get(j), true);
                    Log.e(TAG, " " + result);

                    final List<BluetoothGattDescriptor> desc = chars.get(j).getDescriptors();
                    for (int k = 0; k < desc.size(); k++) {
                        BluetoothGattDescriptor descriptor = desc.get(k);
                        descriptorQueue.add(descriptor);
                    }
                }
            }

            if (descriptorQueue != null && descriptorQueue.size() > 0) {
                // element() reads the queue head without removing it; onDescriptorWrite removes it.
                enableNotification(descriptorQueue.element());
            }
        }
    }

    private double parseHeartRate(final BluetoothGattCharacteristic characteristic) {

        // The value's first byte holds the flags. Bit 0 picks a 16-bit or 8-bit rate at offset 1,
        // and bit 3 adds two bytes. rrOffset ends as the byte offset where RR values start: 2, 3, 4
        // or 5.
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        int format;
        int rrOffset = 2;
        int offset = 1;

        int t_HeartRate;

        if ((flags & 0x01) != 0) {
            format = BluetoothGattCharacteristic.FORMAT_UINT16;
            rrOffset = 3;
        } else {
            format = BluetoothGattCharacteristic.FORMAT_UINT8;
        }

        // With the 16-bit flag set, bytes 1 and 2 form the rate, little-endian; otherwise byte 1
        // alone does.
        t_HeartRate = characteristic.getIntValue(format, offset);

        if ((flags & 0x08) != 0) {
            rrOffset = rrOffset + 2;
        }

        // slot 0 holds the number of RR values stored after it
        heartRateValues[0] = 0;

        // Flag bit 4 marks RR values. Without it, slot 0 stays 0 and the array's earlier values
        // remain.
        if ((flags & 0x10) != 0) {

            // Example: a 7-byte value with flags 0x10 leaves rrOffset at 2, so size is 5 and count
            // is 2. RR values are read at offsets 2 and 4, slot 0 becomes 2, and the odd trailing
            // byte is ignored.
            int size = characteristic.getValue().length - rrOffset;
            // Caps the count at 49 so the values fit after the count slot; extra RR values are
            // dropped.
            int count = Math.min(size / 2, heartRateValues.length - 1);

            if (count > 0) {

                Integer[] rrs = new Integer[count];

                for (int i = 0; i < count; i++) {
                    rrs[i] = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, rrOffset);
                    rrOffset = rrOffset + 2;
                }

                heartRateValues[0] = count;

                for (int i = 0; i < count; i++) {
                    heartRateValues[i+1] = rrs[i];
                }
            }
        }

        // The integer rate is widened to double for the intent extra.
        return t_HeartRate;

    }

    /**
     * Calls a method named refresh found by reflection, since it is not public API. Any failure is
     * logged and yields false.
     */
    private boolean refreshGatt(final BluetoothGatt gatt) {
        try {
            final Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null)
                return (boolean) localMethod.invoke(gatt);
        } catch (Exception e) {
            Log.e(TAG, "an exception occured while refreshing device");
        }

        return false;
    }


    private void broadcast(final String identifier) {
        final Intent intent = new Intent(identifier);
        context.sendBroadcast(intent);
    }

    private void cancelTimers() {
        if (timeoutTimer != null) timeoutTimer.cancel();
        if (timeoutTask != null) timeoutTask.cancel();
    }

    /**
     * Runs on the Timer's own thread 30 s after connect. It cancels its timer at once, so the 60 s
     * repeat never fires, and it reports failure without closing the link.
     */
    class ConnectionTimeoutTask extends TimerTask {
        @Override
        public void run() {
            if (timeoutTimer != null) timeoutTimer.cancel();
            if (timeoutTask != null) timeoutTask.cancel();
            interruptThread();
            broadcast("com.brivitro.common.ACTION_CONNECTION_FAIL");
        }
    }


    public String getAddress() {
        return address;
    }

    /**
     * Entry point for connecting: stores the device, then runs connect on a new thread via run.
     */
    public void startConnection(final BluetoothDevice device) {
        this.device = device;
        setAddress(device.getAddress());
        startThread();
    }

    public void setGatt(final BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void onHeartRateData(final BluetoothGattCharacteristic characteristic) {
        double value = parseHeartRate(characteristic);
        sendHeartRate("com.brivitro.common.ACTION_HEART_DATA", value);
    }

    /**
     * Needs a live gatt; the write's result arrives in onDescriptorWrite.
     */
    public void enableNotification(BluetoothGattDescriptor descriptor) {
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        getGatt().writeDescriptor(descriptor);
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void connect(BluetoothDevice device) {

        this.device = device;
        setAddress(device.getAddress());

        if (this.device == null) return;

        broadcast("com.brivitro.common.ACTION_DEVICE_CONNECTING");
        timeoutTimer = new Timer();
        timeoutTask = new ConnectionTimeoutTask();
        // The first run comes 30000 ms after this call unless cancelTimers runs first.
        timeoutTimer.schedule(timeoutTask, 30000, 60000);

        try {
            if (context != null) {
                // autoConnect false asks for a direct connection attempt; all later events come
                // through gattCallback.
                gatt = this.device.connectGatt(context, false, gattCallback);
                setGatt(gatt);
            }
        } catch (final Exception e) {
            Log.e(TAG, "Something went wrong while making connection");
        }
    }

    public void startScan(String deviceAddress) {
        scanner = new BleScanner(context, deviceAddress);
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Refreshes the cached services, closes the client and clears gatt; a later connect builds a
     * new client.
     */
    public void disconnect() {
        if (getGatt() != null)
            refreshGatt(gatt);
        if (gatt != null)
            gatt.close();
        setGatt(null);
    }

    public void stopScan() {
        if (scanner != null) scanner.stopScan();
    }

    public void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Clears the field before interrupting, so repeated calls from callbacks or the timeout act
     * only once.
     */
    public void interruptThread() {
        if(thread != null) {
            Thread tmp = thread;
            thread = null;
            tmp.interrupt();
        }
    }

    @Override
    public void run() {
        connect(device);
    }

}
