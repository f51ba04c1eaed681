package com.brivitro.heartrate;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends heart rate log lines to a CSV file in the "HeartRate" directory on the external storage.
 */
public class CsvLogger {

	BufferedWriter writer = null;
	FileWriter fileWriter = null;
	File dir;
	File file;
	public String filePath;
	/**
	 * Class constructor.
	 */
	public CsvLogger() {
		try {
			// Does the dir exist, if not, create it
			dir = new File(Environment.getExternalStorageDirectory(), "HeartRate");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The timestamp has millisecond precision, so each logger normally gets its own file.
			String fileName = "HRLog_" + AppHelper.currentTimestamp() + ".csv";
			file = new File(dir.getAbsolutePath(), fileName);

			if (!file.exists()) {
				file.createNewFile();
				
			}
			filePath = file.getAbsolutePath();
			
			// Writes the document to the storage.
			fileWriter = new FileWriter(file.getAbsoluteFile(), true);
			
			writer = new BufferedWriter(fileWriter);
			// The file is opened in append mode, so an existing file with the same name gets a
			// second header line.
			writer.append("BPM AVG,Max,Min,Time");
			writer.append("\n");
			// Flushed after every write so lines reach the file even if close is never called.
			writer.flush();
			
		} catch (Exception ex) {
			// On failure writer stays null; writeLine and close then fail inside their own catch
			// blocks.
			Log.e("Message", ex.getMessage());
		}
	}
	
	/**
	 * Closes the log file and frees its resources.
	 */
	public void close() {
		try {
			writer.flush();
			writer.close();
			fileWriter.close();
		} catch (Exception e) {
		} finally {
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Write a new line to the file.
	 * @param writeValue Line to write.
	 */
	public void writeLine(String writeValue) {


		try {
			writer.append(writeValue);
			writer.append("\n");
			writer.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
