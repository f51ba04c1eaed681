/*
 * Checks which music and guide tracks play as the user swipes through the training views, using
 * the simulated media player. Before each test, every raw resource is registered with the shadow
 * player, and every player created is collected. playing then reports the source resource of each
 * player currently started, in creation order. Changes made on the settings screen take effect on
 * the next view reached.
 */
package com.brivitro.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrainingMediaTest {
	private final List<MediaPlayer> players = new ArrayList<>();

	@BeforeClass
	public static void device() {
		TestDevice.freshDatabaseFolder();
		TestDevice.gdxNativesLoaded();
	}

	@Before
	public void sounds() throws IllegalAccessException {
		for (Field sound : R.raw.class.getFields())
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.brivitro.main/" + sound.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void clean() {
		TestDevice.freshDatabaseFolder();
	}

	private List<Integer> playing() {
		List<Integer> sounds = new ArrayList<>();
		for (MediaPlayer player : players)
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
				sounds.add(shadowOf(player).getSourceResId());
		return sounds;
	}

	private static TrainingActivity training() {
		return Robolectric.buildActivity(TrainingActivity.class).setup().get();
	}

	@Test
	public void eachViewPlaysItsMusicAndGuideUntilItIsLeft() {
		TrainingActivity training = training();
		// Expected tracks for each swipe, music before guide. Because playing lists only started
		// players, each entry also checks that the previous view's tracks stopped. The fifth view
		// plays nothing.
		int[][] views = {{R.raw.musicbreath, R.raw.instantstressrelief}, {R.raw.musicinspire, R.raw.relaxingwave},
				{R.raw.musicfire, R.raw.innerenergy}, {R.raw.musicwater, R.raw.crystalclear}, {}};
		for (int[] sounds : views) {
			TrainingViewsTest.swipe(training, 300, 50);
			assertEquals(Arrays.toString(sounds), playing().toString());
		}
	}

	@Test
	@Config(qualifiers = "pl")
	public void polishLocalePlaysThePolishGuide() {
		TrainingViewsTest.swipe(training(), 300, 50);
		assertEquals(Arrays.asList(R.raw.musicbreath, R.raw.instantstressreliefpl), playing());
	}

	@Test
	public void viewsFollowTheSavedSettings() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Music is unchecked and plus is pressed three times. The first view must then play only
		// its guide and show 29 on the pacer label.
		for (int id : new int[] {R.id.settingsscreen_chkmusic, R.id.settingsscreen_btnplus, R.id.settingsscreen_btnplus, R.id.settingsscreen_btnplus})
			settings.findViewById(id).performClick();
		TrainingActivity training = training();
		TrainingViewsTest.swipe(training, 300, 50);
		assertEquals(Arrays.asList(R.raw.instantstressrelief), playing());
		assertEquals("29", ((TextView) training.findViewById(R.id.breathpacer_txt_breaths)).getText().toString());

		// Music is turned back on and the guide off, so the next view plays only its music.
		settings.findViewById(R.id.settingsscreen_chkmusic).performClick();
		settings.findViewById(R.id.settingsscreen_chkguide).performClick();
		TrainingViewsTest.swipe(training, 300, 50);
		assertEquals(Arrays.asList(R.raw.musicinspire), playing());
	}
}
