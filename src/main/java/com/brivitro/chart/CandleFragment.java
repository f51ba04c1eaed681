/*
 * Runs a training screen with a rendering view from WhiteBallScreen in the center layout and a
 * small live line chart below it. The activity calls updateReading for each reading. That call
 * maps score to a fire level for the renderer, appends rr to the chart, tints the background by
 * color and shows score / 10 as the status text. setFireState, onResume, onStop and the completion
 * dialog share the resumed and fireOn flags, which decide whether the status blink runs and
 * whether the mapped level reaches the renderer. showCompletionDialog, called directly or through
 * postCompletionDialog, offers a repeat in place or a move to LiquidFragment.
 */
package com.brivitro.chart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.a.a.a.e.i;
import com.a.a.a.e.j;
import com.a.a.a.e.k;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.brivitro.database.DatabaseHelper;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.main.R;
import com.brivitro.main.TrainingActivity;
import com.brivitro.main.ValueListener;
import com.brivitro.main.WhiteBallScreen;

/**
 * Extends AndroidFragmentApplication so that initializeForView can turn the renderer into a view
 * hosted inside this fragment.
 */
public class CandleFragment extends AndroidFragmentApplication {
    /**
     * Rebuilt by setupChart when the view is created and again on each repeat; addChartEntry reads
     * its data.
     */
    private com.a.a.a.c.e chart;
    private SharedPreferences prefs;
    /**
     * Created in onCreateView; setFireLevel and the repeat action check it for null before use.
     */
    private WhiteBallScreen renderer;
    private View rootView;
    private RelativeLayout centerCircleLayout;
    private LinearLayout chartContainer;
    private ImageView backgroundImage;
    private TextView statusText;
    /**
     * Null until the first startBlink, so stopBlink checks it before cancelling.
     */
    private AlphaAnimation blinkAnimation;
    /**
     * True between onResume and onStop. The completion dialog clears it and its repeat button sets
     * it again. It gates both the blink and whether the mapped fire level is applied.
     */
    private boolean resumed = false;
    /**
     * Holds the last state given to setFireState, so repeated on or off states neither restart nor
     * stop the blink a second time.
     */
    private boolean fireOn = false;

    /**
     * Must run after rootView is inflated and before setupChart, which adds the chart to
     * chartContainer.
     */
    private void initViews() {
        chartContainer = (LinearLayout) rootView.findViewById(R.id.training_activity_lin_linechart_small);
        prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        statusText = (TextView) rootView.findViewById(R.id.fragcandle_txt_pink_animation_status);
        backgroundImage = (ImageView) rootView.findViewById(R.id.fragcandle_img_pink_animation_bg);
    }

    /**
     * Builds a new chart with an empty data object and appends it to chartContainer. The repeat
     * action removes all views first, so only one chart stays in the container.
     */
    private void setupChart() {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The margin starts at 0, so this sets it to -40 pixels and pulls the chart upward.
        lp.topMargin = lp.topMargin - 40;
        chart = new com.a.a.a.c.e(getActivity());

        chart.setLayoutParams(lp);
        // The hosting activity must be a TrainingActivity, or this cast throws ClassCastException;
        // selected values are reported to it.
        chart.setOnChartValueSelectedListener(((TrainingActivity) getActivity()));

        // no description text
        chart.setDescription("");

        chart.setNoDataTextDescription(getResources().getString(R.string.noheartratedata));

        // disable touch gestures
        chart.setTouchEnabled(false);

        // enable scaling, disable dragging
        chart.setDragEnabled(false);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);

        // The data starts with no set. addChartEntry adds the first set lazily when it finds none
        // at index 0.
        j data = new j();
        data.b(Color.WHITE);
        data.a(false);


        // add empty data
        chart.setData(data);

        // get the legend (only possible after setting data)
        com.a.a.a.d.c l = chart.getLegend();

        // modify the legend ...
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

        // Adds the chart as a child of the container; the repeat action clears the container
        // before calling this again.
        chartContainer.addView(chart);

    }

    /**
     * Builds the set stored at index 0, bound to the left axis. It is called only when
     * addChartEntry finds no set.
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
     * updateReading passes rr here. The value is appended at x position set.o() to the set at
     * index 0, which is created on first use, and then the chart is refreshed and scrolled with
     * chart.a(data.k()).
     */
    private void addChartEntry(final int bpmValue) {

        j data = chart.getData();

        if (data != null) {

            k set = (k) data.a(0);

            if (set == null) {

                set = createDataSet();
                data.a(set);

            }

            // add a new x-value first
            data.a(new i(set.o(), bpmValue), 0);
            data.c();

            // let the chart know it's data has changed
            chart.h();

            // At most 20 x-values are shown at once, so older points scroll out of view.
            chart.setVisibleXRangeMaximum(20);

            chart.a(data.k());

        }

    }

    /**
     * Shows the play-next string and pulses the status text from half to full opacity every
     * second, repeating without end. It also makes the background visible; stopBlink hides both
     * again.
     */
    public void startBlink() {

        statusText.setAlpha(1f);
        statusText.setText(getResources().getString(R.string.playnext));

        // A new animation is built on each call, and it replaces the reference that stopBlink
        // cancels.
        blinkAnimation = new AlphaAnimation(0.5f, 1);

        blinkAnimation.setDuration(1000);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setStartOffset(0);
        blinkAnimation.setFillAfter(true);

        backgroundImage.setAlpha(1f);

        statusText.startAnimation(blinkAnimation);

    }

    /**
     * Ignored until onCreateView has created the renderer.
     */
    public void setFireLevel(int level) {

        if (renderer != null) {
            renderer.setFireLevel(level);
        }

    }

    /**
     * Maps score to a fire level from 0 to 10. For example, 300 gives 4, any value of 9990 or
     * more gives 10, and negative values give 0. The chart plots rr, the first argument, not
     * score.
     */
    public void updateReading(final int rr, int heartRate, final int score, final int color) {
        // map the reading to a fire level from 0 to 10
        int level = 0;
    	if (score < 50) {
            level = 0;
        } else if (score < 100) {
            level = 1;
        } else if (score < 150) {
            level = 2;
        } else if (score < 250) {
            level = 3;
        } else if (score < 400) {
            level = 4;
        } else if (score < 600) {
            level = 5;
        } else if (score < 1200) {
            level = 6;
        } else if (score < 2400) {
            level = 7;
        } else if (score < 5000) {
            level = 8;
        } else if (score < 9990) {
            level = 9;
        } else {
            level = 10;
        }

        // Readings that arrive while paused, while the dialog is open or while the fire is off
        // drive the renderer to level 0 instead of the mapped level.
        if (resumed && fireOn) {
            setFireLevel(level);
        } else {
            setFireLevel(0);
        }

        // The chart, tint and text update on every reading, whatever the state of resumed or
        // fireOn.
        addChartEntry(rr);

        // color is used as an ARGB color and multiplied into the background drawable.
        backgroundImage.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // score / 10 is integer division before floor, so 257 shows "25" and -5 shows "0".
        statusText.setText("" + (int)Math.floor(score/10));

    }

    /**
     * Hides the text and background through alpha rather than visibility, so they keep their
     * layout space. The null check lets this run before any startBlink.
     */
    public void stopBlink() {
        statusText.setAlpha(0f);
        backgroundImage.setAlpha(0f);
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }

    }

    /**
     * Posts showCompletionDialog to the UI thread so callers on other threads can trigger it;
     * getActivity must still be attached when this runs.
     */
    public void postCompletionDialog(final int t) {

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                showCompletionDialog(t);
            }
        });
    }

    public void showCompletionDialog(int t) {

        // While the dialog is open, readings set level 0 and setFireState cannot toggle the blink.
        resumed = false;

        // t is in seconds. For t = 125, integer division gives minutes 2 and seconds 5.
        long minutes = (long) Math.floor(t / 60);

        long seconds = t - minutes * 60;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Seconds under 10 get a leading zero, so 125 seconds reads 2:05.
        if (seconds >= 10) {

            builder.setMessage(getResources().getString(R.string.perdecttaskcompletedin) + " " + minutes + ":" + seconds + "! " + getResources().getString(R.string.perdecttaskcompletedin2));

        } else {

            builder.setMessage(getResources().getString(R.string.perdecttaskcompletedin) + " " + minutes + ":0" + seconds + "! " + getResources().getString(R.string.perdecttaskcompletedin2));

        }


        builder.setNegativeButton(getResources().getString(R.string.repeat), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Repeat swaps in a fresh empty chart, resets the renderer timer, clears the
                // activity's samples and resumes updates without reopening the fragment.
                chartContainer.removeAllViews();
                setupChart();

                if (renderer != null) {
                    renderer.resetTimer();
                }

                ((TrainingActivity) getActivity()).clearSamples();

                resumed = true;

            }

        });


        builder.setPositiveButton(getResources().getString(R.string.playnext), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Play next replaces this fragment with LiquidFragment and advances the activity's
                // fragmentIndex by one.
                dialog.dismiss();

                ((TrainingActivity) getActivity()).switchFragment(new LiquidFragment(), "fragLiquid", false, true);

                ((TrainingActivity) getActivity()).fragmentIndex = ((TrainingActivity) getActivity()).fragmentIndex + 1;

            }
        });


        AlertDialog alert = builder.create();
        // Drops the title bar; window features have to be requested before the dialog's content is
        // installed, which happens on show.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Session stats are saved as soon as the dialog appears, before the user picks either
        // button.
        alert.show();

        ((TrainingActivity) getActivity()).saveSessionStats();

    }

    /**
     * State 1 turns the fire on and any other value turns it off. The blink starts only on an
     * off-to-on change while resumed, and stops only on an on-to-off change while resumed; fireOn
     * is updated in every case.
     */
    public void setFireState(int state) {

        if (state == 1) {

            if (resumed && !fireOn) {
                startBlink();
            }

            fireOn = true;

        } else {

            if (resumed && fireOn) {
                stopBlink();
            }

            // Turning off always zeroes the renderer, even when the fragment is not resumed.
            setFireLevel(0);

            fireOn = false;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // The layout is inflated without attaching it; the framework adds rootView to container.
        rootView = inflater.inflate(R.layout.fragcandle, container, false);

        centerCircleLayout = (RelativeLayout) rootView.findViewById(R.id.training_activity_rel_center_circle_main);

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

        // The activity must implement ValueListener, and it is handed to the renderer.
        renderer = new WhiteBallScreen(((ValueListener) getActivity()));

        // Returns the view that displays the renderer with the default configuration in cfg.
        final View view = initializeForView(renderer, cfg);

        final Handler handler = new Handler();

        // The renderer view joins centerCircleLayout 800 ms after creation rather than at once;
        // the Handler posts to the thread running onCreateView.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                centerCircleLayout.addView(view);
            }
        }, 800);

        initViews();

        setupChart();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts each resume at level 0, so the fire stays low until readings arrive with the fire
        // on.
        setFireLevel(0);

        // resumed is set before setFireState, so a live connection starts the blink.
        resumed = true;

        if (AppHelper.getConnection() != null) {
            if (AppHelper.getConnection().isConnected()) {
                // Only a connected link turns the fire on here; otherwise fireOn keeps whatever
                // onStop or earlier calls left.
                setFireState(1);
            }
        }

        ((TrainingActivity) getActivity()).playMedia(R.raw.musicfire, R.raw.innerenergy, R.raw.innerenergypl);

        // The toast uses the static DatabaseHelper.context rather than the activity.
        Toast.makeText(DatabaseHelper.context, getResources().getString(R.string.makebigfire), Toast.LENGTH_LONG).show();

        ((TrainingActivity) getActivity()).clearSamples();

    }

    /**
     * The blink is stopped only if it was running, and the fire is turned off with it, so onResume
     * starts the blink again. Clearing resumed makes later readings drive the level to 0.
     */
    @Override
    public void onStop() {

        super.onStop();

        ((TrainingActivity) getActivity()).stopMusic();


        if (resumed && fireOn) {
            stopBlink();
            fireOn = false;
        }

        resumed = false;

    }


}
