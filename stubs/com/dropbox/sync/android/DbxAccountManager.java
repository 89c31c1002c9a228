// Stand-in for the discontinued Dropbox Sync SDK's account manager, DbxAccountManager. There is no
// sign-in service: linking always succeeds, the "linked" state is kept in the app's preferences and
// the account's files live in a folder of the app's (getFilesDir()/dropbox).
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;

public class DbxAccountManager {

    final SharedPreferences prefs;
    final File root;

    DbxAccountManager(Context context) {
        prefs = context.getSharedPreferences("dropbox-standin", Context.MODE_PRIVATE);
        root = new File(context.getFilesDir(), "dropbox");
    }

    /** The account manager of the app (key and secret are not checked here). */
    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager(context);
    }

    /** Whether an account is linked. */
    public boolean hasLinkedAccount() {
        return prefs.getBoolean("linked", false);
    }

    /**
     * Links the account. The SDK's sign-in screen answers through the activity's onActivityResult;
     * with no such screen the answer RESULT_OK is handed on directly, on the main thread.
     */
    public void startLink(final Activity activity, final int requestCode) {
        prefs.edit().putBoolean("linked", true).apply();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, android.content.Intent.class);
                m.setAccessible(true);
                m.invoke(activity, requestCode, Activity.RESULT_OK, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The linked account, or null. */
    public DbxAccount getLinkedAccount() {
        return hasLinkedAccount() ? new DbxAccount(root) : null;
    }

    /** Unlinks the account; its files stay. */
    public void unlink() {
        prefs.edit().putBoolean("linked", false).apply();
    }
}
