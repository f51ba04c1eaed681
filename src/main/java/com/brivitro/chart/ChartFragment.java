/*
 * Hosts the balance game and a live heart-rate chart in one fragment, and plays background music
 * while the fragment is visible. onCreateView inflates the layout, creates the game, reads
 * preferences and builds the chart. After that, the hosting activity feeds each reading into
 * addHeartRate, which stores it, plots it and passes it to the game. onResume starts looping music
 * unless the backgroundMusic preference is off, and onStop stops it.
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

import com.a.a.a.e.i;
import com.a.a.a.e.j;
import com.a.a.a.e.k;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.brivitro.database.DatabaseHelper;
import com.brivitro.main.BalanceGameScreen;
import com.brivitro.main.R;
import com.brivitro.main.TrainingActivity;
import com.brivitro.main.ValueListener;

import java.util.ArrayList;

/**
 * @description LibGDX fragment that runs the game and holds a line chart
 * 				fed with heart rate values. When background music is enabled
 * 				in the preferences, it plays looping music from the resources.
 * */
public class ChartFragment extends AndroidFragmentApplication {

	private BalanceGameScreen game;
	private View gameView;
	private View rootView;
	private SharedPreferences prefs;
	private LinearLayout chartContainer;
	private RelativeLayout centerCircle;
	private com.a.a.a.c.e chart;
	private MediaPlayer player;
	/**
	 * Starts null and is created in initViews; while it is null, addHeartRate skips it but still
	 * plots the value and passes it to the game. Nothing here clears it, so it grows by one entry
	 * per reading.
	 */
	private ArrayList<Integer> heartRates = null;

	/**
	 * Must run after rootView is inflated and before setupChart, which adds the chart to
	 * chartContainer; prefs set here are read in onResume, which the fragment lifecycle calls
	 * after onCreateView.
	 */
	private void initViews() {

		chartContainer = (LinearLayout) rootView.findViewById(R.id.fragwhiteball_lin_linechart_small);
		heartRates = new ArrayList<Integer>();
		prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	/**
	 * A player that is still playing is stopped and released before a new one is created, so a
	 * repeated onResume does not stack two looping tracks. Any failure, including the null that
	 * MediaPlayer.create returns when it cannot build a player, is caught and printed, and music
	 * simply stays off. DatabaseHelper.context must already be set.
	 */
	private void startMusic() {
		try {
			if (player != null && player.isPlaying()) {
				player.stop();
				player.release();
			}
			player = MediaPlayer.create(DatabaseHelper.context, R.raw.m1);
			player.setLooping(true);
			player.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the chart has no data object the reading never reaches the chart, though addHeartRate has
	 * already stored it. When the lookup at index 0 returns null, createDataSet supplies a set
	 * that is passed back to the data before the point is built.
	 */
	private void addChartPoint(int rate) {
		j data = chart.getData();
		if (data != null) {
			k dataSet = (k) data.a(0);
			if (dataSet == null) {
				dataSet = createDataSet();
				data.a(dataSet);
			}
			data.a(new i(dataSet.o(), rate), 0);
			data.c();
			chart.h();
			// The visible x range is reset to at most 10 after every new point.
			chart.setVisibleXRangeMaximum(10);
			chart.a(data.k());
		}
	}

	/**
	 * Called from onStop; only a player that is currently playing is stopped and released, and
	 * errors are printed rather than thrown so the fragment keeps stopping normally.
	 */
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
	 * Builds the chart in code with an empty data object and adds it to chartContainer, so
	 * initViews must have run first. The hosting activity must be a TrainingActivity, because it
	 * is cast to one to receive value-selected callbacks; any other host throws ClassCastException
	 * here.
	 */
	private void setupChart() {

		// chart fills its parent
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		chart = new com.a.a.a.c.e(getActivity());
		chart.setLayoutParams(param);

		// On Press Listener Of Chart
		chart.setOnChartValueSelectedListener(((TrainingActivity) getActivity()));

		// no description text
		chart.setDescription("");
		chart.setNoDataTextDescription("No heart rate data found");

		// disable touch gestures
		chart.setTouchEnabled(false);

		// disable dragging, enable scaling
		chart.setDragEnabled(false);
		chart.setScaleEnabled(true);

		chart.setDrawGridBackground(false);

		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(false);

		j data = new j();
		data.b(Color.WHITE);
		data.a(false);

		// add empty data
		chart.setData(data);

		// hide the legend
		chart.getLegend().c(false);

		com.a.a.a.d.f xl = chart.getXAxis();
		xl.a(com.a.a.a.d.f.a.BOTTOM);
		xl.d(Color.parseColor("#8fbbff"));

		xl.b(Color.parseColor("#000000"));
		xl.a(Color.parseColor("#8fbbff"));
		xl.a(false);

		xl.d(true);
		xl.c(true);

		xl.b(false);

		com.a.a.a.d.g leftAxis = chart.getAxisLeft();
		leftAxis.a(Color.parseColor("#8fbbff"));
		leftAxis.a(false);
		leftAxis.a(2.0f);

		leftAxis.c(true);
		leftAxis.d(Color.parseColor("#FFFFFF"));
		leftAxis.b(Color.parseColor("#000000"));
		leftAxis.b(true);

		chart.getAxisRight().c(false);

		// add the chart to its parent view
		chartContainer.addView(chart);

	}

	/**
	 * Called by addChartPoint only when no set is found at index 0, so in practice one set is
	 * built per chart and then reused.
	 */
	private k createDataSet() {

		k set = new k(null, "Dynamic Data");
		set.a(k.a.CUBIC_BEZIER);
		set.a(com.a.a.a.d.g.a.LEFT);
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
	 * chart is assigned only in setupChart, so this must not be called before onCreateView has
	 * run; game is also created there and is checked for null.
	 */
	public void addHeartRate(int heartRate) {

		if (heartRates != null) {
			heartRates.add(heartRate);
		}

		addChartPoint(heartRate);

		if (game != null)
			game.onHeartRate(heartRate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragwhileball, container, false);
		centerCircle = (RelativeLayout) rootView.findViewById(R.id.fragwhiteball_rel_center_circle_main);

		/** LibGDX Application fragment */
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// The hosting activity must also implement ValueListener, because the game receives it.
		game = new BalanceGameScreen((ValueListener) getActivity());
		gameView = initializeForView(game, config);

		// The game view is attached to the centre circle 800 ms after onCreateView returns, not at
		// once, so the circle stays empty for that time.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				centerCircle.addView(gameView);
			}
		}, 800);

		initViews();

		setupChart();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Music defaults to on when the backgroundMusic preference was never written.
		boolean background = prefs.getBoolean("backgroundMusic", true);
		if (background)
			startMusic();
	}

	@Override
	public void onStop() {
		super.onStop();

		stopMusic();
	}
}
