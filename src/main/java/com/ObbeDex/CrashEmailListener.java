/*
 * Dialog button handler that offers the crash report by e-mail and then closes the crash report
 * activity. It builds an ACTION_SEND intent whose subject and body name the device model, build
 * and app release. When the report file in the ObbeDex folder of external storage exists and is
 * readable, it attaches the file and opens a chooser. The activity finishes on every path,
 * including when no mail app is found.
 */
package com.ObbeDex;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;

class CrashEmailListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

        android.content.pm.PackageManager pm = activity.getPackageManager();
        // releaseName falls back to "not available" when the package info cannot be read.
        String releaseName, pkgName = activity.getPackageName();


        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            releaseName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            releaseName = "not available";
        }
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        // The message/rfc822 type restricts the chooser to apps that send e-mail.
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"crashreports@mail.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "ObbeDex " + "crash report " + android.os.Build.MODEL);
        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                "Thank you for sending this crash report file to ObbeDex developer.\nNo personal information is sent but only details of the crash.\n"
                        + "\nModel:" + android.os.Build.MODEL + ""
                        + "\nDevice:" + android.os.Build.DEVICE + ""
                        + "\nApp release:" + releaseName + ""
                        + "\nBuild:" + android.os.Build.VERSION.RELEASE + ""
                        + "\nDisplay:" + android.os.Build.DISPLAY
        );

        File reportFile;
        try {
            reportFile = new File(Environment.getExternalStorageDirectory() + "/ObbeDex/" + fileName);
        } catch (Exception e) {
            Log.e("CRASHREPORT", "File access error");
            activity.finish();
            return;
        }

        // A missing or unreadable file means no chooser appears; the activity simply finishes.
        if (reportFile.exists() && reportFile.canRead()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + reportFile));
            try {
                activity.startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                // Do nothing
            }
        }
        activity.finish();
    }

    final CrashReportActivity activity;
    final String fileName;

    CrashEmailListener(CrashReportActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }
}
