/*
 * Uploads finished zip files in index order, from the persisted UploadFileCounter up to
 * ZipRecorder.zipCounter. onPreExecute works out how many are pending and shows a progress dialog.
 * doInBackground probes the server, then posts file<index>.zip one at a time; it deletes each file
 * the server answers with status 200 and persists the next index. onPostExecute toasts the probe
 * result and closes the dialog. Retry state for an index (failedIndex, retryCount) is kept on the
 * recorder, so it carries over between tasks.
 */
package com.ObbeDex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class ZipUploadTask extends AsyncTask<String, Integer, Double> {
    final ZipRecorder recorder;
    boolean connected;
    ProgressDialog progressDialog;
    /**
     * Files pending at start, zipCounter minus uploadedCount. It is the progress maximum and the
     * base for progress values.
     */
    int remaining;

    long uploadedCount;

    ZipUploadTask(ZipRecorder rec, ZipFlushTask flushTask) {
        recorder = rec;
    }

    @Override
    protected Double doInBackground(String... parts) {
        // With nothing pending at start, both the probe and the uploads are skipped and connected
        // stays false.
        if (remaining != 0) {

            String postURL = recorder.prefs.getString("zipUploadUrl", "https://data-server.example") + "/sql_check.php";   //Call the PHP file on the server

            HttpGet getRequest = new HttpGet(postURL);

            HttpParams getParams = new BasicHttpParams();
            //--- Set the timeout in milliseconds until a connection is established --

            int timeoutConnection = 3000;
            HttpConnectionParams.setConnectionTimeout(getParams, timeoutConnection);
            //--- Set the socket timeout in milliseconds - reading data ---

            int timeoutSocket = 5000;
            HttpConnectionParams.setSoTimeout(getParams, timeoutSocket);

            DefaultHttpClient checkClient = new DefaultHttpClient(getParams);

            // A response with any status counts as connected. Only a protocol or I/O failure,
            // including these 3 s and 5 s timeouts, marks the server unreachable.
            try {
                Log.d("NetworkClass", "Checking network connection...");
                checkClient.execute(getRequest);
                Log.d("NetworkClass", "Connection OK");
                connected = true;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                connected = false;
            } catch (IOException e) {
                e.printStackTrace();
                connected = false;
            }

            if (connected) {
                while (uploadedCount < recorder.zipCounter) {
                    boolean success = false;
                    try {
                        String fileName = "file" + uploadedCount + ".zip";
                        success = uploadFile(fileName);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Progress is published before the index advances, so it counts files finished
                    // before this attempt. With counters 8 and 3 (remaining 5), index 3 publishes
                    // 0, index 4 publishes 1 and the last, index 7, publishes 4.
                    int localZipCounter = (int) (recorder.zipCounter - uploadedCount);
                    int actualRemaining = remaining - localZipCounter;
                    this.publishProgress(actualRemaining);
                    if (success) {
                        uploadedCount++;
                        // This is a float preference, so it stays exact only up to 16,777,216.
                        recorder.prefsEditor.putFloat("UploadFileCounter", uploadedCount);
                        recorder.prefsEditor.apply();

                    } else {

                        // Every failure ends the run. The first failure of an index only records
                        // it in failedIndex, and each later failure of that same index raises
                        // retryCount. Once retryCount passes 5 (the seventh failing run when
                        // starting from 0), the index is skipped for good and its file stays on
                        // disk.
                        if (uploadedCount == recorder.failedIndex) {
                            recorder.retryCount++;
                            if (recorder.retryCount > 5) {
                                if (uploadedCount < recorder.zipCounter)
                                    uploadedCount++;
                                recorder.failedIndex = -1;
                                recorder.retryCount = 0;
                                recorder.prefsEditor.putFloat("UploadFileCounter", uploadedCount);
                                recorder.prefsEditor.apply();
                            }
                            break;
                        } else {
                            recorder.failedIndex = uploadedCount;
                            break;
                        }
                    }
                }

            } else {
                Log.d("NetworkClass", "no response from data-server.example");
                Log.d("NetworkClass", "Connection unavailable");
            }

        }
        // The last line on the AsyncTask is the return
        // statement which tells the AsyncTask to go to the
        // onPostExecute chunk of code and use the result data
        // in that chunk
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Runs on the UI thread with the values from publishProgress.
        progressDialog.setProgress(progress[0]);
    }

    /**
     * A missing file returns false without a request, which the caller treats like a rejected
     * upload. An I/O failure during the post propagates and also counts as a failure.
     */
    private boolean uploadFile(String fileName) throws IOException {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(recorder.prefs.getString("zipUploadUrl", "https://data-server.example") + "/php/getdata.php");

        File rootPath = Environment.getExternalStorageDirectory();
        File zipFile = new File(rootPath.getAbsolutePath() + "/ObbeDex/tmp/" + fileName);
        if (!zipFile.exists()) {
            return false;
        }

        boolean success;
        HttpResponse response;
        HttpEntity resEntity;
        int statusCode;

        // The multipart body holds the zip as application/zip plus several fixed text parts.
        FileBody zipFileBody = new FileBody(zipFile, ContentType.create("application/zip"));
        StringBody fileNameBody = new StringBody("Filename: " + fileName, ContentType.DEFAULT_TEXT);
        StringBody descriptionBody = new StringBody("This is a description of the file", ContentType.DEFAULT_TEXT);
        StringBody nameBody = new StringBody("ExampleUser", ContentType.DEFAULT_TEXT);
        StringBody emailBody = new StringBody("user@mail.example", ContentType.DEFAULT_TEXT);
        StringBody passwordBody = new StringBody("PASSWORD_PLACEHOLDER", ContentType.DEFAULT_TEXT);
        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addPart("zipFile", zipFileBody);
        reqEntity.addPart("fileName", fileNameBody);
        reqEntity.addPart("description", descriptionBody);
        reqEntity.addPart("name", nameBody);
        reqEntity.addPart("email", emailBody);
        reqEntity.addPart("password", passwordBody);


        httppost.setEntity(reqEntity);

        System.out.println("executing request " + httppost.getRequestLine());


        System.out.println("Sending " + fileName + " length:" + zipFile.length());
        response = httpclient.execute(httppost);
        resEntity = response.getEntity();
        statusCode = response.getStatusLine().getStatusCode();
        System.out.println(response.getStatusLine());
        if (resEntity != null) {
            System.out.println(EntityUtils.toString(resEntity));
        }
        if (resEntity != null) {
            resEntity.consumeContent();
        }

        httpclient.getConnectionManager().shutdown();

        // Only status 200 is success and only then is the local file deleted, so rejected or
        // skipped files remain in ObbeDex/tmp.
        if (statusCode == 200) {
            File file = new File(rootPath.getAbsolutePath() + "/ObbeDex/tmp/" + fileName);
            file.delete();
            success = true;
        } else
            success = false;

        return success;
    }


    @Override
    protected void onPostExecute(Double result) {

        // The toast reports false when the run was skipped because nothing was pending.
        Toast.makeText(recorder.activity.getApplicationContext(), "Connection Status:" + connected, Toast.LENGTH_LONG).show();

    // Any exception while dismissing is swallowed. The dialog was shown only when files were
    // pending.
    try {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }catch (Exception e)
    {

    }
    }

    //* AsyncTask methods
    @Override
    protected void onPreExecute() {


        progressDialog = new ProgressDialog(recorder.activity);
        progressDialog.setTitle("Posting data");
        progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);

        // The float preference is cast to long and stays exact only up to 16,777,216.
        uploadedCount = (long) recorder.prefs.getFloat("UploadFileCounter", 0);
        remaining = (int) (recorder.zipCounter - uploadedCount);
        progressDialog.setCancelable(false);

        // With nothing pending the dialog is built but never shown, so onProgressUpdate is never
        // reached.
        if (remaining > 0) {
            progressDialog.setMax(remaining);
            progressDialog.show();

        }
    }
}
