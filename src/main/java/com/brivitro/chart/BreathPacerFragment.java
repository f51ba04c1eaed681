/*
 * Runs a paced-breathing exercise in which a Timer-driven BreathTimerTask moves tickCount from 0
 * to 100 while inhaling and back to 0 while exhaling, mirrors it in progressBar, and counts down
 * breathCount at the end of each inhale until a completion dialog appears. The up and down arrows
 * change the breath rate, save it under "breathValue" and restart the timer. Ticks only advance
 * while both isActive and isConnected are true. isActive is set in onResume and cleared in onStop
 * and showDoneDialog; isConnected is set in onCreateView and onStateChanged. Heart-rate readings
 * passed to onHeartRateData are plotted on the chart built in setupChart and tint the status
 * background. onCreateView must run first, because findViews assigns the preferences and views
 * that every other method reads.
 */
package com.brivitro.chart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.e.i;
import com.a.a.a.e.j;
import com.a.a.a.e.k;
import com.brivitro.database.DatabaseHelper;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.main.FLOWHRV;
import com.brivitro.main.R;
import com.brivitro.main.TrainingActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BreathPacerFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

	private View rootView;
	
	private LinearLayout pacerContainer, smallChartContainer;
	private TextView speedText, breathsText, animationStatusText, helpText;
	private ImageView arrowUp, arrowDown, arrowMiddle;
	private ProgressBar progressBar;
	private Timer timer;
	private com.a.a.a.c.e lineChart;
	
	private DatabaseHelper databaseHelper;
	private FLOWHRV flowApp;
	private SharedPreferences preferences;
	
	private ArrayList<Integer> valueHistory = null;
	
	/**
	 * The 5.8 default matches the fallback used when "breathValue" is read in onCreateView.
	 */
	private float breathRate = 5.8f, elapsedTime = 0;
	/**
	 * Breaths left in the session. The timer thread decrements it, and the UI thread displays it
	 * and resets it.
	 */
	private int breathCount;
	/**
	 * Progress position, from 0 to 100. The timer task changes it and onClick resets it.
	 */
	int tickCount = 0;
	private boolean isInhaling = true;
	int initialTicks=50;
	private BreathTimerTask timerTask;
	
	private boolean isActive=false, isConnected=false;
	private AlphaAnimation fadeAnimation;
	private ImageView animationBackground;
	
	/**
	 * Seconds for one inhale or one exhale. For example, 5.8 breaths per minute gives 60 / 5.8 / 2
	 * ≈ 5.17 s.
	 */
	float breathPeriod;

	/**
	 * set view click listeners.
	 */
	private void setClickListeners(){
		arrowUp.setOnClickListener(this);
		arrowDown.setOnClickListener(this);
	}
	
	/**
	 * find view references.
	 */
	private void findViews(){

		flowApp = (FLOWHRV)getActivity().getApplicationContext();
		databaseHelper = flowApp.getDatabase();
		
		preferences = getActivity().getSharedPreferences(
				getString(R.string.app_name), Context.MODE_PRIVATE);
	
		smallChartContainer = (LinearLayout)rootView.findViewById(R.id.training_activity_lin_linechart_small);
		pacerContainer = (LinearLayout)rootView.findViewById(R.id.fragment_breathpacer_lin_main_breath_pacer);
		valueHistory = new ArrayList<Integer>();
		
		speedText = (TextView)rootView.findViewById(R.id.breathpacer_txt_count);
		breathsText = (TextView)rootView.findViewById(R.id.breathpacer_txt_breaths);
		arrowUp = (ImageView)rootView.findViewById(R.id.breathpacer_img_arrowup);
		arrowDown = (ImageView)rootView.findViewById(R.id.breathpacer_img_arrowdown);
		arrowMiddle = (ImageView)rootView.findViewById(R.id.breathpacer_img_arrowmiddle);
		progressBar = (ProgressBar)rootView.findViewById(R.id.training_activity_rel_center_circle_breathpacer_progress);
		animationStatusText = (TextView)rootView.findViewById(R.id.fragbreathpacer_txt_pink_animation_status);
		helpText = (TextView)rootView.findViewById(R.id.breathpacer_txt_help);
		// Starts with no breathing cue. A cue appears only when the animation starts or the timer
		// crosses a phase.
		helpText.setText("");
		animationBackground = (ImageView)rootView.findViewById(R.id.fragbreathpacer_img_pink_animation_bg);
	}
	

	/**
	 * set up chart to display heart rate values.
	 */
	private void setupChart(){
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// A fresh LayoutParams has a top margin of 0, so this gives -40, which pulls the chart
		// upward inside its container.
		param.topMargin -= 40;
	
		lineChart = new com.a.a.a.c.e(getActivity());
		lineChart.setLayoutParams(param);

		// The cast requires the host activity to be a TrainingActivity. Otherwise the
		// ClassCastException ends setup inside onCreateView's catch.
		lineChart.setOnChartValueSelectedListener((TrainingActivity)getActivity());
		// no description text
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription(getResources().getString(R.string.noheartratedata));

		// disable touch gestures
		lineChart.setTouchEnabled(false);

		// disable dragging, enable scaling
		lineChart.setDragEnabled(false);
		lineChart.setScaleEnabled(true);
		lineChart.setDrawGridBackground(false);

		// if disabled, scaling can be done on x- and y-axis separately
		lineChart.setPinchZoom(false);

		// create empty chart data
		j data = new j();
		data.b(Color.WHITE);
		data.a(false);

		// add empty data
		lineChart.setData(data);

		com.a.a.a.d.c l = lineChart.getLegend();
		l.a(com.a.a.a.d.c.b.LINE);
		l.d(Color.WHITE);
		l.c(false);

		com.a.a.a.d.f xl = lineChart.getXAxis();
		xl.a(com.a.a.a.d.f.a.BOTTOM);
		xl.d(Color.rgb(55, 98, 189));
		xl.a(10f);
		xl.b(3629757);
		xl.a(Color.rgb(16, 28, 53));
		xl.a(true);
		xl.d(true);
		xl.c(true);
		xl.b(false);

		com.a.a.a.d.g leftAxis = lineChart.getAxisLeft();

		leftAxis.d(true);
		leftAxis.a(0.005f);
		leftAxis.d(Color.rgb(55, 98, 189));
		leftAxis.b(3629757);
		leftAxis.a(Color.rgb(16, 28, 53));
		leftAxis.a(true);
		leftAxis.c(true);
		leftAxis.b(false);

		// get the right y axis of the chart
		com.a.a.a.d.g rightAxis= lineChart.getAxisRight();
		// don't show the values
		rightAxis.c(false);
		
		// lineChart is assigned only in this method, so addChartEntry depends on setupChart having
		// already run.
		smallChartContainer.addView(lineChart);
	}

    /**
     * create empty data set object.
     * @return initialised DataSet object.
     */
	private k createDataSet(){
		// Called from addChartEntry only when the chart data has no first set yet, so it is
		// created when the first heart-rate value arrives.
		k set = new k(null, "Dynamic Data");
		set.a(k.a.CUBIC_BEZIER);
		set.a(com.a.a.a.d.g.a.LEFT);
		set.c(-10846001);
		set.h(-10846001);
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
	 * Clears isActive so the timer stops advancing while the dialog is open. Repeat reloads the
	 * breath count and resumes, while play next switches to WaveFragment and advances
	 * fragmentIndex. Session stats are saved as soon as the dialog is shown, before the user
	 * chooses.
	 */
	public void showDoneDialog(){
        isActive=false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.done));
        builder.setNegativeButton(getResources().getString(R.string.repeat), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // The count is refilled before isActive is set, so the next tick already sees it.
                // The task is then exhaling from 100, so the new session begins with an exhale.
                updateBreathCount();
                isActive=true;
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.playnext), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                (( (TrainingActivity)getActivity())).switchFragment(new WaveFragment(), "fragCircleGraph", false, true);
                ((TrainingActivity)getActivity()).fragmentIndex = ((TrainingActivity)getActivity()).fragmentIndex +1 ;
            }
        });
        final AlertDialog finishDialog = builder.create();
        finishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        finishDialog.show();

        ((TrainingActivity)getActivity()).saveSessionStats();

    }

	/**
	 * commit writes synchronously. onCreateView reads the value back the next time the fragment is
	 * created.
	 */
	protected void saveBreathValue(float val) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("breathValue", val);
		edit.commit();
	}

    /**
     * Reacts only to transitions: a repeated state 1 while already connected, or a repeated
     * disconnect, changes nothing.
     */
    public void onStateChanged(int state){
        // state 1 means the device is connected
        if (state == 1){
            if (isActive && (! isConnected))
                startBreathAnimation();
            isConnected = true;
        }else{
            if (isActive && isConnected){
                stopBreathAnimation();
            }
            isConnected = false;
        }

    }

    /**
     * data from HR device.
     * @param value
     * @param rsaValue
     * @param hrvColor
     */
    public void onHeartRateData(int value, int rsaValue, int hrvColor){
        if (valueHistory != null)
            valueHistory.add(value);
        addChartEntry(value);
        // Restores full opacity on the background, then multiplies its drawable by the colour
        // supplied with the reading.
        animationBackground.setAlpha(1.0f);
        animationBackground.getBackground().setColorFilter(hrvColor, PorterDuff.Mode.MULTIPLY);
        // Integer division drops the remainder, so an rsaValue of 57 shows as "5". This replaces
        // the text set by startBreathAnimation.
        animationStatusText.setText(rsaValue/10 + "");
    }

	// timer task that drives the inhale/exhale progress cycle
	class BreathTimerTask extends TimerTask {
		
		/**
		 * Runs on the Timer thread, so each text change is posted with runOnUiThread. Nothing
		 * moves unless the session is active and a device is connected.
		 */
		@Override
		public void run() {

			if (isActive && isConnected) {

				if (isInhaling) {

					tickCount++;
					// With a timer interval of breathPeriod*10 ms, the 100 ticks to this point
					// last about one inhale.
					if (tickCount == 100) {

						isInhaling = false;
						// Each completed inhale uses up one breath. For example, 3 becomes 2,
						// while 1 becomes 0 and shows the done dialog.
						if (breathCount > 1){
							breathCount--;
						}else{
							breathCount=0;
							getActivity().runOnUiThread(new Runnable(){

								@Override
								public void run() {
									showDoneDialog();
								}
								
							});
						}
						getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {

								helpText.setText(getResources().getString(R.string.mouthbreathout));
								breathsText.setText(breathCount + "");

							}
						});
					}
				} else {
					tickCount--;
					
					// The end of an exhale only flips the phase back to inhaling; breathCount
					// changes only at the end of an inhale.
					if (tickCount == 0) {
						isInhaling = true;
						getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {

								helpText.setText(getResources().getString(R.string.nosebreathein));
							}
							
						});
					}
				}
			
			// Updated on every active tick, so the bar rises during an inhale and falls during an
			// exhale.
			progressBar.setProgress(tickCount);
			}
		}
	}

    /*
    * add heart rate value to chart.
    */
    private void addChartEntry(int val){
        // Does nothing if the chart has no data object. Otherwise it adds the reading to the first
        // data set, creating that set on first use, and keeps at most 10 entries in view.
        j data = lineChart.getData();
        if (data != null) {
            com.a.a.a.h.b.e set = data.a(0);

            if (set == null) {
                set = createDataSet();
                data.a(set);
            }

            data.a(new i(set.o(), val), 0);
            data.c();
            // let the chart know it's data has changed
            lineChart.h();
            // limit the number of visible entries
            lineChart.setVisibleXRangeMaximum(10);

            // move to the latest entry
            lineChart.a(data.k());

        }
    }

	/**
	 * @param br the breath rate to set, in breaths per minute
	 */
	private void setBreathRate(float br) {
		// String.format uses the default locale, so the decimal separator may be a comma.
		speedText.setText("Speed: " + String.format("%.1f", br));
        isInhaling = true;

        // seconds for one inhale or exhale
        breathPeriod = ((60f / br) / 2);
		
		startBreathTimer(breathPeriod);
	}

    /**
     * start breath timer.
     * @param period duration of one inhale or exhale in seconds
     */
    private void startBreathTimer(float period){
        // update the breath animator time and start it.
        int timerInterval = (int) ((period * 1000) / 100);
        // Cancels any running timer so that two tasks never change tickCount at once. A cancelled
        // Timer cannot be reused, which is why a new one is created.
        stopTimers();
        timer = new Timer();
        timerTask = new BreathTimerTask();
        // Starts after 1 ms with fixed-delay repeats. For example, 5.17 s gives (int) 51.7 = 51 ms
        // per tick, so 100 ticks take about 5.1 s.
        timer.schedule(timerTask, 1, timerInterval);
    }
	
	private void updateBreathCount(){
		// The count is the stored "heartrateTime" (default 2) times breathRate, rounded. With the
		// audio guide on, the stored value is raised to at least 3. For example, 2 with the guide
		// on becomes 3, and 3 × 5.8 = 17.4 rounds to 17.
		breathCount = preferences.getInt("heartrateTime", 2);
		
		if (preferences.getBoolean("audioGuide", true) == true && breathCount < 3){
			breathCount = 3;
		}
		
		breathCount = Math.round(breathCount * breathRate);
		breathsText.setText(breathCount + "");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Any failure during setup is only printed, and rootView is still returned, even if it is
		// null because inflation failed.
		try{
		rootView = inflater.inflate(R.layout.fragbreathpacer, container, false);
		findViews();
		setClickListeners();
		setupChart();
		// set breath rate
		breathRate = preferences.getFloat("breathValue", 5.8f);
		// Starts the timer right away, but ticks do not advance until onResume sets isActive and a
		// device is connected.
		setBreathRate(breathRate);
		updateBreathCount();
		}catch(Exception e){
			e.printStackTrace();
		}

        // Samples the connection once here. Later changes arrive through onStateChanged.
        if (AppHelper.getConnection() != null && AppHelper.getConnection().isConnected())
            isConnected = true;
        else
            isConnected = false;

		return rootView;
	}// on create
	

	@Override
	public void onDestroy(){
		super.onDestroy();
		// The timer survives onStop, where only isActive pauses it, and is cancelled only here.
		this.stopTimers();
	}

	@Override
	public void onClick(View view) {

		// breath rate ranges from 4 up to 8, with 0.5 increment
		if (view == arrowUp){
			// The clamp keeps the rate between 4 and 8, but the steps keep the offset of the
			// starting value. From 5.8, presses give 6.3, 6.8, 7.3 and 7.8, and then 8.3, which is
			// clamped to 8.
			breathRate += 0.5;
			if (breathRate > 8)
				breathRate = 8;
		}else if (view == arrowDown){
			breathRate -= 0.5;
			if (breathRate < 4)
				breathRate = 4;
		}
		
		if (view == arrowUp || view == arrowDown){
			// handle breath recycle timer
			this.stopTimers();
			// setBreathRate also sets isInhaling, so the new rate starts a fresh inhale from 0.
			// The progress bar is only redrawn on the next active tick.
			tickCount = 0;
			elapsedTime = 0;
			// The new rate is saved, the timer is restarted at the new period, and the breath
			// count is recomputed from it.
			this.saveBreathValue(breathRate);
			this.setBreathRate(breathRate);
			this.updateBreathCount();
		}
	}
	
	public void stopTimers(){
		if (timer != null)
			timer.cancel();
		if (timerTask != null)
			timerTask.cancel();
	}

	@Override
	public void onStop() {
		super.onStop();
        ((TrainingActivity)getActivity()).stopMusic();

        // The animation is stopped only if it could have been started, meaning the session was
        // active and connected.
        if (isActive && isConnected){
            stopBreathAnimation();
        }

        isActive = false;
	}
	


    /**
     * Shows the play-next text pulsing between half and full opacity once a second, indefinitely,
     * together with the breathe-in cue.
     */
    public void startBreathAnimation(){
        animationStatusText.setAlpha(1.0f);
        animationStatusText.setText(getResources().getString(R.string.playnext));
        fadeAnimation = new AlphaAnimation(0.5f, 1.0f);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setStartOffset(0);
        fadeAnimation.setFillAfter(true);
        animationStatusText.startAnimation(fadeAnimation);
        helpText.setText(getResources().getString(R.string.nosebreathein));
    }

    public void stopBreathAnimation(){
        // Alpha 0 hides the status text. The animation is cancelled separately because it keeps
        // its own alpha.
        animationStatusText.setAlpha(0.0f);
        helpText.setText(" ");
        if (fadeAnimation != null)
            fadeAnimation.cancel();// stop an ongoing animation
    }
	@Override
	public void onResume() {

        super.onResume();
        ((TrainingActivity)getActivity()).playMedia(R.raw.musicbreath, R.raw.instantstressrelief, R.raw.instantstressreliefpl);

        // Checked before isActive is set. If the connection came up since onCreateView,
        // onStateChanged(1) below starts the animation instead, and in the already-connected case
        // it does nothing.
        if (isConnected && (!isActive))
            startBreathAnimation();

		isActive=true;
        ((TrainingActivity)getActivity()).clearSamples();

        if (AppHelper.getConnection() != null)
            if (AppHelper.getConnection().isConnected())
                onStateChanged(1);

        // Uses the static DatabaseHelper.context, which is set only when a DatabaseHelper has been
        // constructed.
        Toast.makeText(DatabaseHelper.context, getResources().getString(R.string.breathhelp), Toast.LENGTH_LONG).show();

		
	}// fragment resume
}// fragment
