/*
 * Supplies the content of a map marker's info window from the marker_popup layout, filling its
 * title and snippet views from the marker.
 */
package com.ObbeDex;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import net.ObbeDex.R;

class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private LayoutInflater inflater=null;
    private View infoView=null;

    MarkerInfoAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes the map call
        // getInfoContents for the inside.
        return(null);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        // One view is inflated on the first call and reused for every marker, so each call
        // overwrites its text.
        if (infoView == null) {
            infoView = inflater.inflate(R.layout.marker_popup, null);
        }

        TextView tv=infoView.findViewById(R.id.title);
        tv.setText(marker.getTitle());

        tv=infoView.findViewById(R.id.snippet);
        tv.setText(marker.getSnippet());

        return(infoView);
    }
}
