/*
 * Runs a training screen where a WaterWaveProgress fills as readings arrive, with a small live
 * line chart of rr values and a status line of score / 10. updateReading adds progress from the
 * streak through updateProgress, appends rr to the chart and records lastRr. When the wave reports
 * 99.9 or more, completed blocks further readings, a dolphin image spins and the completion dialog
 * opens three seconds later with the time since startTime. setWaveState and the lifecycle methods
 * share resumed and blinking to control the status blink, and the dialog offers a repeat or a move
 * to CandleFragment.
 */
package com.brivitro.chart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.e.i;
import com.a.a.a.e.j;
import com.a.a.a.e.k;
import com.brivitro.database.DatabaseHelper;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.main.R;
import com.brivitro.main.TrainingActivity;
import com.brivitro.waterwave.WaterWaveProgress;

public class WaveFragment extends android.support.v4.app.Fragment {

    private View rootView;
    private SharedPreferences prefs;
    private LinearLayout centerCircleLayout;
    private LinearLayout chartContainer;
    private ImageView dolphinImage;
    private AlphaAnimation blinkAnimation;
    private WaterWaveProgress waterWave;
    private TextView statusText;
    private int lastRr;
    private com.a.a.a.c.e chart;
    private ImageView backgroundImage;
    /**
     * Clock time in milliseconds of the first on state in a run. A value of 0 means not started,
     * so setWaveState sets it only once per run.
     */
    long startTime;
    /**
     * Running total given to the wave. Each counted reading adds streak / 0.43, and repeat resets
     * it to 0.
     */
    private double progressValue = 0;
    /**
     * Set when the wave fills; updateReading drops readings until the repeat button clears it.
     */
    private boolean completed = false;
    float fadeLevel = 0;
    boolean resumed = false;
    /**
     * True after startBlink has run and until an off state, so a repeated on state does not
     * restart the blink.
     */
    boolean blinking = false;

   SoundPool soundPool;

    /**
     * Progress is skipped while lastRr is 0. lastRr is assigned only after this call in
     * updateReading, so the first reading after onResume adds nothing. Each later call adds
     * streak / 0.43; for example, 43 adds 100.
     */
    private void updateProgress(final int rr, final int streak) {

        if (lastRr > 0) {
            // The int streak is divided by 0.43. A streak of 1 adds about 2.33, 0 adds nothing and
            // a negative streak lowers the total.
            double coeff = ((float) streak / (0.43 * 1.0));
            progressValue = progressValue + coeff;
            // The completion check below reads the wave's own reported progress, not
            // progressValue.
            waterWave.setProgressAnimation((float) progressValue);

            double perc = waterWave.getProgress();

            if (perc >= 99.9) {

                waterWave.setShowNumerical(false);
                // After completion the wave is set to 120 with speed 0 and no number, so it shows
                // full and still.
                waterWave.setProgress(120f);
                waterWave.setWaveSpeed(0f);
                fadeLevel = 1f;
                setFadeLevel(fadeLevel);

                // completed is set before the delayed dialog, so readings during the wait are
                // dropped and the dialog is posted once per completion.
                completed = true;
                dolphinImage.setVisibility(View.VISIBLE);
                dolphinImage.clearAnimation();
                // Spins the dolphin one turn from 360 to 0 degrees around its center over 2
                // seconds and holds the end pose; the dialog follows 1 second after the spin ends.
                RotateAnimation rotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setFillAfter(true);
                rotate.setRepeatCount(0);
                rotate.setDuration(2000);
                dolphinImage.startAnimation(rotate);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCompletionDialog();
                    }
                }, 3000);
            }
        }
    }

    /**
     * Appends rr at x position set.o() to the set at index 0, creating that set on first use. It
     * then refreshes the chart and scrolls with chart.a(data.k()).
     */
    private void addChartEntry(final int rr) {

        j data = chart.getData();

        if (data != null) {
            k set = (k) data.a(0);

            if (set == null) {

                set = createDataSet();
                data.a(set);

            }

            // add a new x-value first
            data.a(new i(set.o(), rr), 0);
            data.c();

            // let the chart know it's data has changed
            chart.h();

            // Shows at most 10 x-values, half the window CandleFragment uses.
            chart.setVisibleXRangeMaximum(10);

            chart.a(data.k());

        }
    }

    /**
     * Starts the wave at the speed stored under breathValue in the app-name preferences, 5.8 if
     * absent. startTime is zeroed so the first on state starts the clock.
     */
    private void initViews() {

        prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        centerCircleLayout = (LinearLayout) rootView.findViewById(R.id.training_activity_lin_center_circle_main);
        chartContainer = (LinearLayout) rootView.findViewById(R.id.training_activity_lin_linechart_small);
        waterWave = (WaterWaveProgress) rootView.findViewById(R.id.waterWaveProgress1);
        waterWave.setWaveSpeed(prefs.getFloat("breathValue", 5.8f));
        waterWave.startWave();
        dolphinImage = (ImageView) rootView.findViewById(R.id.training_activity_img_dolphin);

        startTime = 0;

        statusText = (TextView) rootView.findViewById(R.id.fragcirclegraph_txt_pink_animation_status);
        backgroundImage = (ImageView) rootView.findViewById(R.id.fragcirclegraph_img_pink_animation_bg);

    }

    /**
     * Builds the set added at index 0 on the first reading, with the same settings as
     * CandleFragment.
     */
    private k createDataSet() {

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
     * Creates a chart with empty data, pulled up by a 40-pixel negative margin and with touch off,
     * then adds it to chartContainer. It is called from onCreateView and, after removeAllViews, on
     * repeat.
     */
    private void setupChart() {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = lp.topMargin - 40;
        chart = new com.a.a.a.c.e(getActivity());
        chart.setLayoutParams(lp);
        chart.setOnChartValueSelectedListener(((TrainingActivity) getActivity()));
        chart.setDescription("");
        chart.setNoDataTextDescription(getResources().getString(R.string.noheartratedata));
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(false);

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

    /**
     * Shows the scanning string and pulses the status text from half to full opacity every second,
     * repeating without end. Unlike CandleFragment, it leaves the background alpha alone.
     */
    public void startBlink() {

        statusText.setAlpha(1f);
        statusText.setText(getResources().getString(R.string.scanning));

        blinkAnimation = new AlphaAnimation(0.5f, 1);

        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setStartOffset(0);
        blinkAnimation.setFillAfter(true);

        statusText.startAnimation(blinkAnimation);
    }

    public void setFadeLevel(float value) {

    }

    /**
     * State 1 starts the blink if resumed and not already blinking, and starts the clock once per
     * run. Any other value stops the blink and clears blinking, even when not resumed.
     */
    public void setWaveState(int state) {

        if (state == 1) {

            if (resumed && !blinking) {

            	startBlink();

            	blinking = true;

            }

            // Later on states keep the first start time, so a reconnect does not reset the timer.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }

        } else {
        	stopBlink();
        	blinking = false;
        }
    }

    /**
     * rr is the plotted value. The status text shows score / 10 with integer division; for
     * example, 257 shows "25".
     */
    public void updateReading(final int rr, final int bpm, int streak, final int color, final int score) {

        // After completion, readings are ignored until the repeat button clears completed.
        if (!completed) {

            updateProgress(rr, streak);

            addChartEntry(rr);

            lastRr = rr;

            // The background is made visible on each reading and tinted by multiplying color into
            // its drawable.
            backgroundImage.setAlpha(1f);

            backgroundImage.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

            statusText.setText("" + (int) Math.floor(score / 10));

        }
    }

    public void stopBlink() {

        statusText.setAlpha(0f);

        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }

    }

    /**
     * Time runs from startTime. A 125-second run gives diffTime 125, minutes 2 and seconds 5,
     * shown as 2:05.
     */
    public void showCompletionDialog() {

        long finishTime = System.currentTimeMillis();

        long diffTime = (finishTime - startTime) / 1000;

        long minutes = (long) Math.floor(diffTime / 60);

        long seconds = diffTime - minutes * 60;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (seconds >= 10) {
            builder.setMessage(getResources().getString(R.string.goalcompletedin) + " " + minutes + ":" + seconds);
        } else {
            builder.setMessage(getResources().getString(R.string.goalcompletedin) + " " + minutes + ":0" + seconds);
        }

        // Cleared right away. Repeat sets a new start directly; otherwise the next on state sets
        // one.
        startTime = 0;

        builder.setNegativeButton(getResources().getString(R.string.repeat), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Repeat hides the dolphin, replaces the chart, clears completed and the samples,
                // and restores the wave's number and stored speed.
                dolphinImage.clearAnimation();
                dolphinImage.setVisibility(View.GONE);

                chartContainer.removeAllViews();
                setupChart();

                completed = false;

                waterWave.setShowNumerical(true);
                waterWave.setWaveSpeed(prefs.getFloat("breathValue", 5.8f));

                ((TrainingActivity) getActivity()).clearSamples();

                // Both the running total and the wave are zeroed, so the next run fills from
                // empty.
                progressValue = 0.;

                waterWave.setProgress(0f);
                
                // The clock restarts here because setWaveState only sets startTime when it is 0.
                startTime = System.currentTimeMillis();
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.playnext), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Play next replaces this fragment with CandleFragment and advances the activity's
                // fragmentIndex by one.
                dialog.dismiss();

                ((TrainingActivity) getActivity()).switchFragment(new CandleFragment(), "fragCandle", false, true);

                ((TrainingActivity) getActivity()).fragmentIndex = ((TrainingActivity) getActivity()).fragmentIndex + 1;
            }
        });

        AlertDialog alert = builder.create();
        // Drops the title bar before show, while the window can still accept feature requests.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Session stats are saved as soon as the dialog appears, before either button is pressed.
        alert.show();

        ((TrainingActivity) getActivity()).saveSessionStats();

    }

    /**
     * Any exception from inflating or setting up views is printed and swallowed, and rootView is
     * returned as it stands.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        try {

            rootView = inflater.inflate(R.layout.fragcirclegraph, container, false);

            initViews();
            setupChart();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Zeroed so the first reading after a resume only records lastRr and adds no progress.
        lastRr = 0;

        ((TrainingActivity) getActivity()).playMedia(R.raw.musicinspire, R.raw.relaxingwave, R.raw.relaxingwavepl);

        // resumed is set before setWaveState, so a live connection starts the blink.
        resumed = true;

        if (AppHelper.getConnection() != null) {
            if (AppHelper.getConnection().isConnected()) {
                setWaveState(1);
            }
        }

        Toast.makeText(DatabaseHelper.context, getResources().getString(R.string.ridethewave), Toast.LENGTH_LONG).show();

        ((TrainingActivity) getActivity()).clearSamples();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((TrainingActivity) getActivity()).stopMusic();

        try {

	        // Releases the pool if one is held and drops the reference so it is not released
	        // twice.
	        if (soundPool != null) {
	        	soundPool.release();	        
	        	soundPool = null;
	        }

        } catch (Exception e) {
        	e.printStackTrace();
        }

        // onStop leaves blinking as it is. After the next onResume, an on state does not restart
        // the blink until an off state has cleared blinking.
        resumed = false;

    }

}
