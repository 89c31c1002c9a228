/*
 * Links, unlinks and syncs a Dropbox account for the main activity through the Dropbox Sync API's
 * account manager. It records an analytics screen view on each link or unlink. linkDropbox creates
 * the account manager that the sync thread and unlinkDropbox then use, so it has to run before
 * either. Sync and upload work run on their own threads, which read fields shared here such as
 * accountReady, timeFormat and listener.
 */
package com.ObbeDex;

import android.util.Base64;
import android.util.Log;

import com.crypto.aes.util.AesCrypt;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DropboxHelper {

    private DropboxUploadThread linkThread;
    private DropboxSyncThread syncThread;
    private MainActivity activity;
    /**
     * Set only by linkDropbox; null until then.
     */
    com.dropbox.sync.android.DbxAccountManager accountManager;
    public boolean linked;
    public boolean dropboxEnabled;
    /**
     * Set by the sync thread once a file system for the linked account is obtained; after that,
     * new sync threads do nothing.
     */
    boolean accountReady;
    SimpleDateFormat timeFormat;
    DataLogger listener;
    /**
     * Created once with this helper and attached by the sync thread to the file it opens.
     */
    final com.dropbox.sync.android.DbxFile.Listener syncListener = new DropboxSyncListener(this);

    public DropboxHelper(MainActivity activity, DataLogger listener) {
        this.activity = activity;
        this.listener = listener;
        //locale is English and not the current Locale, that way the date is always in English
        timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
        String encodedString = "";
        try {
            // Encrypts a fixed string and logs it, then logs its decryption; any failure is
            // printed and the constructor carries on.
            encodedString = AesCrypt.encrypt("john");
            Log.d("AES encryption", encodedString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.d("AES decryption", AesCrypt.decrypt(encodedString));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes Base64 text and reads the bytes as UTF-8; returns null if that charset is
     * unsupported.
     */
    String decodeBase64(String message){
        byte[] data = Base64.decode(message, Base64.DEFAULT);
        String decodedMessage = null;
        try {
            decodedMessage = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedMessage;
    }

    public void linkDropbox() {
        String APP_KEY = decodeBase64("OXQsFs2lmMKwd1B0kGn4");
        String APP_SECRET = decodeBase64("cHAqKgVknBQlQZwaWE13");
        // getInstance is given the application context rather than the activity, along with the
        // two decoded values.
        accountManager = com.dropbox.sync.android.DbxAccountManager.getInstance(activity.getApplicationContext(), APP_KEY, APP_SECRET);

        // linked is set here only when hasLinkedAccount() returns true; otherwise startLink(activity, 0)
        // is called and linked stays false.
        if (!accountManager.hasLinkedAccount())
            accountManager.startLink(activity, 0);
        else
            linked = true;

        // The cast requires the application class to be Analytics.
        Analytics analytics = ((Analytics) activity.getApplication());
        Tracker tracker = analytics.getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("Link Dropbox");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Each call creates and starts a new thread; an earlier one is not stopped.
     */
    public void startLinkThread() {
        linkThread = new DropboxUploadThread(this);
        linkThread.start();
    }

    public void startSyncThread() {
        syncThread = new DropboxSyncThread(this);
        syncThread.start();
    }

    /**
     * accountManager is set only by linkDropbox, so that must have run first.
     */
    public void unlinkDropbox() {
        accountManager.unlink();
        linkThread = null;
        linked = false;
        Analytics analytics = ((Analytics) activity.getApplication());
        Tracker tracker = analytics.getTracker(TrackerId.APP_TRACKER);
        tracker.setScreenName("Link Dropbox");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
