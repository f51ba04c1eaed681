/*
 * Backs MainActivity's device ListView with DeviceItem rows. addDevice admits only items whose
 * device name equals a fixed string. updateRssi swaps in fresh scan data for a known address and
 * repaints just that row's signal icon and text when the row is on screen. getView binds full rows
 * through a cached holder and wires each connect button to MainActivity.openTraining. The activity
 * is kept as a Context and cast back to MainActivity for those calls.
 */
package com.brivitro.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitro.device.DeviceItem;
import com.brivitro.device.ScannedDevice;
import com.brivitro.main.MainActivity;
import com.brivitro.main.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {

    private final ArrayList<DeviceItem> devices = new ArrayList<>();
    /**
     * One reusable probe for devices.indexOf. ArrayList.indexOf calls this key's equals against
     * each item, so finding an item by address depends on DeviceAddressKey.equals.
     */
    private final DeviceItem.DeviceAddressKey lookupKey = new DeviceItem.DeviceAddressKey();

    private LayoutInflater inflater = null;
    private Context activity;
    private ListView listView;

    public DeviceListAdapter(MainActivity activity, ListView listView) {

        this.activity = activity;
        this.listView = listView;
        inflater = LayoutInflater.from(this.activity);
    }

    public void addDevice(DeviceItem item) {
        String deviceName = "Flow HRV";
        // A null or different device name drops the item without a refresh. No duplicate check is
        // made, so the same device can be listed twice.
        if (deviceName.equals(item.device.getName())) {
            devices.add(item);
            this.notifyDataSetChanged();
        }
    }

    public void updateRssi(ScannedDevice scannedDevice) {

        lookupKey.address = scannedDevice.getAddress();

        int infoIndex = devices.indexOf(lookupKey);
        // An address that was never added is ignored, so scan results for other devices change
        // nothing.
        if (infoIndex < 0) return;

        DeviceItem info = devices.get(infoIndex);
        if (info == null) return;

        info.info = scannedDevice;

        // getChildAt counts only the rows now on screen, so the list index is shifted by the first
        // visible position: item 7 with row 5 at the top is child 2. A row scrolled away yields
        // null; the new info stays stored and getView draws it when the row returns.
        View view = listView.getChildAt(infoIndex - listView.getFirstVisiblePosition());
        if (view == null) return;

        ImageView rssiIcon = (ImageView) view.findViewById(R.id.inflate_mainactivity_img_rssi);
        TextView tvRSSI = (TextView) view.findViewById(R.id.inflate_mainactivity_txt_rssi);

        // Bars come from the absolute dBm value, on the same ladder as getView: -90 gives 90 > 85,
        // one bar; -65 gives three bars; -50 and stronger give five.
        final int rssi = Math.abs(info.info.getRssi());
        if (rssi > 85)           rssiIcon.setImageResource(R.mipmap.ic_rssi_1_bar);
        else if (rssi > 70)      rssiIcon.setImageResource(R.mipmap.ic_rssi_2_bar);
        else if (rssi > 60)      rssiIcon.setImageResource(R.mipmap.ic_rssi_3_bar);
        else if (rssi > 50)      rssiIcon.setImageResource(R.mipmap.ic_rssi_4_bar);
        else                     rssiIcon.setImageResource(R.mipmap.ic_rssi_5_bar);

        tvRSSI.setText(info.info.getRssi() + " dBm");
    }

    public int getCount() {
        return devices.size();
    }

    public Object getItem(int index) {        
        // Returns the position itself, boxed, not the DeviceItem; getItemId does the same.
        return index;
    }

    public long getItemId(int index) {        
        return index;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        DeviceViewHolder holder;

        if (view == null) {

            view = inflater.inflate(R.layout.inflate_mainactivity, parent, false);
            holder = new DeviceViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.inflate_mainactivity_txt_Name);
            holder.macAddressText = (TextView) view.findViewById(R.id.inflate_mainactivity_txt_MacAddress);
            holder.rssiText = (TextView) view.findViewById(R.id.inflate_mainactivity_txt_rssi);
            holder.signalIcon = (ImageView) view.findViewById(R.id.inflate_mainactivity_img_rssi);
            holder.connectButton = (Button) view.findViewById(R.id.inflate_mainactivity_btn_connect);
            view.setTag(holder);

        } else {
            holder = (DeviceViewHolder) view.getTag();
        }
       
        // devices is final and never null, so only an empty list skips binding. Binding any row
        // also asks MainActivity to hide its info views.
        if (devices != null && devices.size() > 0) {

            DeviceItem item = devices.get(position);

            if (item.info != null && item.info.getName() != null && !item.info.getName().equals(""))
                holder.nameText.setText(item.info.getName());
            else
                holder.nameText.setText("N/A");

            holder.macAddressText.setText(item.info.getAddress());

            final int rssi = Math.abs(item.info.getRssi());
            if (rssi > 85)           holder.signalIcon.setImageResource(R.mipmap.ic_rssi_1_bar);
            else if (rssi > 70)      holder.signalIcon.setImageResource(R.mipmap.ic_rssi_2_bar);
            else if (rssi > 60)      holder.signalIcon.setImageResource(R.mipmap.ic_rssi_3_bar);
            else if (rssi > 50)      holder.signalIcon.setImageResource(R.mipmap.ic_rssi_4_bar);
            else                     holder.signalIcon.setImageResource(R.mipmap.ic_rssi_5_bar);
            holder.rssiText.setText(item.info.getRssi() + " dBm");

            // The listener reads devices at click time, so it opens whichever item occupies this
            // position when tapped.
            holder.connectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BluetoothDevice device = devices.get(position).info.getDevice();
                    ((MainActivity)activity).openTraining(device);
                }
            });

            ((MainActivity)activity).hideInfoViews();
        }

        return view;
    }

    private class DeviceViewHolder {
        private TextView nameText;
        private TextView macAddressText;
        private TextView rssiText;
        private ImageView signalIcon;
        private Button connectButton;
    }
}
