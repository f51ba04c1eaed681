/*
 * Static helpers the test classes share for device state: the database folder, and a one-call
 * check for the game's native libraries.
 */
package com.brivitro.main;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;

import java.io.File;

/** The device's part that the tests play: the database folder DB_PATH names, and libGDX's natives. */
public final class TestDevice {
	static final File DATABASES = new File("/data/data/com.brivitro.main/databases");

	private TestDevice() {
	}

	/** Makes the folder and removes the file a test left; call it in @BeforeClass and @After. */
	public static void freshDatabaseFolder() {
		DATABASES.mkdirs();
		// A missing file is not an error here; delete just returns false.
		new File(DATABASES, "history.db").delete();
	}

	/**
	 * Loads libGDX's natives where this machine has them (x86_64 Linux only for 1.9.6); elsewhere
	 * the fragments start without them and the result says a game can't render here.
	 */
	public static boolean gdxNativesLoaded() {
		try {
			// Throwable is caught because a missing native library is reported as an Error, not an
			// Exception. The flag set below keeps later native loading from being attempted.
			new SharedLibraryLoader().load("gdx");
			return true;
		} catch (Throwable unavailable) {
			GdxNativesLoader.disableNativesLoading = true;
			return false;
		}
	}
}
