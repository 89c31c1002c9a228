/*
 * Rebuilds the map display when the dialog is dismissed. It clears the map, the label and the
 * legend bitmap, then draws a legend scale and label for the selected layer. It may reshow the
 * altitude chart, then redraws the polylines and re-adds each stored marker. All of this state
 * lives in the MapFragment2 host, so selectedLayer and the bound fields must be set before
 * dismissal.
 */
package com.ObbeDex;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import net.ObbeDex.R;

    class OverlayDismissListener implements DialogInterface.OnDismissListener
    {
        final MapFragment2 host;

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            host.clearMap();

            host.overlayLabel.clearCanvas();
            host.altitudeChart.hide();

            // clear the bitmap
            host.legendPainter.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Each overlay uses its own lower and upper bounds. The gas efficiency layer sets only
            // a label and leaves the cleared legend blank. An id that matches no branch draws no
            // scale and sets no label.
            if (host.selectedLayer == R.id.radioButtonInstantEfficiencyOverlay) {
                host.legendPainter.drawScale(host.instEfficiencyLower, host.instEfficiencyUpper);
                host.overlayLabel.setLabel("Inst. Eff.");
            } else if (host.selectedLayer == R.id.radioButtonAverageEfficiencyOverlay) {
                host.legendPainter.drawScale(host.avgEfficiencyLower, host.avgEfficiencyUpper);
                host.overlayLabel.setLabel("Avg. Eff.");
            } else if (host.selectedLayer == R.id.radioButtonSpeedOverlay) {
                host.legendPainter.drawScale(host.speedLower, host.speedUpper);
                host.overlayLabel.setLabel("Speed");
            } else if (host.selectedLayer == R.id.radioButtonAccelerationOverlay) {
                host.legendPainter.drawScale(host.accelerationLower, host.accelerationUpper);
                host.overlayLabel.setLabel("Acc/Dec");
            } else if (host.selectedLayer == R.id.radioButtonAltitudeOverlay) {
                host.legendPainter.drawScale(host.altitudeLower, host.altitudeUpper);
                host.overlayLabel.setLabel("Elevation");
            } else if (host.selectedLayer == R.id.radioButtonGasEfficiencyOverlay) {
                host.overlayLabel.setLabel("Gas eff.");
            }
            else if (host.selectedLayer == R.id.radioButtonNoOverlay) {
                // No overlay draws a scale over the range 0 to 0.
                host.legendPainter.drawScale(0, 0);
            }

            if (host.altitudeHistogramEnabled) {
                // The chart is shown again only when the histogram flag is on, having been hidden
                // above.
                host.altitudeChart.show();
                // The altitude chart is redrawn over the track's altitude range.
                host.altitudeChart.updateGraph(0.0, host.host.getLocationService().getMinAltitude(), host.host.getLocationService().getMaxAltitude(), true);
            }

            host.redrawPolylines();

            // repaint the markers
            int j = 0;
            // Each marker is re-added from its old position, title and snippet. The new marker
            // replaces the old reference at the same index, so the list keeps its size and order.
            for (Marker oldMarker : host.markers) {
                Marker marker = host.googleMap.addMarker(new MarkerOptions()
                        .position(oldMarker.getPosition())
                        .title(oldMarker.getTitle())
                        .snippet(oldMarker.getSnippet()));

                // Every re-added marker opens its info window.
                marker.showInfoWindow();
                host.markers.set(j, marker);
                j++;
            }
        }

        OverlayDismissListener(MapFragment2 fragment) {
            host = fragment;
        }
    }
