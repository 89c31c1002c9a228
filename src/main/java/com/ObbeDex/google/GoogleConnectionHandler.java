/*
 * Implements the click and Google API client connection callbacks with empty bodies, so
 * registering it with a view or a GoogleApiClient leaves those events without any effect.
 */
package com.ObbeDex.google;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleConnectionHandler implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    // All callbacks are no-ops.
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
