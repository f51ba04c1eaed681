/*
 * Runs a heart-rate training screen: it connects to a Bluetooth sensor, receives beat data as
 * broadcasts, passes the three newest values and the running state to a native calculation, and
 * turns the returned score into a colour, a feedback sound and updates for the visible chart
 * fragment. onCreate shows the line graph first, then one second later either connects to a device
 * passed in the intent or scans for the saved address. A timer offers a rescan if no device is
 * found. Swipes and fragment callbacks move through five chart screens tracked by fragmentIndex.
 * Heart rate and score pairs are collected for a saved session summary.
 */
package com.brivitro.main;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a.j.d;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.brivitro.adapter.DrawerMenuAdapter;
import com.brivitro.chart.BallFragment;
import com.brivitro.chart.BreathPacerFragment;
import com.brivitro.chart.CandleFragment;
import com.brivitro.chart.ChartFragment;
import com.brivitro.chart.LineGraphFragment;
import com.brivitro.chart.LiquidFragment;
import com.brivitro.chart.SwingFragment;
import com.brivitro.chart.WaveFragment;
import com.brivitro.database.DatabaseHelper;
import com.brivitro.device.ScannedDevice;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.heartrate.HeartRateConnection;
import com.brivitro.heartrate.ScanListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for its own buttons and as the scan listener, and receives calls
 * such as setLabel, setCount and setIndex from outside this class.
 */
public class TrainingActivity extends android.support.v4.app.FragmentActivity implements View.OnClickListener, d, AndroidFragmentApplication.Callbacks, ScanListener, ValueListener {
	/**
	 * X positions of the last touch down and touch up on the container, compared in the swipe
	 * listener.
	 */
	private float touchDownX, touchUpX;
	private ListView drawerList;
	private DrawerMenuAdapter drawerAdapter;
	private TextView menuButton;
	private ImageView instructionButton;
	private HeartRateConnection connection;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Each chart fragment is added under one of these tags and found again by it. This class never
     * passes swingTag, whiteBallTag or ballTag to switchFragment; it only looks them up.
     */
    private static String lineGraphTag="fragLineGraph", circleGraphTag="fragCircleGraph", breathPacerTag="fragBreathPacer", swingTag="fragSwing", whiteBallTag="fragWhiteBall", candleTag="fragCandle", ballTag="fragBallone", liquidTag="fragLiquid";
    /**
     * Stays null until the first switchFragment call, which is why many lookups check it first.
     */
    private android.support.v4.app.FragmentManager fragmentManager;
    private DrawerLayout drawerLayout;
    private SharedPreferences prefs;
	/**
	 * Flat list of alternating heart rate and score, two entries per accepted heart-data
	 * broadcast, read back in pairs by saveSessionStats.
	 */
	private ArrayList<Integer> samples=null;
	private DatabaseHelper historyStore;
	private Context context;
	private boolean dialogShowing=false;
	/**
	 * currentRr, lastRr and prevRr are the three newest beat values. smoothedA, score and
	 * smoothedB go back into the native calculation on every beat. lastScore is the score from the
	 * previous broadcast, streak counts qualifying beats, and color is derived from score.
	 */
	private int lastRr, streak, prevRr, smoothedA, currentRr, score, smoothedB, lastScore, color;
	/**
	 * Current screen: 1 line graph, 2 breath pacer, 3 wave, 4 candle, 5 liquid.
	 */
	public int fragmentIndex=1;
	private FrameLayout container;
	private FLOWHRV app;
	private DrawerLayout.DrawerListener drawerListener;
	private MediaPlayer musicPlayer;
	private MediaPlayer guidePlayer;
	/**
	 * Rebuilt for each feedback sound and released before the next one; soundId is the sample
	 * loaded into it.
	 */
	SoundPool soundPool;
	int soundId;
	private BluetoothDevice device;
	/**
	 * Rescan timer and its task, created together in startScanTimer and cancelled together in
	 * stopScanTimer and RescanTask.
	 */
	private Timer timer;
	private RescanTask timerTask;

	/**
	 * Takes the six values in the order built in the receiver and returns an array whose first
	 * three entries are read back as smoothedA, score and smoothedB.
	 */
	public native int[] addToCalculation(int values[]);


	static {
		// Loads the native library when the class is initialised, before any call to
		// addToCalculation.
		System.loadLibrary("data-calc");
	}
	@Override
	protected void onCreate (Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.training_activity);
		// Must run first, because the click, swipe and icon setup that follow use the views it
		// looks up.
		initViews();
		setupClickListeners();
		setupSwipeListener();
		setupIcons();
		this.currentRr = 0;
		this.lastRr = 0;
		this.prevRr = 0;
		this.smoothedA = 0;
		this.score = 0;
        this.smoothedB = 0;
        this.lastScore = 0;
        this.streak = 0;
		// Preferences file named after the app_name string; playFeedbackSound and playMedia read
		// their switches from it.
		prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		samples=new ArrayList<Integer>();
		app=(FLOWHRV) getApplicationContext();
		historyStore=app.getDatabase();
		// The first screen is the line graph, matching the initial fragmentIndex of 1; this call
		// also sets fragmentManager.
		switchFragment(new LineGraphFragment(),lineGraphTag, false, true);
		// The fragment commit is asynchronous, so the one-second delay gives the line graph time
		// to become visible. Both branches connect only if it is visible at that moment, so if
		// another screen is showing by then, nothing is started.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run () {
				if ((getIntent() != null) && getIntent().hasExtra("device")) {
					device = getIntent().getParcelableExtra("device");
					if ((fragmentManager != null) && (fragmentManager.findFragmentByTag(lineGraphTag) != null) && (fragmentManager.findFragmentByTag(lineGraphTag).isVisible())) {
						LineGraphFragment frag = (LineGraphFragment) fragmentManager.findFragmentByTag(lineGraphTag);
						// Label is the device string followed by the name, or followed by "..."
						// when the name is null or empty.
						frag.setDeviceName((device.getName() != null) && !device.getName().equalsIgnoreCase("") ? getResources().getString(R.string.device) + device.getName() : getResources().getString(R.string.device) + "...");
						connectToDevice();
					}
				} else {
					// With no device in the intent, the address and name saved by AppHelper are
					// used and a scan is started for that address.
					String mac = AppHelper.loadSetting(TrainingActivity.this, getResources().getString(R.string.strmac));
					String deviceName = AppHelper.loadSetting(TrainingActivity.this, getResources().getString(R.string.strDeviceName));

					if ((fragmentManager != null) && (fragmentManager.findFragmentByTag(lineGraphTag) != null) && (fragmentManager.findFragmentByTag(lineGraphTag).isVisible())) {
						LineGraphFragment frag = (LineGraphFragment) fragmentManager.findFragmentByTag(lineGraphTag);
						frag.setDeviceName((deviceName != null) && !deviceName.equalsIgnoreCase("") ? getResources().getString(R.string.device) + deviceName : getResources().getString(R.string.device) + "...");
						connectIfPermitted(mac);
					}
				}
			}
		}, 1000);

		// Receives every action in AppHelper's filter; it is unregistered in onDestroy, or earlier
		// when the sensor menu item is chosen.
		registerReceiver(heartReceiver, AppHelper.createActionFilter());

	}
	private void connectIfPermitted(String mac) {
		// Below API level M the scan starts without a location check. From M on it starts only
		// when AppHelper reports location enabled; otherwise nothing happens here.
		if((Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.M) || AppHelper.isLocationEnabled(TrainingActivity.this)){
			startScan(mac);
		}
	}

	private void setupSwipeListener ( ) {
		// A horizontal move of more than 200 px between down and up counts as a swipe. Right to
		// left moves forward 1→2→3→4→5→1, and left to right moves back 5→4→3→2→1→5. For example,
		// down at 600 and up at 350 gives 250, a forward swipe. ACTION_DOWN returns true so the
		// listener goes on to receive the gesture's ACTION_UP.
		container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch (View v, MotionEvent event )
			{

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						touchDownX = event.getX();
						return true;
					}
					case MotionEvent.ACTION_UP: {
						touchUpX = event.getX();
						float deltaX = touchDownX - touchUpX;
						if (Math.abs(deltaX) > 200) {
							// Right to left swipe
							if (deltaX > 0) {
								if (fragmentIndex == 1) {
									fragmentIndex = 2;
									switchFragment(new BreathPacerFragment(), breathPacerTag, false, true);
								} else if (fragmentIndex == 2) {
									fragmentIndex = 3;
									switchFragment(new WaveFragment(), circleGraphTag, false, true);
								} else if (fragmentIndex == 3) {
									fragmentIndex = 4;
									switchFragment(new CandleFragment(), candleTag, false, true);
								} else if (fragmentIndex == 4) {
									fragmentIndex = 5;
									switchFragment(new LiquidFragment(), liquidTag, false, true);
								} else if (fragmentIndex == 5) {
									fragmentIndex = 1;
									switchFragment(new LineGraphFragment(), lineGraphTag, false, true);
								}
								return true;
							}
							// Left to right swipe
							else if (deltaX < 0) {
								if (fragmentIndex == 5) {
									fragmentIndex = 4;
									switchFragment(new CandleFragment(), candleTag, false, false);
								} else if (fragmentIndex == 4) {
									fragmentIndex = 3;
									switchFragment(new WaveFragment(), circleGraphTag, false, false);
								} else if (fragmentIndex == 3) {
									fragmentIndex = 2;
									switchFragment(new BreathPacerFragment(), breathPacerTag, false, false);
								} else if (fragmentIndex == 2) {
									fragmentIndex = 1;
									switchFragment(new LineGraphFragment(), lineGraphTag, false, false);
								} else if (fragmentIndex == 1) {
									fragmentIndex = 5;
									switchFragment(new LiquidFragment(), liquidTag, false, false);
								}
								return true;
							}
						}

						// Moves of 200 px or less are not consumed.
						return false;
					}
				}
				return false;
			}
		});
	}

	private void setupIcons ( ) {
		// The menu button's text is drawn with this icon font from the app's assets.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		menuButton.setTypeface(font);
	}

	private void setupClickListeners ( ) {
		menuButton.setOnClickListener(this);
		instructionButton.setOnClickListener(this);
	}

	private void initViews ( ) {
		// context is set first because connectToDevice, startScan and the sound code use it.
		context=this;
		menuButton=(TextView) findViewById(R.id.training_text_menu);
		instructionButton=(ImageView) findViewById(R.id.training_img_instuction);

		drawerLayout=(DrawerLayout) findViewById(R.id.drawerlayout);
		drawerList=(ListView) findViewById(R.id.left_drawer);
		// Drawer rows come from the sidebar string array; DrawerItemListener picks an action by
		// the text of each row.
		ArrayList<String> list=loadSidebarItems();
		drawerAdapter=new DrawerMenuAdapter(this, list);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new DrawerItemListener( ));
		bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
		container=(FrameLayout) findViewById(R.id.container);

		drawerListener=new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged (int newState ) {
			}

			@Override
			public void onDrawerSlide (View drawerView, float slideOffset ) {

			}

			@Override
			public void onDrawerOpened (View drawerView ) {
			}

			@Override
			public void onDrawerClosed (View drawerView ) {
			}


		};
		drawerLayout.setDrawerListener(drawerListener);
		// Locked closed so user swipes do not open it; the menu button opens it in onClick.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}


	private void connectToDevice ( ) {
		// Creates a new connection on every call. Nothing happens while device is null, i.e.
		// before an intent device or a scan result is known.
		if (device != null) {
			connection=new HeartRateConnection(context);
			connection.startConnection(device);
		}
	}

	/**
	 * Runs for every action in AppHelper's filter. Heart data updates the calculation, colour,
	 * feedback sound, samples and the visible chart. Any other action resets the score state and
	 * updates status on whichever chart fragments exist.
	 */
	private final BroadcastReceiver heartReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive (Context context, Intent intent ) {

			final String action=intent.getAction();
			if ("com.brivitro.common.ACTION_HEART_DATA".equals(action)) {
				final double heartRate=intent.getDoubleExtra("heartrate", 0);
				final int[] hrmData=intent.getIntArrayExtra("hrmdata");


				// hrmData[0] is the count n of values after it. Data is accepted only when 0 < n <
				// length, so indices 1 to n all exist; for example {2, 800, 820} has n = 2 and
				// length 3.
				if ((hrmData != null) && (hrmData.length > 0) && (hrmData[0] > 0) && (hrmData[0] < hrmData.length)) {
					int[] values=new int[6];
					// With one value the window shifts by one: the old currentRr becomes lastRr.
					if(hrmData[0] == 1) {      // use only the most recent value...
						prevRr = lastRr;
						lastRr = currentRr;
						currentRr = hrmData[1];
					}
					else
					if(hrmData[0] == 2){

						// With two values only the old lastRr survives, moving to prevRr.
						prevRr = lastRr;
						lastRr = hrmData[1];
						currentRr = hrmData[2];
					}
					else
					if(hrmData[0] > 2) {
						// With three or more, the last three of the n values are used; for {4, a,
						// b, c, d}, prevRr = b, lastRr = c and currentRr = d.
						prevRr = hrmData[hrmData[0] - 2]; // hb
						lastRr = hrmData[hrmData[0] - 1]; // hb
						currentRr = hrmData[hrmData[0]];  // hb
					}
					// The order here and the order read back from results must match what the
					// native calculation expects.
					values[0]=currentRr;
					values[1]=lastRr;
					values[2]=prevRr;
					values[3]=smoothedA;
					values[4]=score;
					values[5]=smoothedB;

					int[] results=addToCalculation(values);
					// These three outputs replace the stored state and become inputs on the next
					// beat.
					smoothedA=results[0];
					score=results[1];
					smoothedB=results[2];

					// A beat qualifies when the score has not dropped (or is exactly 10000) and
					// the three newest values differ pairwise where adjacent. Since any int % 1 is
					// 0, the inner test passes whenever streak > 0, so qualifying beats alternate:
					// the first raises streak to 1, the next plays a sound and resets it to 0. A
					// non-qualifying beat resets streak.
					if (((score >= lastScore ) || (score == 10000)) && (currentRr != lastRr) && (lastRr != prevRr)){
						if ((streak > 0 ) && ((streak % 1) == 0)) {
							playFeedbackSound(score);
							streak =0;
						}
						else
							streak ++;
					}
					else
						streak = 0;

					int blue, green, red;
					// green ramps 0 to 254 within each 2000-wide score band and is clamped to 0 to
					// 255; a negative score clamps to 0 and falls in the black band.
					green = (int) Math.floor((score % 2000) * 0.1275);     // 0.1275 = 255/2000
					if (green < 0 ) green = 0;
					if (green > 255 ) green = 255;
					// Bands: below 2000 black to green, then green to cyan, cyan to blue, blue to
					// magenta, magenta toward white, and 10000 or above white. For example, score
					// 5000 gives a ramp of 127, so green is 128, blue 255 and red 0.
					if (score < 2000) {
						red = 0; blue = 0;
					}
					else
					if (score < 4000) {
						red = 0; blue = green; green = 255;
					}
					else
					if (score < 6000) {
						red = 0; green = 255 - green; blue = 255;
					}
					else
					if (score < 8000) {
						red = green; green = 0; blue = 255;
					}
					else
					if (score < 10000) {
						red = 255; blue = 255;
					}
					else  {
						red = 255; green = 255; blue = 255;
					}
					color = Color.argb(255,red,green,blue);

					// Heart rate then score, so the list always grows in pairs.
					if(samples != null) {
						samples.add((int)heartRate);
						samples.add(score);
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run ( ) {
							// Only the first visible fragment in this chain receives data. Each
							// chart except the swing one gets each of the n raw values in order,
							// each with the same heart rate, score and colour.
							if(fragmentManager.findFragmentByTag(lineGraphTag) != null && fragmentManager.findFragmentByTag(lineGraphTag).isVisible()){
								LineGraphFragment frag=(LineGraphFragment) fragmentManager.findFragmentByTag(lineGraphTag);
								// The line graph also receives lastRr.
								for(int i=0; i<hrmData[0];i++)
									frag.addReading(hrmData[i+1],(int)heartRate,score,color,lastRr);
							}
							else
							if(fragmentManager.findFragmentByTag(circleGraphTag) != null && fragmentManager.findFragmentByTag(circleGraphTag).isVisible()){
								WaveFragment frag=(WaveFragment) fragmentManager.findFragmentByTag(circleGraphTag);

								// The wave fragment receives streak where the others receive score
								// alone.
								for(int i=0; i<hrmData[0];i++)
									frag.updateReading(hrmData[i+1],(int)heartRate,streak,color,score);
							}
							else
							if(fragmentManager.findFragmentByTag(breathPacerTag) != null && fragmentManager.findFragmentByTag(breathPacerTag).isVisible()){
								BreathPacerFragment frag=(BreathPacerFragment) fragmentManager.findFragmentByTag(breathPacerTag);
								for(int i=0; i<hrmData[0];i++)
									frag.onHeartRateData(hrmData[i+1],score, color );
							}
							else
							if (fragmentManager.findFragmentByTag(candleTag) != null && fragmentManager.findFragmentByTag(candleTag).isVisible()){
								CandleFragment frag=(CandleFragment) fragmentManager.findFragmentByTag(candleTag);
								for(int i=0; i<hrmData[0];i++)
									frag.updateReading(hrmData[i+1],(int)heartRate,score,color);
							}
							else
							if (fragmentManager.findFragmentByTag(liquidTag) != null && fragmentManager.findFragmentByTag(liquidTag).isVisible()){
								LiquidFragment frag=(LiquidFragment) fragmentManager.findFragmentByTag(liquidTag);
								for(int i=0; i<hrmData[0];i++)
									frag.onSample(hrmData[i+1],(int)heartRate,score,color);
							}
							else
							if(fragmentManager.findFragmentByTag(swingTag) != null && fragmentManager.findFragmentByTag(swingTag).isVisible()){
								SwingFragment frag=(SwingFragment) fragmentManager.findFragmentByTag(swingTag);
								// The swing fragment receives only the heart rate, once per
								// broadcast.
								frag.addSample((int)heartRate);
							}
							else
							if(fragmentManager.findFragmentByTag(whiteBallTag) != null && fragmentManager.findFragmentByTag(whiteBallTag).isVisible()){
								ChartFragment frag=(ChartFragment) fragmentManager.findFragmentByTag(whiteBallTag);
								for(int i=0; i<hrmData[0];i++)
									frag.addHeartRate(hrmData[i+1]);
							}
							else{
								if(fragmentManager.findFragmentByTag(ballTag) != null && fragmentManager.findFragmentByTag(ballTag).isVisible()){
									BallFragment frag=(BallFragment) fragmentManager.findFragmentByTag(ballTag);
									for(int i=0; i<hrmData[0];i++)
										frag.addSample(hrmData[i+1]);
								}
							}
						}
					});
				}
			}
			else{

				// Every action other than heart data clears the score and history here.
				// currentRr, smoothedB and streak keep their values.
				score = 0;        // reset on connection state changes
				smoothedA = 0;
				lastScore = 0 ;
				lastRr = 0 ;
				prevRr = 0 ;
				// Unlike the heart-data path, these lookups do not require visibility, so
				// fragments that are attached but hidden are updated as well.
				LineGraphFragment frag=null;
				WaveFragment                waveFragment=null;
				BreathPacerFragment         breathPacerFragment=null;
				CandleFragment              candleFragment=null;
				LiquidFragment              liquidFragment=null;

				if (fragmentManager!=null){
					if(fragmentManager.findFragmentByTag(lineGraphTag) != null){
						frag=(LineGraphFragment) fragmentManager.findFragmentByTag(lineGraphTag);
					}
					if (fragmentManager.findFragmentByTag(circleGraphTag) != null){
						waveFragment=(WaveFragment) fragmentManager.findFragmentByTag(circleGraphTag);
					}
					if (fragmentManager.findFragmentByTag(breathPacerTag) != null){
						breathPacerFragment=(BreathPacerFragment) fragmentManager.findFragmentByTag(breathPacerTag);
					}

					if (fragmentManager.findFragmentByTag(candleTag) != null){
						candleFragment=(CandleFragment) fragmentManager.findFragmentByTag(candleTag);
					}
					if (fragmentManager.findFragmentByTag(liquidTag) != null){
						liquidFragment=(LiquidFragment) fragmentManager.findFragmentByTag(liquidTag);
					}
				}

				// While connecting, every chart is put back to state 0 and the line graph shows
				// the connecting status.
				if("com.brivitro.common.ACTION_DEVICE_CONNECTING".equals(action)){
					if(frag != null)
						frag.setStatus(getResources().getString(R.string.strconnecting));
					if(breathPacerFragment != null)
						breathPacerFragment.onStateChanged(0);
					if(candleFragment != null)
						candleFragment.setFireState(0);
					if(waveFragment != null)
						waveFragment.setWaveState(0);
					if(liquidFragment != null)
						liquidFragment.setPhase(0);
				}

				else if("com.brivitro.common_ACTION_DEVICE_CONNECTED".equals(action)){
					if(frag != null)
						frag.setStatus(getResources().getString(R.string.strconnected));
					if(breathPacerFragment != null)
						breathPacerFragment.onStateChanged(1);
					if(waveFragment != null)
						waveFragment.setWaveState(1);
					if(liquidFragment != null)
						liquidFragment.setPhase(1);
				}

				else if("com.brivitro.common_ACTION_DEVICE_DISCONNECTED".equals(action)){
					if(frag != null)
						frag.setStatus(getResources().getString(R.string.strdisconnected));
					if(breathPacerFragment != null)
						breathPacerFragment.onStateChanged(0);
					if(candleFragment != null)
						candleFragment.setFireState(0);
					if(waveFragment != null)
						waveFragment.setWaveState(0);
					if(liquidFragment != null)
						liquidFragment.setPhase(0);
					if(!dialogShowing)
						showReconnectDialog();
				}

				else if("com.brivitro.common.ACTION_SERVICE_DISCOVERY".equals(action)){
					if(frag != null)
						frag.setStatus(getResources().getString(R.string.strdiscoverservice));
					if(breathPacerFragment != null)
						breathPacerFragment.onStateChanged(0);
					if(waveFragment != null)
						waveFragment.setWaveState(0);
					if(liquidFragment != null)
						liquidFragment.setPhase(0);
				}

				else if("com.brivitro.common.ACTION_NO_HEART_SERVICE_FOUND".equals(action)){
					Toast.makeText(TrainingActivity.this, getResources().getString(R.string.strnotheartratedevice), Toast.LENGTH_LONG).show();
				}

				else if("com.brivitro.common.ACTION_CONNECTION_FAIL".equals(action)){
					if(frag != null)
					    frag.setStatus(getResources().getString(R.string.strconnectfailed));
					if(breathPacerFragment != null)
						breathPacerFragment.onStateChanged(0);
					if(candleFragment != null)
						candleFragment.setFireState(0);
					if(waveFragment != null)
						waveFragment.setWaveState(0);
					if(liquidFragment != null)
						liquidFragment.setPhase(0);
					if(!dialogShowing)
						showReconnectDialog();
				}

			}

            // Runs for every action, so after any state broadcast lastScore and score are both 0
            // and the next beat compares against 0.
            lastScore = score;
		}


	};

	private void showReconnectDialog ( ) {
		// The dialog is not cancelable, so only its two buttons close it, and both clear
		// dialogShowing.
		dialogShowing=true;
		AlertDialog.Builder builder= new AlertDialog.Builder(TrainingActivity.this);
		builder.setMessage(getResources().getString(R.string.reconnectinfo));
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.doyouwantconnectagain), new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int id ) {
				dialogShowing=false;
				if(fragmentManager!=null&&fragmentManager.findFragmentByTag(lineGraphTag)!=null&&fragmentManager.findFragmentByTag(lineGraphTag).isVisible()){
					LineGraphFragment frag=(LineGraphFragment) fragmentManager.findFragmentByTag(lineGraphTag);
					frag.setStatus(getResources().getString(R.string.strconnecting));
				}
				// Reconnects to the stored device; if device is null, nothing connects.
				connectToDevice();
			}
		});
		builder.setNegativeButton("Stop", new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int id ) {
				dialogShowing=false;
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void startScanTimer ( ) {
		// Each call creates a new Timer, since a cancelled Timer cannot be rescheduled. The first
		// run is after 15 s; the 30 s period never repeats because RescanTask cancels the timer in
		// its first run.
		timer=new Timer();
		timerTask=new RescanTask();
		timer.schedule(timerTask, 15000, 30000);
	}

	private void stopScanTimer ( ) {
		// The fields are cancelled but not cleared; startScanTimer replaces them.
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	@Override
	public void a ( ) {

	}

	/**
	 * rate is the current score. The sound type preference defaults to 1 and the play switch to
	 * true. Any earlier pool is muted and released first, so at most one pool exists. Other type
	 * values just release the old pool and play nothing.
	 */
	public void playFeedbackSound (float rate){

		int soundType =  prefs.getInt("biofeedbackSound",1);                   // read preferences
		boolean playSound = prefs.getBoolean("biofeedbackSoundPlay",true);

		// stop previous sound
		if ( soundPool !=null ){
			soundPool.setVolume(soundId,0,0);
			soundPool.release();
			soundPool = null ;
		}

		if (!playSound) return;

		if ( soundType == 0) {		            // single sound
			// Passed as the loop count, so the sample plays once and then repeats; for example, a
			// score of 3500 gives 1 + 3 = 4 repeats.
			int sounds = 1 + (int) Math.floor(rate/1000.0f);
			if ( soundPool !=null )	return;

			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC,0);
			// Load the sound
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					soundPool.play(soundId, 1, 1, 1 /* priority */, sounds, 1f /* normal playback rate */);
				}
			});

			soundId = soundPool.load(context, R.raw.s, 1);
		}

		else
		if ( soundType == 1 ) {         // piano

			soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC,0);
			// Load the sound
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool,
										   int sampleId,
										   int status) {
					soundPool.play(soundId, 1, 1, 1 /* priority */, 0, 1f /* normal playback rate */);
				}
			});

			// Higher scores choose lower note numbers: 5000 gives 42 − 21 = 21, so m21. 0 gives 42
			// and falls to the default m42. 10000 or more gives 0 or less, clamped to m1. A
			// negative score gives more than 42, also m42.
			int sound = 42 - ((int) Math.floor(rate*0.0042));   // 0.0042 = 42/10000
			if (sound < 1) sound = 1;
			int resId ;
			switch (sound) {
				case 1:
					resId = R.raw.m1;
					break;
				case 2:
					resId = R.raw.m2;
					break;
				case 3:
					resId = R.raw.m3;
					break;
				case 4:
					resId = R.raw.m4;
					break;
				case 5:
					resId = R.raw.m5;
					break;
				case 6:
					resId = R.raw.m6;
					break;
				case 7:
					resId = R.raw.m7;
					break;
				case 8:
					resId = R.raw.m8;
					break;
				case 9:
					resId = R.raw.m9;
					break;
				case 10:
					resId = R.raw.m10;
					break;
				case 11:
					resId = R.raw.m11;
					break;
				case 12:
					resId = R.raw.m12;
					break;
				case 13:
					resId = R.raw.m13;
					break;
				case 14:
					resId = R.raw.m14;
					break;
				case 15:
					resId = R.raw.m15;
					break;
				case 16:
					resId = R.raw.m16;
					break;
				case 17:
					resId = R.raw.m17;
					break;
				case 18:
					resId = R.raw.m18;
					break;
				case 19:
					resId = R.raw.m19;
					break;
				case 20:
					resId = R.raw.m20;
					break;
				case 21:
					resId = R.raw.m21;
					break;
				case 22:
					resId = R.raw.m22;
					break;
				case 23:
					resId = R.raw.m23;
					break;
				case 24:
					resId = R.raw.m24;
					break;
				case 25:
					resId = R.raw.m25;
					break;
				case 26:
					resId = R.raw.m26;
					break;
				case 27:
					resId = R.raw.m27;
					break;
				case 28:
					resId = R.raw.m28;
					break;
				case 29:
					resId = R.raw.m29;
					break;
				case 30:
					resId = R.raw.m30;
					break;
				case 31:
					resId = R.raw.m31;
					break;
				case 32:
					resId = R.raw.m32;
					break;
				case 33:
					resId = R.raw.m33;
					break;
				case 34:
					resId = R.raw.m34;
					break;
				case 35:
					resId = R.raw.m35;
					break;
				case 36:
					resId = R.raw.m36;
					break;
				case 37:
					resId = R.raw.m37;
					break;
				case 38:
					resId = R.raw.m38;
					break;
				case 39:
					resId = R.raw.m39;
					break;
				case 40:
					resId = R.raw.m40;
					break;
				case 41:
					resId = R.raw.m41;
					break;
				default:
					resId = R.raw.m42;
			}

			Log.e("piano ", String.valueOf(sound) + "r" + rate);
			soundId = soundPool.load(context, resId, 1);
		}

	}

	@Override
	public void setIndex (int index ) {
		// Forwards the index to the candle fragment only while it is the visible screen.
		if(fragmentManager!=null&&fragmentManager.findFragmentByTag(candleTag)!=null&&fragmentManager.findFragmentByTag(candleTag).isVisible()){
			CandleFragment frag=(CandleFragment) fragmentManager.findFragmentByTag(candleTag);
			frag.postCompletionDialog(index);
		}
	}

	public void playMedia (int resourceId, int guide, int plGuide ) {
		// Skipped when resourceId is 0 or the backgroundMusic preference is off. The old player is
		// stopped and released first, so only one track loops. MediaPlayer.create returns null on
		// failure, and the resulting exception is caught and logged.
		if (resourceId !=0 && prefs.getBoolean("backgroundMusic",true)) {
			try {
				if (musicPlayer != null) {
					musicPlayer.stop();
					musicPlayer.release();
					musicPlayer = null;
				}

				musicPlayer = MediaPlayer.create(context, resourceId);
				musicPlayer.setLooping(true);
				musicPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The audio guide follows the audioGuide preference and uses plGuide when the device
		// language is Polish; it plays once at 70% volume.
		if (guide !=0 && prefs.getBoolean("audioGuide",true)) {
			try {
				if (guidePlayer != null) {
					guidePlayer.stop();
					guidePlayer.release();
					guidePlayer = null;
				}

				if (getResources().getConfiguration().locale.getLanguage().equals("pl"))
					guidePlayer = MediaPlayer.create(context, plGuide);
				else
					guidePlayer = MediaPlayer.create(context, guide);
				guidePlayer.setLooping(false);
				guidePlayer.setVolume(0.7f, 0.7f);
				guidePlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void switchFragment (android.support.v4.app.Fragment fragment, String fragmentTag, boolean addToBackStack, boolean toLeft ) {

		// replace removes the fragment already in the container, so only one chart is attached at
		// a time, and its tag is what the lookups find. The commit runs asynchronously, so the new
		// fragment is not found by tag right after this call.
		fragmentManager=getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction transaction=fragmentManager.beginTransaction();
		int enterAnim=0, exitAnim=0;
		// toLeft makes the new screen enter from the right, the forward direction; false plays the
		// mirror animations.
		if (toLeft) {
			enterAnim=R.anim.enter_from_right;
			exitAnim=R.anim.exit_to_left;
		} else {
			enterAnim=R.anim.enter_from_left;
			exitAnim=R.anim.exit_to_right;
		}
		transaction.setCustomAnimations(enterAnim, exitAnim);
		transaction.replace(R.id.container, fragment, fragmentTag);
		if (addToBackStack) {
			transaction.addToBackStack(fragment.getClass().getName( ));
		}
		transaction.commit();
	}

	@Override
	public void a (com.a.a.a.e.i entry, com.a.a.a.g.c highlight ) {
	}

	/**
	 * Runs on the Timer thread. The scan stops there, and the dialog is posted to the UI thread
	 * because dialogs must be shown from it.
	 */
	class RescanTask extends TimerTask {
		@Override
		public void run ( ) {
			// The timer and the task are cancelled first, so each startScanTimer call produces at
			// most one rescan prompt.
			if (timer != null) {
				timer.cancel();
			}
			if (timerTask != null) {
				timerTask.cancel();
			}
			if (connection != null) {
				connection.stopScan();
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run ( ) {
					showRescanDialog();
				}
			});
		}
	}

	public void startScan (String mac ) {
		// With Bluetooth missing or off, AppHelper shows a prompt instead. With Bluetooth on, a
		// null or empty address starts nothing.
		if ((bluetoothAdapter == null) || bluetoothAdapter.isEnabled( ) == false) {
			AppHelper.showBluetoothDialog(getResources().getString(R.string.alert), getResources().getString(R.string.turnonbt), this);
		} else {
			if ((mac != null) && !mac.equalsIgnoreCase("")) {
				if((fragmentManager != null) && (fragmentManager.findFragmentByTag(lineGraphTag) != null) && (fragmentManager.findFragmentByTag(lineGraphTag).isVisible())){
					LineGraphFragment frag=(LineGraphFragment) fragmentManager.findFragmentByTag(lineGraphTag);
					frag.setStatus(getResources().getString(R.string.strsearching));
				}

				// A new connection is created for each scan, and the timer starts so a rescan
				// dialog appears if onDeviceScanned has not stopped it first.
				connection=new HeartRateConnection(context);
				connection.startScan(mac);
				startScanTimer();

			}
		}
	}

	@Override
	public void onDeviceScanned (ScannedDevice scannedDevice ) {
		if (scannedDevice != null) {
			// Stops the timer so the rescan dialog does not appear. Keeps the device so
			// connectToDevice can reconnect to it later.
			stopScanTimer();
			device=scannedDevice.getDevice();
			connection=new HeartRateConnection(context);
			connection.startConnection(scannedDevice.getDevice());
		}
	}

	@Override
	public void setLabel (String what ) {
		// what must not be null. "Previous" steps back only from screens 5 and 4. Any other value
		// steps forward from 3, 4 and 5. From screens 1 and 2 nothing changes in either direction,
		// and "Previous" on screen 3 does nothing.
		if (what.equalsIgnoreCase("Previous")) {
			if (fragmentIndex == 5) {
				fragmentIndex = 4;
				switchFragment(new CandleFragment(), candleTag, false, false);
			} else if (fragmentIndex == 4) {
				fragmentIndex = 3;
				switchFragment(new WaveFragment(), circleGraphTag, false, false);
			}
		} else {
			if (fragmentIndex == 3) {
				fragmentIndex = 4;
				switchFragment(new CandleFragment(), candleTag, false, true);
			} else if (fragmentIndex == 4) {
				fragmentIndex = 5;
				switchFragment(new LiquidFragment(), liquidTag, false, true);
			} else if (fragmentIndex == 5) {
				fragmentIndex = 1;
				switchFragment(new LineGraphFragment(), lineGraphTag, false, true);
			}
		}
	}

	@Override
	public void setCount (int sum ) {
		// Forwards the sum to the liquid fragment only while it is the visible screen.
		if(fragmentManager != null && fragmentManager.findFragmentByTag(liquidTag) != null && fragmentManager.findFragmentByTag(liquidTag).isVisible()){
			LiquidFragment frag = (LiquidFragment)fragmentManager.findFragmentByTag(liquidTag);
			frag.notifyCompleted(sum);
		}
	}

	private void showRescanDialog ( ) {
		AlertDialog.Builder builder= new AlertDialog.Builder(TrainingActivity.this);
		builder.setMessage(getResources().getString(R.string.doyouwanttorescan));
		builder.setCancelable(false);
		// Restarts the timer when a connection exists, then scans again for the saved address.
		builder.setPositiveButton("Rescan", new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int id ) {
				if (connection != null) {
					startScanTimer();
				}
				connection.startScan(AppHelper.loadSetting(TrainingActivity.this, getString(R.string.strmac)));
			}
		});
		// Returns to MainActivity and finishes this activity.
		builder.setNegativeButton("Scan New device", new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int id ) {
				Intent intent=new Intent(TrainingActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	public void exit ( ) {

	}

	public void clearSamples ( ) {
		// Clearing the old list first also empties it for any other holder, before a fresh list
		// replaces it.
		if ((samples != null) && (samples.size( ) > 0)) {
			samples.clear();
		}
		samples=new ArrayList<Integer>();
	}

	public void saveSessionStats ( ) {
		// An empty list is skipped, which avoids dividing by zero below. The two next() calls per
		// loop read a heart rate and a score; the pairs from the receiver keep the count even.
		if ((samples != null) && (samples.size( ) > 0)) {
			int sum=0, min=1000, max=0, bio=0;
			// samples hold pairs of heart rate and score
			Iterator<Integer> iterator=samples.iterator();
			while (iterator.hasNext()) {
				int heartRate=iterator.next();
				sum+=heartRate;
				if (min > heartRate) {
					min=heartRate;
				}
				if (max < heartRate) {
					max=heartRate;
				}

				bio+=iterator.next();
			}
			// Averages divide by the number of pairs. For [60, 2000, 70, 4000]: sum 130, min 60,
			// max 70, bio 6000, 2 pairs, so avg 65 and avgBio 3000; the stored score values are
			// 600 and 300 after dividing by 10.
			int avg=sum / (samples.size( ) / 2);
			int avgBio=bio / (samples.size( ) / 2);
			if (AppHelper.connection != null) {
				// A null or empty device name is stored as "N/A". Nothing is saved when
				// AppHelper.connection is null.
				if ((AppHelper.connection.getDevice( ).getName( ) != null) && !AppHelper.connection.getDevice( ).getName( ).equalsIgnoreCase("")) {
					historyStore.insertRecord(AppHelper.connection.getDevice( ).getAddress( ), AppHelper.connection.getDevice( ).getName( ), avg, min, max, bio / 10, avgBio / 10);
				} else {
					historyStore.insertRecord(AppHelper.connection.getDevice( ).getAddress( ), "N/A", avg, min, max, bio / 10, avgBio / 10);
				}
			}
		}
	}

	public void stopMusic ( ) {
		// Each player has its own try block, so a failure on the music player still lets the guide
		// player stop.
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.release();
				musicPlayer=null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (guidePlayer != null) {
				guidePlayer.stop();
				guidePlayer.release();
				guidePlayer=null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void closeDrawer ( ) {
		drawerLayout.closeDrawer(Gravity.LEFT);
	}

	public ArrayList<String> loadSidebarItems ( ) {
		String[] items=getResources().getStringArray(R.array.sidebar);
		// Copied into an ArrayList because Arrays.asList returns a fixed-size list.
		return new ArrayList<String>(Arrays.asList(items));
	}

	public void disconnectDevice ( ) {
		// Disconnects only a connection that exists and reports itself connected.
		if (connection != null) {
			if (connection.isConnected( )) {
				connection.disconnect();
			}
		}
	}

	private class DrawerItemListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick (AdapterView<?> parent, View view, int pos, long id ) {
			// Picks the action by comparing the row's text, case-insensitively, with string
			// resources, not by position; the row view must be a TextView.
			TextView nameTextView = (TextView) view;
			if ( nameTextView.getText().toString().equalsIgnoreCase(getString(R.string.strhistory))) {
				Intent intent=new Intent(TrainingActivity.this, HistoryActivity.class);
				startActivity(intent);
				closeDrawer();
			} else if ( nameTextView.getText().toString().equalsIgnoreCase(getString(R.string.menu_sensor))) {
				if (heartReceiver != null) {
					// Unregistering here means the unregister in onDestroy fails later, which its
					// try block absorbs.
					unregisterReceiver(heartReceiver);
				}
				disconnectDevice();

				Intent intent=new Intent(TrainingActivity.this,MainActivity.class);
				startActivity(intent);
				closeDrawer();
				finish();
			} else if ( nameTextView.getText().toString().equalsIgnoreCase(getString(R.string.menu_settings))) {
				Intent intent=new Intent(TrainingActivity.this,SettingsActivity.class);
				startActivity(intent);
			}

		}

	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1001:
				// Re-reads the adapter before scanning for the saved address again.
				bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
				startScan(AppHelper.loadSetting(TrainingActivity.this, getResources().getString(R.string.strmac)));
				break;
			case 1002:
				LocationManager locationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// If the GPS provider is still off, any AppHelper dialog is replaced by the
				// location dialog. Otherwise the scan starts when AppHelper reports location
				// enabled, and the dialog is dismissed.
				if ( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {

					if ((AppHelper.alertDialog != null) && AppHelper.alertDialog.isShowing()) {
						AppHelper.alertDialog.dismiss();
					}
					AppHelper.showLocationDialog(TrainingActivity.this);
				} else {

					if (AppHelper.isLocationEnabled(TrainingActivity.this)) {
						startScan(AppHelper.loadSetting(TrainingActivity.this, getResources().getString(R.string.strmac)));
					}

					if ((AppHelper.alertDialog != null) && (AppHelper.alertDialog.isShowing())) {
						AppHelper.alertDialog.dismiss();

					}

				}
				break;
		}
	}

	@Override
	public void onClick (View v ) {
		if ( v == menuButton ) {
			drawerLayout.openDrawer(Gravity.START);
		} else if ( v == instructionButton ) {
			Intent intent=new Intent(TrainingActivity.this, InstructionActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy ( ) {
		super.onDestroy();
		// The receiver may already be unregistered from the drawer menu, so any exception here is
		// ignored.
		try {
			if (heartReceiver != null)
				unregisterReceiver(heartReceiver);
		} catch (Exception ex) {
		}
		stopScanTimer();
		disconnectDevice();
	}

	@Override
	protected void onPause ( ) {
		super.onPause();
	}

	@Override
	protected void onResume ( ) {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			// Releasing here stops feedback sounds while the screen is hidden; the next
			// playFeedbackSound builds a new pool.
			if (soundPool != null) {
				soundPool.release();
				soundPool = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}



}
