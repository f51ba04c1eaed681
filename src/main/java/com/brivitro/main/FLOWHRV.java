/*
 * Creates and opens the DatabaseHelper once at application start and exposes it through
 * getDatabase, which screens such as HistoryActivity use.
 */
package com.brivitro.main;

import android.app.Application;

import com.brivitro.database.DatabaseHelper;

/**
 * @description Application class that opens the database on app launch.
 * 				The database object is reachable from the whole application.
 * 
 * */
public class FLOWHRV extends Application {

	private DatabaseHelper database;

	public DatabaseHelper getDatabase() {
		return database;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		database = new DatabaseHelper(this);
		// A failed init or open is only printed, so getDatabase can still return a helper that was
		// never opened.
		try {
			database.initDatabase();
			database.openDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		if (database != null)
			database.close();
	}
}
