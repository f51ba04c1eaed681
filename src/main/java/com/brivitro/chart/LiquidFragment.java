/*
 * Shows a libGDX GameLauncher view in a fragment beside a live chart, and turns each incoming
 * sample into a level and a power value for the game, a background tint and a score readout.
 * onSample keeps the running minimum and maximum, maps the sample into 0..1 between them and
 * passes it to game.handleTouch only while the fragment is active and in phase 1. setPhase and the
 * lifecycle methods share isActive and isAnimating to start and stop the pulsing status text.
 * notifyCompleted moves to the UI thread to show a dialog. One button resets the chart, game and
 * range for a repeat; the other switches to LineGraphFragment and opens HistoryActivity.
 */
package com.brivitro.chart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.d.c;
import com.a.a.a.d.f;
import com.a.a.a.d.g;
import com.a.a.a.e.i;
import com.a.a.a.e.j;
import com.a.a.a.e.k;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.brivitro.database.DatabaseHelper;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.main.GameLauncher;
import com.brivitro.main.HistoryActivity;
import com.brivitro.main.R;
import com.brivitro.main.TrainingActivity;
import com.brivitro.main.ValueListener;

public class LiquidFragment extends AndroidFragmentApplication {

    /**
     * True from onResume until onStop or until the completion dialog appears; a repeat sets it
     * true again. It gates game input and changes to the status animation.
     */
    private boolean isActive = false;
    private View rootView;
    private GameLauncher game;
    private LinearLayout chartContainer;
    private com.a.a.a.c.e chart;
    private SharedPreferences prefs;
    private TextView statusText;
    private ImageView background;
    private AlphaAnimation fadeAnimation;
    /**
     * Set by setPhase whether or not isActive is true: true for phase 1, false for any other
     * phase.
     */
    private boolean isAnimating = false;
    private RelativeLayout centerCircleLayout;
    /**
     * Running range of samples. onResume and a repeat both reset it to 1000 and 0, so the first
     * sample afterwards sets both bounds.
     */
    private int minValue;
    private int maxValue;

    private void initViews() {
        chartContainer = (LinearLayout) rootView.findViewById(R.id.training_activity_lin_linechart_small);
        prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        statusText = (TextView) rootView.findViewById(R.id.fragliquid_txt_pink_animation_status);
        background = (ImageView) rootView.findViewById(R.id.fragliquid_img_pink_animation_bg);
    }

    /**
     * Also called from the repeat button after chartContainer.removeAllViews(), which replaces the
     * chart with a fresh, empty one.
     */
    private void setupChart() {
        LinearLayout.LayoutParams chartLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The margin starts at 0, so the chart ends up with a top margin of -40 pixels.
        chartLayout.topMargin-=40;
        chart = new com.a.a.a.c.e(getActivity());
        chart.setLayoutParams(chartLayout);
        // Throws ClassCastException unless the host activity is a TrainingActivity.
        chart.setOnChartValueSelectedListener((TrainingActivity) getActivity());

        // no description text
        chart.setDescription("");
        chart.setNoDataTextDescription(getResources().getString(R.string.noheartratedata));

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

        // modify the legend ...
        l.a(c.b.LINE);
        l.d(Color.WHITE);
        l.c(false);

        f xl = chart.getXAxis();
        xl.a(f.a.BOTTOM);
        xl.d(0xff3762bd);
        xl.a(10f);
        xl.b(0x3762bd);
        xl.a(0xff101c35);
        xl.a(true);
        xl.d(true);
        xl.c(true);
        xl.b(false);

        g leftAxis = chart.getAxisLeft();
        leftAxis.d(true);
        leftAxis.a(0.005f);
        leftAxis.d(0xff3762bd);
        leftAxis.b(0x3762bd);
        leftAxis.a(0xff101c35);
        leftAxis.a(true);
        leftAxis.c(true);
        leftAxis.b(false);

        g rightAxis = chart.getAxisRight();
        rightAxis.c(false);

        chartContainer.addView(chart);
    }

    /**
     * Does nothing when chart.getData() returns null. When data.a(0) returns null, the set from
     * createDataSet is passed to data.a before the new i, built from set.o() and value, is passed
     * with index 0. Requires setupChart to have run.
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

            // let the chart know its data has changed
            chart.h();

            chart.setVisibleXRangeMaximum(10f);

            chart.a(data.k());
        }
    }

    private k createDataSet() {
        k set = new k(null, "Dynamic Data");
        set.a(k.a.CUBIC_BEZIER);
        set.a(g.a.LEFT);
        set.c(Color.rgb(90, 128, 207));
        set.h(Color.rgb(90, 128, 207));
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
     * Shows the scanning text and the background at full opacity, and pulses the text between half
     * and full alpha each second until stopStatusAnimation cancels it. Each call makes a new
     * AlphaAnimation and replaces the one held in fadeAnimation.
     */
    public void startStatusAnimation() {
        statusText.setAlpha(1f);
        statusText.setText(getResources().getString(R.string.scanning));
        fadeAnimation = new AlphaAnimation(0.5f, 1.0f);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setStartOffset(0);
        fadeAnimation.setFillAfter(true);
        background.setAlpha(1f);
        statusText.startAnimation(fadeAnimation);
    }

    /**
     * Performs no isActive check itself; onSample applies that check before calling it.
     */
    public void sendLevels(float power, float level) {
        if (game != null) {
            game.handleTouch(power, level);
        }
    }

    /**
     * May be called off the UI thread, so the dialog is built and shown through runOnUiThread. The
     * fragment must still be attached, because getActivity() is dereferenced.
     */
    public void notifyCompleted(final int time) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCompletionDialog(time);
            }
        });
    }

    /**
     * Updates the range before computing the level, so the current sample always lies inside it
     * and mLevel stays within 0..1.
     */
    public void onSample(int sample, int heartRate, int score, int color) {

        if (sample > maxValue) {
            maxValue = sample;
        }
        if (sample < minValue) {
            minValue = sample;

        }

        // position of the sample between the lowest and highest seen so far
        float mLevel;
        if(maxValue > minValue){
            // Example: min 60, max 100 and sample 80 give (80 - 60) / (100 - 60) = 0.5; the float
            // casts keep this from being integer division.
            mLevel = (sample - (float)minValue) / ((float) maxValue - minValue);
        }else{
            // Equal bounds, as after the first sample following a reset, would divide by zero, so
            // the midpoint is used.
            mLevel = 0.5f;
        }

        // Example: score 40 gives power 1.0. A score of 0 or below gives power of 0 or below, and
        // the game is then not called.
        float power = score*0.025f;

        // Game input is sent only while resumed, not while the completion dialog is up, and only
        // in phase 1.
        if (power>0 && isActive && isAnimating) {
            sendLevels(power, mLevel);
        }

        addChartEntry(sample);
        // Makes the background fully visible on every sample, even after stopStatusAnimation set
        // its alpha to 0, and multiplies its drawable by color.
        background.setAlpha(1f);
        background.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // score / 10 is integer division, so a score of 87 shows 8.
        statusText.setText("" + (int) Math.floor(score / 10));

    }

    /**
     * Hides both views through alpha rather than visibility, and cancels the pulse only if one was
     * ever created.
     */
    public void stopStatusAnimation() {
        statusText.setAlpha(0);
        background.setAlpha(0);

        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }

    /**
     * Clears isActive first, so onSample stops feeding the game while the dialog is up. Session
     * stats are saved right after the dialog is shown, before either button is chosen.
     */
    public void showCompletionDialog(int sec) {

        isActive = false;

         // Example: sec 125 gives 2 minutes and 5 seconds, which the padded branch shows as 2:05;
         // sec 70 shows as 1:10.
         long minutes = (long) Math.floor(sec / 60);
         long seconds = sec - minutes * 60;

        AlertDialog alert;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(seconds >= 10) {
            builder.setMessage(getResources().getString(R.string.perfectmissioncompletedin) + " " + minutes + ":" + seconds);
        } else {
            builder.setMessage(getResources().getString(R.string.perfectmissioncompletedin) + " " + minutes + ":0" + seconds);
        }

        builder.setNegativeButton(getResources().getString(R.string.repeat), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Restores the range that onResume sets, then rebuilds the chart, resets the game,
                // clears the activity's samples and reactivates input.
                maxValue = 0;
                minValue = 1000;
                chartContainer.removeAllViews();
                setupChart();

                if (game != null) {
                    game.resetScreen();
                }

                ((TrainingActivity) getActivity()).clearSamples();
                isActive = true;
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.finish), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Swaps the activity to LineGraphFragment, sets fragmentIndex to 1 and then opens
                // HistoryActivity on top.
                dialog.dismiss();

                ((TrainingActivity) getActivity()).switchFragment(new LineGraphFragment(), "fragLineGraph", false, true);
                ((TrainingActivity) getActivity()).fragmentIndex = 1;

                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                startActivity(intent);
            }
        });

        alert = builder.create();
        // requestWindowFeature has to run before show, which is when the dialog window receives
        // its content.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();

        // Save results.
        ((TrainingActivity) getActivity()).saveSessionStats();
    }

    /**
     * Phase 1 starts the pulse and any other value stops it, but only on a change and only while
     * active. isAnimating follows the phase either way, so repeating the same phase does nothing.
     */
    public void setPhase(int phase) {

        if (phase == 1) {
            if(isActive && !isAnimating){
                startStatusAnimation();
            }
            isAnimating = true;
        } else {
            if(isActive && isAnimating){
                stopStatusAnimation();
            }
            isAnimating = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragliquid, container, false);

        centerCircleLayout = (RelativeLayout) rootView.findViewById(R.id.training_activity_rel_center_circle_main);

        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        game = new GameLauncher((ValueListener) getActivity());
        // Declared final because the delayed runnable captures it.
        final View gameView = initializeForView(game, config);

        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                centerCircleLayout.addView(gameView);
            }
        };

        // Handler() binds to the UI thread's looper here, so the game view is attached on that
        // thread about 800 ms after this returns, once initViews and setupChart have run.
        handler.postDelayed(r, 800);

        initViews();
        setupChart();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before setPhase, because setPhase starts the animation only while isActive is true.
        isActive = true;

        // Phase 1 is entered only when AppHelper reports a connected connection; otherwise the
        // pulse waits for a later setPhase(1).
        if(AppHelper.getConnection()!= null && AppHelper.getConnection().isConnected()) {
            setPhase(1);
        }
        ((TrainingActivity) getActivity()).playMedia(R.raw.musicwater, R.raw.crystalclear, R.raw.crystalclearpl);
        // Resets the range so the first sample after resuming sets both bounds.
        minValue = 1000;
        maxValue = 0;
        Toast.makeText(DatabaseHelper.context, getResources().getString(R.string.fillinbowl), Toast.LENGTH_LONG).show();

        ((TrainingActivity) getActivity()).clearSamples();

    }

    @Override
    public void onStop() {
        super.onStop();

        ((TrainingActivity) getActivity()).stopMusic();

        // Stopped before isActive is cleared, because the stop is guarded by isActive. The phase
        // is left too, so onResume starts the pulse again.
        if (isActive && isAnimating) {
            stopStatusAnimation();
            isAnimating = false;
        }

        // Blocks game input and phase-driven animation changes until the next onResume.
        isActive = false;
    }
}
