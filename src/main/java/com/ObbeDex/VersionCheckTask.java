/*
 * Checks in the background for a newer app release. doInBackground fetches JSON from the URL in
 * the versionCheckUrl preference, keeps its Version and Comment values, and reads the installed
 * versionCode. onPostExecute then compares the two on the UI thread and shows a NewVersionDialog
 * with the comment when the remote version is higher. The fields carry that state; the Double
 * result plays no part.
 */
package com.ObbeDex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class VersionCheckTask extends AsyncTask<String, Integer, Double> {
    final ZipRecorder owner;
    int remoteVersion = 0;
    int versionCode;
    String comment;

    @Override
    protected Double doInBackground(String... url) {
        // Create Request to server and get response
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(owner.prefs.getString("versionCheckUrl", "https://update-info.example/info.json"));

        // Execute HTTP Get Request
        try {
            HttpResponse response = httpclient.execute(httpget);
            // Get hold of the response entity
            HttpEntity entity = response.getEntity();

            // If the response does not enclose an entity, there is no need
            // to worry about connection release

            if (entity != null) {

                // A Simple JSON Response Read
                InputStream instream = entity.getContent();
                InputStreamReader isr = new InputStreamReader(instream);
                BufferedReader reader = new BufferedReader(isr);
                String result = "", line;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
                // now you have the string representation of the JSON response
                instream.close();
                // A malformed body or any missing key, Server included, throws into the catch
                // below. That sets remoteVersion to 0, so no dialog appears.
                JSONObject json = new JSONObject(result);
                remoteVersion = json.getInt("Version");
                comment = json.getString("Comment");
                json.getString("Server");
                instream.close();
            }
            PackageManager manager = owner.activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    owner.activity.getPackageName(), 0);
            // If an earlier step throws, versionCode stays 0. If the entity is null, remoteVersion
            // keeps its prior value, which is 0 on a fresh task.
            versionCode = info.versionCode;


        } catch (Exception ex) {
            ex.printStackTrace();
            remoteVersion = 0;


            return 2.22;
        }

        return 2.22;
    }

    @Override
    protected void onPostExecute(Double result) {

        // Example: Version 42 against an installed 40 opens the dialog. An equal or lower version,
        // or a failed fetch, does nothing.
        if (remoteVersion > versionCode) {

            // Only one dialog per recorder: updateDialog stays set once assigned, even when show
            // throws, so later checks skip this branch.
            if ((owner.updateDialog == null) && !owner.activity.isFinishing()) {
                owner.updateDialog = new NewVersionDialog();

                try {
                    // show throws IllegalStateException if the activity has already saved its
                    // state. The exception is printed and the message is not set.
                    owner.updateDialog.show(owner.activity.getFragmentManager(), "updateDialog");
                    owner.updateDialog.setMessage(comment);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public VersionCheckTask(ZipRecorder zipRecorder) {
        this.owner = zipRecorder;
    }


    @Override
    protected void onPreExecute() {

    }
}
