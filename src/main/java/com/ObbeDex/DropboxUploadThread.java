/*
 * Uploads each .csv file in the ObbeDex folder of external storage to the root of the linked
 * Dropbox account, in the background. It gets the account's file system and syncs once. It then
 * creates each file remotely, copies the local contents into it and closes the remote file. The
 * helper's dropboxEnabled flag is set at the start and cleared at the end; clearing it from
 * elsewhere stops the loop before the next file.
 */
package com.ObbeDex;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

class DropboxUploadThread extends Thread {
    final DropboxHelper dropboxHelper;

    public DropboxUploadThread(DropboxHelper dropboxHelper) {
        this.dropboxHelper = dropboxHelper;
    }

    @Override
    public void run(){
        dropboxHelper.dropboxEnabled = true;
        File[] csvfiles;
        File folder = new File(Environment.getExternalStorageDirectory() + "/ObbeDex/");
        csvfiles = folder.listFiles(new CsvFileFilter(this));
        // listFiles gives null when the folder is missing or cannot be read; the empty array then
        // makes the loop do nothing.
        if (csvfiles == null)
            csvfiles = new File[0];
        com.dropbox.sync.android.DbxFileSystem dbxFs = null;
        try {
            dbxFs = com.dropbox.sync.android.DbxFileSystem.forAccount(dropboxHelper.accountManager.getLinkedAccount());
        } catch (com.dropbox.sync.android.DbxException | NullPointerException e) {
            e.printStackTrace();
            return;
        }
        try {
            // A failed sync is only logged, and the uploads still go ahead.
            dbxFs.syncNowAndWait();
        } catch (com.dropbox.sync.android.DbxException e) {
            e.printStackTrace();
        }
        com.dropbox.sync.android.DbxFile dbFile = null;
        for (File file : csvfiles) {
            if (!dropboxHelper.dropboxEnabled) break;
            try {
                com.dropbox.sync.android.DbxPath dbPath = new com.dropbox.sync.android.DbxPath(com.dropbox.sync.android.DbxPath.ROOT, file.getName());

                dbxFs.exists(dbPath);
                try {
                    dbFile = dbxFs.create(new com.dropbox.sync.android.DbxPath("/" + file.getName()));
                } catch (com.dropbox.sync.android.DbxPath.InvalidPathException | com.dropbox.sync.android.DbxException e) {
                    e.printStackTrace();
                    // A file that cannot be created remotely is skipped, and the loop moves on to
                    // the next one.
                    continue;
                }

                File sourceFile = new File(file.toString());
                try {
                    Log.d("dropbox", file.toString());
                    dbFile.writeFromExistingFile(sourceFile, false);
                } catch (com.dropbox.sync.android.DbxPath.InvalidPathException | IOException e) {
                    e.printStackTrace();
                } finally {
                    // The remote file is closed even when the write fails.
                    dbFile.close();
                }
            } catch (com.dropbox.sync.android.DbxException e) {
                e.printStackTrace();
            }
        }

        dropboxHelper.dropboxEnabled = false;
        return;
    }
};
