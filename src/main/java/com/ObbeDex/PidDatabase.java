/*
 * Wraps a SQLite table named pids that stores timestamped float values for each integer PID code,
 * and imports or exports the whole database file. open must be called before any query or insert,
 * since it creates the database handle; close releases it through the helper and clears the open
 * flag. readRecord turns rows into PidRecord objects, and its column indexes follow the columns
 * array. Import and export copy the database file byte for byte through a content URI, and import
 * reopens the handle only if the database was open.
 */
package com.ObbeDex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;


public class PidDatabase {
	// Database objects
	private SQLiteDatabase database;
	Context context ;
	private boolean open;
	private DatabaseHelper dbHelper;
	/**
	 * Order matters: readRecord reads indexes 0 to 3 in exactly this order.
	 */
	private String[] columns = {"_id","_date", "_pid", "_pidValue"};

	public PidDatabase(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}

	private PidRecord readRecord(Cursor cursor){
		PidRecord elem = new PidRecord();
		elem.setRowId(cursor.getLong(0));
		elem.setDate(cursor.getString(1));
		elem.setPid(cursor.getInt(2));
		elem.setValue(cursor.getFloat(3));
		return elem;
	}
	/**
	 * The timestamp holds year, month and day in its first ten characters (yyyy_MM_dd), which
	 * getRecordByDate matches on. Returns the new row id, or -1 from insert on failure.
	 */
	public long insertRecord(int pidCode, float value){
		ContentValues values = new ContentValues();
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss.SSS", Locale.ENGLISH);
		String date = timeFormat.format(new Date());
		values.put("_date", date);
		values.put("_pid", pidCode);
		values.put("_pidValue", value);
		return (database.insert("pids", null, values));
	}
	public PidRecord getLastRecord(int pidCode){
		Cursor cursor;
		PidRecord elem = null;
		// No ordering is given, so the row taken is the last one the query returns for this code,
		// and the result is null when none match.
		cursor = database.query("pids", columns, "_pid = ?", new String[] {String.valueOf(pidCode)}, null, null, null, null);
		try{
		if (cursor != null){
			if (cursor.moveToLast()){
				elem = readRecord (cursor);

			}
			cursor.close();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return elem;
	}
	public PidRecord getRecordByDate(int pidCode, String date){
		Cursor cursor;
		PidRecord elem = null;
		String actualDate = date;
		// Only the first ten characters, the day part of the stored format, are kept, and a
		// shorter string is used whole as the prefix. The trailing % makes LIKE match any time on
		// that day, and the first matching row is returned.
		if (date.length() >= 10)actualDate = date.substring(0, 10);
		else if (date.length() < 10) actualDate = date.substring(0, date.length()); 
		cursor = database.query("pids", columns, "_pid = ? AND " + "_date LIKE ?", new String[] {String.valueOf(pidCode), actualDate + "%"}, null, null, null, null);
		try{
		if (cursor != null){
			if (cursor.moveToFirst()){
				elem = readRecord(cursor);

			}
			cursor.close();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return elem;
	}
	public void close() {
		dbHelper.close();
		open = false;
	}
	public void updateValue(long id, int pidCode, float average) {
		Cursor cursor;
		cursor = database.query("pids", columns, "_pid = ?", new String[] {String.valueOf(pidCode)}, null, null, null, null);
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("_pidValue", average);
		// Overwrites the value of the single row with this id; pidCode plays no part in which row
		// changes.
		database.update("pids", values, "_id = " + id, null);
	}
	public boolean exportTo(Uri uri) {
		boolean emptyFile = true;
		if (uri == null)return false;
		try {
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri,"w");
			FileOutputStream fileOutputStream =new FileOutputStream(pfd.getFileDescriptor());

			File dbFile = new File(dbHelper.getDatabaseName());

			FileInputStream fin = new FileInputStream(dbFile);
			byte []buff = new byte [1024];
			int size;
			// Copies in 1024-byte chunks. emptyFile turns false on the first chunk, so the result
			// is true only if at least one byte was written, even when an exception ends the copy.
			while (((size = fin.read(buff, 0, 1024)) > 0)){
				fileOutputStream.write(buff, 0, size);
				emptyFile = false;
			}

			fin.close();
			fileOutputStream.close();
			pfd.close();		

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return !emptyFile;
		} catch (IOException e) {
			e.printStackTrace();
			return !emptyFile;
		}
		return !emptyFile;	
	}
	public List getRecords(int pidCode) {
		Cursor cursor;
		try {
			cursor = database.query("pids", columns, "_pid = ?", new String[] {String.valueOf(pidCode)}, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		List result = new ArrayList();
		try {
			if (cursor != null)
				cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// An empty cursor is already after last, so no rows gives an empty list, while a failed
		// query gives null. Elements are PidRecord.
		while (!cursor.isAfterLast()) {
			result.add(readRecord(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	public boolean isOpen() {

		return open;
	}
	public boolean importFrom(Uri uri) {
		boolean emptyFile = true;
		if (uri == null)return false;
		try {
			ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri,"r");
			FileInputStream fileInputStream =new FileInputStream(pfd.getFileDescriptor());

			File dbFile = new File(dbHelper.getDatabaseName());
			// The helper is closed before the file is overwritten, and the handle is reopened only
			// if open() had been called.
			dbHelper.close();
			FileOutputStream fout = new FileOutputStream(dbFile);
			byte []buff = new byte [1024];
			int size;
			while (((size = fileInputStream.read(buff, 0, 1024)) > 0)){
				fout.write(buff, 0, size);
				emptyFile = false;
			}

			fout.close();
			pfd.close();		
			if (open) database = dbHelper.getWritableDatabase();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// False when the source was empty or any exception occurred.
		return !emptyFile;

	}
	public void open() {
		database = dbHelper.getWritableDatabase();
		open = true;
	}
}
