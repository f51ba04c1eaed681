/*
 * Keeps the settings in the private preferences file named by the app_name string. onCreate binds
 * the views, shows the saved values, and only then attaches the listeners. Every later check
 * change or minute step writes its key with commit, which writes synchronously, so the value is
 * stored before the handler returns.
 */
package com.brivitro.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * @description Edits the preferences the training screens read: background music,
 * 				audio guide, the feedback sound and its kind, and the session length
 * 				in minutes. Each change is saved at once.
 * */
public class SettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView backButton, minutesText;
	private Button minusButton, plusButton;
	private CheckBox musicCheck, guideCheck, soundCheck;
	private RadioButton singleRadio, pianoRadio;
	private SharedPreferences prefs;
	/**
	 * Mirrors heartrateTime. onClick steps it and writes it back, so loadSettings must set it
	 * first.
	 */
	private int minutes;

	private void bindViews() {
		backButton = (TextView) findViewById(R.id.settingsscreen_txtback);
		musicCheck = (CheckBox) findViewById(R.id.settingsscreen_chkmusic);
		guideCheck = (CheckBox) findViewById(R.id.settingsscreen_chkguide);
		soundCheck = (CheckBox) findViewById(R.id.settingsscreen_chksound);
		singleRadio = (RadioButton) findViewById(R.id.settingsscreen_rdosingle);
		pianoRadio = (RadioButton) findViewById(R.id.settingsscreen_rdopiano);
		minusButton = (Button) findViewById(R.id.settingsscreen_btnminus);
		minutesText = (TextView) findViewById(R.id.settingsscreen_txtminutes);
		plusButton = (Button) findViewById(R.id.settingsscreen_btnplus);

		prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
	}

	/**
	 * Shows the saved values, with the same defaults the training screens use.
	 */
	private void loadSettings() {
		musicCheck.setChecked(prefs.getBoolean("backgroundMusic", true));
		guideCheck.setChecked(prefs.getBoolean("audioGuide", true));
		soundCheck.setChecked(prefs.getBoolean("biofeedbackSoundPlay", true));

		// 0 plays the single sound, 1 a piano note
		if (prefs.getInt("biofeedbackSound", 1) == 0)
			singleRadio.setChecked(true);
		else
			pianoRadio.setChecked(true);

		minutes = prefs.getInt("heartrateTime", 2);
		// A saved value outside 1..60 is shown as it is; only the buttons keep the value inside
		// that range.
		minutesText.setText(getString(R.string.settings_minutes, minutes));
	}

	// set after loadSettings, so showing the saved values writes nothing
	private void setListeners() {
		backButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		musicCheck.setOnCheckedChangeListener(this);
		guideCheck.setOnCheckedChangeListener(this);
		soundCheck.setOnCheckedChangeListener(this);
		singleRadio.setOnCheckedChangeListener(this);
		pianoRadio.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// An editor is taken and committed on every change, even when a radio button is being
		// unchecked and nothing is put.
		SharedPreferences.Editor edit = prefs.edit();

		if (button == musicCheck)
			edit.putBoolean("backgroundMusic", checked);
		else if (button == guideCheck)
			edit.putBoolean("audioGuide", checked);
		else if (button == soundCheck)
			edit.putBoolean("biofeedbackSoundPlay", checked);
		// the radio group unchecks the other button too; only the checked one is saved
		else if (button == singleRadio && checked)
			edit.putInt("biofeedbackSound", 0);
		else if (button == pianoRadio && checked)
			edit.putInt("biofeedbackSound", 1);

		edit.commit();
	}

	/**
	 * The session length runs from 1 to 60 minutes.
	 */
	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
			return;
		}

		// At a limit the step is skipped, but the value is still written and shown again. For
		// example, at 60 a click on plus leaves 60.
		if (v == minusButton && minutes > 1)
			minutes--;
		else if (v == plusButton && minutes < 60)
			minutes++;

		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("heartrateTime", minutes);
		edit.commit();
		minutesText.setText(getString(R.string.settings_minutes, minutes));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, and bindViews
		// needs the layout in place, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingsscreen);
		bindViews();
		loadSettings();
		setListeners();
	}
}
