/*
 * Manages one zip file at a time under ObbeDex/tmp on external storage. It counts finished files
 * in the persisted ZipFileCounter preference, which ZipUploadTask reads to pick the
 * file<index>.zip names it sends. openZip creates the file with a single entry and schedules
 * ZipFlushTask after zipTimeoutMs. closeZip finishes the file, advances the counter and cancels
 * that callback.
 */
package com.ObbeDex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipRecorder {
    boolean zipOpen;
    ZipOutputStream zipStream;
    Handler handler;
    long zipCounter;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    short retryCount;
    NewVersionDialog updateDialog;
    long failedIndex = -1;
    Runnable timeoutRunnable;

    MainActivity activity;
    int zipTimeoutMs = 60000;


    public ZipRecorder(MainActivity act) {
        zipStream = null;
        activity = act;
        prefs = activity.getApplicationContext().getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
        prefsEditor = prefs.edit();
        // The counter is stored as a float, so it stays exact only up to 16,777,216.
        zipCounter = (long) prefs.getFloat("ZipFileCounter", 0);

        // The handler is bound to the constructing thread's looper, so the timeout callback runs
        // on that thread.
        handler = new Handler();
        timeoutRunnable = new ZipFlushTask(this);


    }

    final void openZip(String entryName, String fileName) {

        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(baseDir + "/ObbeDex/tmp/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream dest = null;
        try {
            dest = new FileOutputStream(baseDir + "/ObbeDex/tmp/" + fileName);
            CheckedOutputStream checksum = new CheckedOutputStream(dest, new Adler32());
            zipStream = new ZipOutputStream(new BufferedOutputStream(checksum));

            // The timeout is scheduled before the entry is added, so it still runs if putNextEntry
            // fails.
            handler.postDelayed(timeoutRunnable, zipTimeoutMs);


            zipOpen = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // When the file cannot be opened, nothing is scheduled and zipOpen and zipStream keep
            // their earlier values.
            return;
        }


        ZipEntry entry = new ZipEntry(entryName);

        try {
            zipStream.putNextEntry(entry);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeZip() {
        if (zipOpen) {
            try {
                zipStream.flush();
                zipStream.closeEntry();

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                zipStream.close();
                zipOpen = false;
                System.out.println("file" + zipCounter + ".zip flushed:\n");
                // The counter advances only after close succeeds. If close throws, zipOpen stays
                // true and the counter is unchanged, but the timeout is still removed.
                zipCounter++;
                prefsEditor.putFloat("ZipFileCounter", zipCounter);
                prefsEditor.apply();
            } catch (IOException e) {
                e.printStackTrace();
            }
            handler.removeCallbacks(timeoutRunnable);

         }
    }

    /** Closes the current zip file (on disconnect). */
    public void reset() {
        closeZip();
    }
}
