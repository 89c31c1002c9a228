package com.ObbeDex;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

class DropboxUploadThread extends Thread {
    final DropboxHelper dropboxHelper;

    public DropboxUploadThread(DropboxHelper dropboxHelper2) {
        dropboxHelper = dropboxHelper2;
    }

    @Override
    public void run(){
        dropboxHelper.dropboxEnabled = true;
        File[] csvfiles;
        File folder = new File(Environment.getExternalStorageDirectory() + "/ObbeDex/");
        csvfiles = folder.listFiles(new CsvFileFilter(this));
        // listFiles returns null when the folder is missing or unreadable, so an empty array is
        // used instead.
        if (csvfiles == null)
            csvfiles = new File[0];
        com.dropbox.sync.android.W dbxFs = null;
        try {
            dbxFs = com.dropbox.sync.android.W.a(dropboxHelper.dropboxAccount.b());
        } catch (com.dropbox.sync.android.I | NullPointerException e) {
            e.printStackTrace();
            return;
        }
        try {
            dbxFs.c();
        } catch (com.dropbox.sync.android.I e) {
            e.printStackTrace();
        }
        com.dropbox.sync.android.N dbFile2 = null;
        for (File file : csvfiles) {
            if (!dropboxHelper.dropboxEnabled) break;
            // Errors are caught per file, so a failure on one file does not stop the remaining
            // uploads.
            try {
                com.dropbox.sync.android.a0 dbPath = new com.dropbox.sync.android.a0(com.dropbox.sync.android.a0.e, file.getName());

                dbxFs.b(dbPath);
                try {
                    dbFile2 = dbxFs.a(new com.dropbox.sync.android.a0("/" + file.getName()));
                } catch (com.dropbox.sync.android.Z | com.dropbox.sync.android.I e) {
                    e.printStackTrace();
                    continue;
                }

                File f = new File(file.toString());
                try {
                    Log.d("dropbox", file.toString());
                    dbFile2.a(f, false);
                } catch (com.dropbox.sync.android.Z | IOException e) {
                    e.printStackTrace();
                } finally {
                    dbFile2.a();
                }
            } catch (com.dropbox.sync.android.I e) {
                e.printStackTrace();
            }
        }

        dropboxHelper.dropboxEnabled = false;
        return;
    }
};
