/*
 * Manages a prebuilt SQLite file shipped in the app's assets. initDatabase copies it to DB_PATH +
 * DB_NAME when no file exists there, openDatabase opens that path read-write into the static
 * database field, and insertRecord and getHistoryByMac work on HistoryTable through that field.
 * Because context and database are static, the constructor and openDatabase must run before the
 * record methods. onCreate and onUpgrade are empty because the schema comes from the copied file.
 */
package com.brivitro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brivitro.device.HistoryRecord;
import com.brivitro.heartrate.AppHelper;
import com.brivitro.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = "a";

    /**
     * Each construction overwrites this value. Other classes also read it, for example to show a
     * Toast.
     */
    public static Context context;
    public static SQLiteDatabase database;
    public static String tableName = "HistoryTable";

    public DatabaseHelper(Context context) {
        super(context, context.getResources().getString(R.string.DB_NAME), null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void initDatabase() {

        boolean dbExist = databaseExists();
        if (!dbExist) {

            // Lets SQLiteOpenHelper create its own database file and directory before the asset
            // copy is written.
            this.getReadableDatabase();
            try {
                // Only a failure to open the asset reaches the catch below; write errors inside
                // the copy are logged there and the partial copy removed, so the next start
                // copies again.
                copyDatabaseFromAssets();
            } catch (IOException e) {
                // Error is unchecked, so a failure to open the asset ends the app rather than
                // continuing without a database.
                throw new Error("Error copying database");
            }
        }
        this.getWritableDatabase();

    }

    public void openDatabase() {
        // Opens the file by path, independently of the helper. Until this runs, database stays
        // null and getHistoryByMac returns null.
        database = SQLiteDatabase.openDatabase(context.getString(R.string.DB_PATH) + context.getString(R.string.DB_NAME), null, SQLiteDatabase.OPEN_READWRITE);
        Log.e("rrr", "cc"+database.toString());
    }

    /**
     * Tests only whether the file exists, not whether it holds a valid schema.
     */
    private boolean databaseExists() {
        boolean exists = false;
        try {
            String myPath = context.getString(R.string.DB_PATH) + context.getString(R.string.DB_NAME);
            File dbFile = new File(myPath);
            if (dbFile.exists()) {
                exists = true;
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            return false;
        }
        return exists;
    }

    /******
     * Copy db from assets folder to internal storage of device, so we can access it.
     *
     * @throws IOException
     */

    private void copyDatabaseFromAssets() throws IOException {

        InputStream fileInput = context.getAssets().open(context.getString(R.string.DB_NAME));
        String outputFileName = context.getString(R.string.DB_PATH) + context.getString(R.string.DB_NAME);

        OutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(outputFileName);

            int size;
            byte buf[];

            buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            while ((size = fileInput.read(buf)) > 0) {
                fileOutput.write(buf, 0, size);
            }

            fileOutput.flush();
            fileOutput.close();
            fileInput.close();
        } catch (Exception e) {
            Log.e("copyDatabase", e.getMessage());
            new File(outputFileName).delete();
        } finally {
            if (fileOutput != null) fileOutput.close();
            fileInput.close();
        }
    }

    public void insertRecord(String mac, String name, int avg, int min, int max, int points, int pointsAvg) {
        ContentValues cv = new ContentValues();
        cv.put("deviceMac", mac);
        cv.put("deviceName", name);
        cv.put("average", avg);
        cv.put("minimum", min);
        cv.put("maximum", max);
        // Stored as epoch milliseconds. getHistoryByMac formats it back into a string.
        cv.put("time", new Date().getTime());
        cv.put("points", points);
        cv.put("pointsAvg", pointsAvg);
        database.insert(tableName, null, cv);
    }

    public ArrayList<HistoryRecord> getHistoryByMac(String MAC){

        // Returns null rather than an empty list when the database is not open or the MAC has no
        // rows, so callers must check for null.
        ArrayList<HistoryRecord> r = null;
        Cursor c = null;
        if (database != null)
            c = database.query(tableName, null, "deviceMac = ?", new String[]{String.valueOf(MAC)}, null, null, null);
        if (c != null && c.getCount() > 0){
            r = new ArrayList<>();
            c.moveToFirst();
            // Walks the rows by count with moveToNext after each one, starting from the
            // moveToFirst above.
            for (int i = 0; i < c.getCount(); i++){
                HistoryRecord record = new HistoryRecord();
                record.setAverage(c.getInt(c.getColumnIndex("average")));
                record.setMaximum(c.getInt(c.getColumnIndex("maximum")));
                record.setMinimum(c.getInt(c.getColumnIndex("minimum")));
                record.setDeviceName(c.getString(c.getColumnIndex("deviceName")));
                record.setDeviceMac(c.getString(c.getColumnIndex("deviceMac")));
                long time = c.getLong(c.getColumnIndex("time"));
                // The record keeps only the formatted text from AppHelper.dateFormat, not the raw
                // milliseconds.
                record.setTime(AppHelper.dateFormat.format(new Date(time)));
                record.setPoints(c.getInt(c.getColumnIndex("points")));
                record.setPointsAvg(c.getInt(c.getColumnIndex("pointsAvg")));
                r.add(record);
                c.moveToNext();
            }
            c.close();
        } else if (c != null) {
            c.close();
        }
        return r;
    }

}
