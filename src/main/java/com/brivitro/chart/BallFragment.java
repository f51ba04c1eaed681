/*
 * Shows a libGDX Game2 view inside a fragment beside a live chart of integer samples, with
 * optional looping background music. onCreateView inflates the layout, creates the game view and
 * posts it into the center layout 800 ms later, then runs initViews and setupChart. Each sample
 * given to addSample is stored in samples, passed to addChartEntry and then forwarded to
 * game.onHeartRate. addSample must not run before onCreateView, because chart is dereferenced
 * without a check. onResume starts the music unless the backgroundMusic preference is false, and
 * onStop stops it.
 */
package com.brivitro.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.a.a.a.d.c;
import com.a.a.a.d.f;
import com.a.a.a.d.g;
import com.a.a.a.e.i;
import com.a.a.a.e.j;
import com.a.a.a.e.k;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.brivitro.database.DatabaseHelper;
import com.brivitro.main.Game2;
import com.brivitro.main.R;
import com.brivitro.main.TrainingActivity;
import com.brivitro.main.ValueListener;

import java.util.ArrayList;

public class BallFragment extends AndroidFragmentApplication{
    private View gameView;
    private View rootView;
    private SharedPreferences prefs;
    /**
     * Every sample given to addSample, in arrival order; it is null until initViews runs, and
     * addSample checks for that.
     */
    private ArrayList<Integer> samples = null;
    private LinearLayout chartContainer;
    private com.a.a.a.c.e chart;
    private RelativeLayout centerLayout;
    private MediaPlayer player;
    private Game2 game;

    /**
     * Needs rootView inflated first. Each call creates a fresh empty samples list, so a recreated
     * view starts with no stored samples.
     */
    private void initViews() {
        chartContainer = (LinearLayout) rootView.findViewById(R.id.fragballone_lin_linechart_small);
        samples = new ArrayList<Integer>();
        prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /**
     * Starts the m42 track on loop. A player that is still playing is stopped and released first,
     * so it does not keep running under the new one. Any exception, including a null returned by
     * MediaPlayer.create, is caught and printed.
     */
    private void playMusic() {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
            }

            player = MediaPlayer.create(DatabaseHelper.context, R.raw.m42);
            player.setLooping(true); // Set looping
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopMusic() {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
                // a released player must not be queried again
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when chart.getData() returns null. When data.a(0) returns null, a set from
     * createDataSet is passed to data.a first. A new i is then built from set.o() and value and
     * passed with index 0, followed by chart.h, the 10-unit visible range and chart.a(data.k()),
     * in that order.
     */
    private void addChartEntry(int value) {
        j data = chart.getData();

        if (data != null) {
            com.a.a.a.h.b.e set = data.a(0);

            if (set == null) {
                set = createDataSet();
                data.a(set);
            }

            data.a(new i(set.o(), value), 0);
            data.c();
            chart.h();
            chart.setVisibleXRangeMaximum(10f);
            chart.a(data.k());
        }
    }

    /**
     * Must run after initViews, which sets chartContainer. Creates a new chart, gives it an empty
     * j data object and adds it to the container.
     */
    private void setupChart() {
        LinearLayout.LayoutParams chartLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        chart = new com.a.a.a.c.e(getActivity());
        chart.setLayoutParams(chartLayout);
        // Throws ClassCastException unless the host activity is a TrainingActivity.
        chart.setOnChartValueSelectedListener((TrainingActivity) getActivity());

        // no description text
        chart.setDescription("");
        chart.setNoDataTextDescription("No heart rate data found");

        // disable touch gestures
        chart.setTouchEnabled(false);

        // disable dragging, enable scaling
        chart.setDragEnabled(false);
        chart.setScaleEnabled(true);

        chart.setDrawGridBackground(false);

        // disable pinch zoom
        chart.setPinchZoom(false);

        // add an empty data object
        j data = new j();
        data.b(Color.WHITE);
        data.a(false);

        chart.setData(data);

        // get the legend
        c l = chart.getLegend();

        l.c(false);

        f xl = chart.getXAxis();
        xl.a(f.a.BOTTOM);
        xl.d(Color.parseColor("#8fbbff"));
        xl.b(Color.parseColor("#000000"));
        xl.a(Color.parseColor("#8fbbff"));
        xl.a(false);
        xl.d(true);
        xl.c(true);
        xl.b(false);

        g leftAxis = chart.getAxisLeft();
        leftAxis.a(Color.parseColor("#8fbbff"));
        leftAxis.a(false);
        leftAxis.a(2.0f);
        leftAxis.c(true);
        leftAxis.d(Color.parseColor("#FFFFFF"));
        leftAxis.b(Color.parseColor("#000000"));
        leftAxis.b(true);

        g rightAxis = chart.getAxisRight();
        rightAxis.c(false);

        chartContainer.addView(chart);
    }

    private k createDataSet() {
        k set = new k(null, "Dynamic Data");
        set.a(k.a.CUBIC_BEZIER);
        set.a(g.a.LEFT);
        set.c(Color.WHITE);
        set.h(Color.WHITE);
        set.d(1f);
        set.c(1f);
        set.a(Color.RED);
        set.d(Color.parseColor("#8fbbff"));
        set.a(5f);
        set.a(false);
        return set;
    }

    /**
     * Stores the sample, then passes it to the chart, then forwards it; the game call is skipped
     * while game is null.
     */
    public void addSample(int sample) {

        if (samples != null) {
            samples.add(sample);
        }

        addChartEntry(sample);

        if(game != null){
            game.onHeartRate(sample);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragballone, container, false);

        centerLayout = (RelativeLayout) rootView.findViewById(R.id.fragballone_rel_center_circle_main);

        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The host activity must implement ValueListener, or this cast throws.
        game = new Game2((ValueListener) getActivity());
        gameView = initializeForView(game, config);

        // Handler() binds to the looper of the calling thread, here the UI thread, so the runnable
        // attaches the game view on that thread about 800 ms later.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                centerLayout.addView(gameView);
            }
        };

        handler.postDelayed(r, 800);

        // These run before the delayed runnable fires, so the chart is in place before the game
        // view is attached.
        initViews();
        setupChart();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Music defaults to on: only a stored false under backgroundMusic suppresses it. prefs is
        // set by initViews, which onCreateView runs before any onResume.
        if(prefs.getBoolean("backgroundMusic",true)) {
            playMusic();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopMusic();
    }
}
