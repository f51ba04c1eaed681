/*
 * Shows one training reading at a time. onCreateView inflates the layout, then initViews finds the
 * views, then setupChart builds the chart in code and adds it to the container that initViews
 * found, so those two calls must keep that order. setDeviceName, setStatus and addReading all use
 * fields that stay null until onCreateView has run. addReading plots through addChartEntry, which
 * builds the plotted set with createDataSet when the first reading arrives.
 */
package com.brivitro.chart;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.a.e.i;
import com.a.a.a.e.j;
import com.a.a.a.e.k;
import com.brivitro.main.R;
import com.brivitro.main.TrainingActivity;

/**
 * The first training view: the device name and connection status above a live chart of the RR
 * intervals, with the heart rate and the score over a background tinted by the score colour.
 */
public class LineGraphFragment extends android.support.v4.app.Fragment {

    private View rootView;
    private com.a.a.a.c.e chart;
    private LinearLayout chartContainer;
    private TextView deviceText;
    private TextView statusText;
    private TextView heartRateText;
    private TextView scoreText;
    private ImageView backgroundImage;

    private void initViews() {
        deviceText = (TextView) rootView.findViewById(R.id.fraglinegraph_txt_device);
        statusText = (TextView) rootView.findViewById(R.id.fraglinegraph_txt_status);
        heartRateText = (TextView) rootView.findViewById(R.id.fraglinegraph_txt_heartrate);
        chartContainer = (LinearLayout) rootView.findViewById(R.id.training_activity_lin_linechart_small);
        scoreText = (TextView) rootView.findViewById(R.id.fraglinegraph_txt_pink_animation_status);
        backgroundImage = (ImageView) rootView.findViewById(R.id.fraglinegraph_img_pink_animation_bg);
    }

    private void setupChart() {

        // The chart fills the container. The top margin starts at 0 and becomes -40 px, which
        // pulls the chart 40 px up over the space above the container.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = lp.topMargin - 40;
        chart = new com.a.a.a.c.e(getActivity());
        chart.setLayoutParams(lp);
        // The cast requires the fragment to be hosted by TrainingActivity; under any other
        // activity this line throws ClassCastException.
        chart.setOnChartValueSelectedListener(((TrainingActivity) getActivity()));
        chart.setDescription("");
        chart.setNoDataTextDescription(getResources().getString(R.string.noheartratedata));
        // Touch and drag are off, so the plot moves only when addChartEntry adds a reading.
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);

        // This data is set on the chart here, so chart.getData() in addChartEntry finds it and
        // readings are plotted from the first one.
        j data = new j();
        data.b(Color.WHITE);
        data.a(false);
        chart.setData(data);
        com.a.a.a.d.c l = chart.getLegend();
        l.a(com.a.a.a.d.c.b.LINE);
        l.d(Color.WHITE);
        l.c(false);
        com.a.a.a.d.f xl = chart.getXAxis();
        xl.a(com.a.a.a.d.f.a.BOTTOM);
        // 0xFF3762BD and 0xFF101C35 here, and 0xFF5A80CF in createDataSet, are the border, circle
        // and water colours of WaterWaveProgress. 0x003762BD is that blue with zero alpha.
        xl.d(0xFF3762BD);
        xl.a(10f);
        xl.b(0x003762BD);
        xl.a(0xFF101C35);
        xl.a(true);
        xl.d(true);
        xl.c(true);
        xl.b(false);
        com.a.a.a.d.g leftAxis = chart.getAxisLeft();
        leftAxis.d(true);
        leftAxis.a(0.005f);
        leftAxis.d(0xFF3762BD);
        leftAxis.b(0x003762BD);
        leftAxis.a(0xFF101C35);
        leftAxis.a(true);
        leftAxis.c(true);
        leftAxis.b(false);
        com.a.a.a.d.g rightAxis = chart.getAxisRight();
        rightAxis.c(false);
        chartContainer.addView(chart);
    }

    private k createDataSet() {

        // The set starts with no entries and then receives them one at a time from addChartEntry.
        k set = new k(null, "Dynamic Data");

        set.a(k.a.CUBIC_BEZIER);

        set.a(com.a.a.a.d.g.a.LEFT);
        set.c(0xFF5A80CF);
        set.h(0xFF5A80CF);
        set.d(1f);
        set.c(1f);
        set.i(Color.BLACK);
        set.k(65);
        set.j(Color.RED);
        set.a(Color.rgb(244, 117, 117));
        set.d(Color.BLACK);
        set.a(6f);

        set.a(false);

        return set;
    }

    /**
     * The data set is created on the first entry. If the chart has no data, the entry is dropped.
     */
    private void addChartEntry(final int rr) {

        // If getData returns null, the reading still reaches the text views through addReading but
        // is not plotted.
        j data = chart.getData();

        if (data != null) {
            k set = (k) data.a(0);

            // This is null until the first reading, because setupChart adds no set. The new set is
            // added to the data once and reused for every later reading.
            if (set == null) {

                set = createDataSet();
                data.a(set);

            }

            // add a new x-value first
            data.a(new i(set.o(), rr), 0);
            data.c();

            // let the chart know it's data has changed
            chart.h();

            // The visible window is capped at 20 x-values. It is reapplied after every added
            // entry.
            chart.setVisibleXRangeMaximum(20);

            chart.a(data.k());

        }
    }

    public void setDeviceName(String name) {
        deviceText.setText(name);
    }

    public void setStatus(String status) {
        statusText.setText(status);
    }

    /**
     * Plots rr and shows the heart rate and score / 10 with integer division; for example, 257
     * shows "25". color is multiplied into the background drawable. lastRr is not shown.
     */
    public void addReading(int rr, int heartRate, int score, int color, int lastRr) {

        addChartEntry(rr);

        heartRateText.setText(heartRate + " bpm");

        // The alpha is reset to fully opaque on every reading, whatever it was before.
        backgroundImage.setAlpha(1f);

        // getBackground must not be null, so the layout has to give this image a background
        // drawable. The new filter replaces the previous reading's tint.
        backgroundImage.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        scoreText.setText("" + (int) Math.floor(score / 10));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fraglinegraph, container, false);

        initViews();
        setupChart();

        return rootView;
    }

}
