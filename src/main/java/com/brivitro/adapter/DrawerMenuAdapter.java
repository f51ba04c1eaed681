/*
 * Feeds a drawer ListView one text row per string in the list it was given, recycling row views
 * through a holder stored in each view's tag. The list is kept by reference, so the caller's later
 * edits show once the list view redraws.
 */
package com.brivitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivitro.main.R;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> items;

    private LayoutInflater inflater = null;

    public DrawerMenuAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // A null list shows an empty menu instead of failing.
        if (items == null) return 0;
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        DrawerViewHolder holder;

        if (view == null) {

            holder = new DrawerViewHolder();
            view = inflater.inflate(R.layout.drawer_list_item, null);

            holder.label = (TextView) view.findViewById(R.id.myTextMenu);
            view.setTag(holder);
        } else {
            holder = (DrawerViewHolder) view.getTag();
        }

        String item = items.get(i);
        // A null entry leaves a recycled row showing the text it had before.
        if (item != null) {
            holder.label.setText(item);
        }

        return view;
    }

    private class DrawerViewHolder {
        TextView label;
    }

}
