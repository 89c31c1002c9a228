/*
 * Writes the crashing thread's name and stack trace to a text file named with the crash time, in
 * an ObbeDex folder on external storage. It then opens CrashReportActivity in a new task with that
 * file name, and kills the process.
 */
package com.ObbeDex;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the trace of an uncaught exception to a file in the ObbeDex folder, starts
 * CrashReportActivity with its name (extra "fileName") and ends the process.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    final MainActivity activity;

    CrashHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String fileName = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".txt";
        File folder = new File(Environment.getExternalStorageDirectory() + "/ObbeDex/");
        folder.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, fileName)))) {
            writer.println("Thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("CrashHandler", "cannot write " + fileName, e);
        }

        Intent intent = new Intent(activity, CrashReportActivity.class);
        intent.putExtra("fileName", fileName);
        // NEW_TASK with CLEAR_TASK starts the report in a fresh task and clears the existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);

        // The exception is never handed on to another handler; killing the process ends the app
        // right after the report is started.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
