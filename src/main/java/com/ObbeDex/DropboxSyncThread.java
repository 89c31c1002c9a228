/*
 * Sets up Dropbox syncing once per start, unless the helper already has a ready account. It opens
 * the linked account's file system, marks the account ready, syncs, and attaches the helper's file
 * listener to a test file at the root. Progress is logged, and when a listener is set it is also
 * written there with a timestamp.
 */
package com.ObbeDex;

import android.util.Log;

import java.util.Date;

class DropboxSyncThread extends Thread {

    final DropboxHelper dropboxHelper;

    @Override
    public void run() {
        if (!dropboxHelper.accountReady) {
            Log.d("Dropbox", "DropboxSyncSettings thread entered ");
            if (dropboxHelper.listener != null) {
                String fileRecordTime = dropboxHelper.timeFormat.format(new Date(System.currentTimeMillis()));
                dropboxHelper.listener.writeDebug(fileRecordTime + " DropboxSyncSettings thread entered\n");
            }

            // get a new dropbox account file system instance
            com.dropbox.sync.android.DbxFileSystem dfs = null;
            try {
                // accountReady is set only after the file system is obtained; an Unauthorized
                // error ends the thread with the flag still false, so a later thread tries again.
                dfs = com.dropbox.sync.android.DbxFileSystem.forAccount(dropboxHelper.accountManager.getLinkedAccount());
                dropboxHelper.accountReady = true;
            } catch (com.dropbox.sync.android.DbxException.Unauthorized e) {
                e.printStackTrace();
                return;
            }

            // make a test file
            com.dropbox.sync.android.DbxPath test = new com.dropbox.sync.android.DbxPath(com.dropbox.sync.android.DbxPath.ROOT, "atest.txt");

            try {
                dfs.exists(test);
                Log.d("dropbox", test + " does not exist");
                // Waits for a full sync before opening the file and registering syncListener on
                // it.
                dfs.syncNowAndWait();
                dfs.open(test).addListener(dropboxHelper.syncListener);
            } catch (com.dropbox.sync.android.DbxException e) {
                e.printStackTrace();
            }
        }
    }
    public DropboxSyncThread(DropboxHelper dropboxHelper) {
        this.dropboxHelper = dropboxHelper;
    }

}
