/*
 * Each writer has an open flag. The open methods create the ObbeDex folder and a file, the write
 * methods do nothing until the flag is set, and the close methods flush, close and clear the flag.
 * The CSV header and rows are built from the same TripSample array with the same skip rule, so
 * columns match. Each row is also copied into the activity's zip recorder stream while that is
 * open.
 */
package com.ObbeDex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a debug text log and a CSV of sample values into the ObbeDex folder on external
 * storage.
 */
public class DataLogger {
	/**
	 * Source of the application context for the version lookup and of the zip recorder that
	 * receives CSV rows.
	 */
	private MainActivity activity;
	public BufferedWriter debugWriter = null;
	public BufferedWriter csvWriter = null;
	public boolean csvOpen;
	boolean debugOpen;

	public DataLogger(MainActivity activity) {
		this.activity = activity;
	}

	public void closeDebugLog() {
		if (debugWriter != null) {
			try {
				debugWriter.flush();
				debugWriter.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		debugOpen = false;
	}

	/**
	 * Text is written as given with no newline added, and write errors are ignored.
	 */
	public void writeDebug(String log) {
		if (debugOpen) {
			try {
				debugWriter.write(log);
			}
			catch (IOException e) {

			}
		}
	}

	/**
	 * Writes the time of day, then one field per entry. pids must end with an entry whose pid is
	 * negative. Entries 0 and 1 are skipped, as in the header, so the columns line up. The row also
	 * goes into the entry of the open zip recording.
	 */
	public void writeCsvRow(TripSample [] pids) {
		if(!csvOpen) {
			return;
		}
		int i = 0;
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
		Date dt = new Date();
		String time = df.format(dt);
		try {
			StringBuilder row = new StringBuilder(time);
			// Stops at the first negative pid, and that end marker is not written. For pids 0–4
			// followed by −1, only entries 2, 3 and 4 are written, e.g. "12:00:00.000,7.5,,42".
			while (pids[i].pid >= 0) {
				if (i == 0 || i == 1) {
					i++;
					continue;
				}
				String sep = ",";
				if (pids[i].hasValue) {
					row.append(sep + pids[i].value);
				} else {
					// An empty field keeps the column count the same when a sample has no value.
					row.append(sep);
				}
				i++;
			}
			String line = row.append("\n").toString();
			csvWriter.write(line);
			ZipRecorder zip = activity.zipRecorder;
			// The zip entry gets the same line as UTF-8 bytes.
			if (zip != null && zip.zipOpen)
				zip.zipStream.write(line.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeCsvLog() {
		if (csvOpen) {
			if (csvWriter != null) {
				try {
					csvWriter.flush();
					csvWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Cleared even when no log was open, so it is safe to call repeatedly.
		csvOpen = false;
	}

	public void openCsvLog( TripSample [] pids) {
		// A second open while a CSV is open is ignored, so one file serves the whole session.
		if (csvOpen) {
			return;
		}
		int i = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
			Date dt = new Date();
			// The name includes the opening time down to the second, so each open makes a new
			// file.
			String name = "OBD_PIDS_" + df.format(dt) + ".csv";
			File root = Environment.getExternalStorageDirectory();
			String path = root.getAbsolutePath();

			File dir = new File(
					Environment.getExternalStorageDirectory() + "/ObbeDex");		
			if (!dir.exists()) {
				// The mkdir result is not checked here. If the folder is missing, the
				// FileOutputStream below throws, the error is printed and csvOpen stays false.
				dir.mkdir();
			}

			csvWriter= new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(path + "/ObbeDex/" + name),
					"UTF-8"));
			csvWriter.write("TimeStamp");
			while (pids[i].pid >= 0){
				if (i == 0 || i == 1) {
					i++;
					continue;
				}
				String sep = ",";
				// Uses the same skip of entries 0 and 1 as writeCsvRow, so header names line up
				// with row values.
				csvWriter.write(sep + pids[i++].name);
			}

			csvWriter.write("\n");
			// Set only after the header is fully written.
			csvOpen=true;
		} catch (IOException e){
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
	}

	/**
	 * Returns true only once the writer exists. The fixed file name means each open truncates the
	 * previous debug log.
	 */
	public boolean openDebugLog() {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
			Date dt = new Date();
			File root = Environment.getExternalStorageDirectory();
			String path = root.getAbsolutePath();

			File dir = new File(
					Environment.getExternalStorageDirectory() + "/ObbeDex");
			boolean success = true;
			if (!dir.exists()) {
				success = dir.mkdir();
			}
			if (success) {
				debugWriter = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(path + "/ObbeDex/OBD_Debug_Log.txt"),
						"UTF-8"));

				Context context = activity.getApplicationContext();
				PackageManager manager = context.getPackageManager();
				String packageName = context.getPackageName();

				String appVersion = "not available";
				try {
					PackageInfo info = manager.getPackageInfo(packageName, 0);
					// If the package lookup fails, the version line reads "not available".
					appVersion = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Failures writing the header lines are ignored, and logging is still marked open.
				try {
					debugWriter.write("ObbeDex version " + appVersion + "\n");
					debugWriter.write(df.format(dt) + "\n");
				}
				catch (IOException e) {

				}
				debugOpen = true;
				return true;
			}

		} catch (IOException e) {
			System.err.println(new StringBuilder("Error: ").append(e.getMessage()).toString());
		}
		return false;
	}

}
