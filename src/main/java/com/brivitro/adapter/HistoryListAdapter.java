/*
 * Shows one row per HistoryRecord with average, maximum and minimum bpm, the time, points and
 * average points. It fills six text views through a holder kept in each recycled view's tag. The
 * record list is kept by reference, and getItem hands back the record itself.
 */
package com.brivitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitro.device.HistoryRecord;
import com.brivitro.main.R;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HistoryRecord> records;

    private LayoutInflater inflater = null;

    public HistoryListAdapter(Context context, ArrayList<HistoryRecord> records) {
        this.context = context;
        this.records = records;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // A null list reports no rows, so no row is bound.
        if (records == null) return 0;
        return records.size();
    }

    public Object getItem(int i) {
        return records.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        HistoryViewHolder holder;

        if (view == null) {

            holder = new HistoryViewHolder();
            // Inflated with no parent, so layout_ attributes on the row's root are not applied.
            view = inflater.inflate(R.layout.inflate_history_screen, null);

            holder.bpmText = (TextView) view.findViewById(R.id.inflate_history_screen_txt_bpmvalue);
            holder.maxBpmText = (TextView) view.findViewById(R.id.inflate_history_screen_txt_maxbpm);
            holder.minBpmText = (TextView) view.findViewById(R.id.inflate_history_screen_txt_minbpm);
            holder.dateText = (TextView) view.findViewById(R.id.inflate_history_screen_txt_date);
            holder.pointsText = (TextView) view.findViewById(R.id.inflate_history_screen_txt_points);
            holder.pointsAvgText = (TextView) view.findViewById(R.id.inflate_history_screen_txt_pointsavg);

            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder) view.getTag();
        }

        if (records != null) {
            HistoryRecord record = records.get(i);
            // Appending an empty string turns each value into text; an int handed straight to
            // setText would be taken as a string resource id.
            holder.bpmText.setText(record.getAverage() + "");
            holder.maxBpmText.setText(record.getMaximum() + "");
            holder.minBpmText.setText(record.getMinimum() + "");
            holder.dateText.setText(record.getTime());
            holder.pointsText.setText(record.getPoints() + "");
            holder.pointsAvgText.setText(record.getPointsAvg() + "");
        }

        return view;
    }

    /**
     * Caches the six text views so a recycled row skips its findViewById lookups.
     */
    private class HistoryViewHolder {
        TextView bpmText, maxBpmText, minBpmText, dateText, pointsText , pointsAvgText;
    }

}
