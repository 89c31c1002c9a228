/*
 * Shows a recorded drive on a Google map as short coloured line segments, together with a colour
 * scale, a label naming the chosen layer, an optional altitude histogram and a text box of power
 * and efficiency. The lifecycle drives setup in order: onAttach builds the overlay helpers,
 * onCreateView inflates the layout and attaches them, onResume loads the layer and scale limits
 * from shared preferences and requests the map, and onMapReady redraws every segment and marker.
 * After that, updateFragMap appends only the newest segment for each new point, and the layer
 * dialog lets the user change the layer and its limits. The points come from the host activity,
 * and the fragment keeps the drawn PolylineOptions and Markers so they can be re-added after the
 * map is cleared.
 */
package com.ObbeDex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.billing.BillingManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import net.ObbeDex.R;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MapFragment2 extends Fragment implements OnMapReadyCallback {

	private static final String LOGTAG = "MapFragment2";

	/**
	 * Taken from the host in onActivityCreated.
	 */
	BillingManager billingManager;

	/**
	 * Set in onAttach by casting the activity, and used for the point list, purchase checks, the
	 * location service and the GPS state.
	 */
	ActivityBridge host;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Loaded in onResume; it picks the km/kWh or ml/kWh units in updateMetrics.
	 */
	Boolean useKilometers;
	int flushIntervalMs = 5000;
	ToggleButton autoCenterToggle;
	ToggleButton metricsToggle;
	Button moreButton;
	Button loadButton;
	Button facebookLikeButton;
	Button purchaseButton;
	LayerTypeOverlay overlayLabel;
	CarMetricsOverlay metricsOverlay;
	ScaleOverlay legendPainter;
	Runnable flushTask;
	Handler handler;
	Dialog layerDialog;
	CheckBox altitudeHistogramCheckBox;
	TextView lowerValueText;
	TextView upperValueText;
	AltitudeHistogram altitudeChart;
	/**
	 * Loaded from the "altitudeHistogram" preference in onResume; when true, updateFragMap and
	 * onMapReady also feed the altitude chart.
	 */
	boolean altitudeHistogramEnabled;
	boolean metricsEnabled;
	/**
	 * When true, every new point and each onMapReady animate the camera to the newest point.
	 */
	boolean followLatest;
	GoogleMap googleMap;
	private MapFragment mapFragment;
	/**
	 * Records which fragment manager found the map fragment, so that onDestroyView removes it
	 * through the same manager.
	 */
	boolean useChildFragmentManager;
	Tracker analyticsTracker;
	float sixtyDip;
	float oneTwentyDip;
	/**
	 * Stays false until centerOnStart finds at least one point; until then updateFragMap only
	 * tries to centre and draws no segment.
	 */
	boolean cameraPositioned;

	static float DEFAULT_ZOOM = 12;
	/**
	 * Zoom saved in onDestroyView; 0 means nothing was saved, and centerOnStart then uses
	 * DEFAULT_ZOOM.
	 */
	float zoomLevel;
	float currentZoom;
	LatLng startPoint;

	/**
	 * Holds a radio-button id from the layer dialog layout, and every colour and label branch
	 * compares against it.
	 */
	int selectedLayer;

	/**
	 * Each layer has a range for its lower and its upper seek bar, and a current limit stored
	 * under its own preference key. onResume defaults a limit to 2*(max+min)/3 in integer maths,
	 * so the speed lower limit defaults to 2*50/3 = 33 and the upper to 2*160/3 = 106.
	 */
	int speedLowerBarMin = 0;
	int speedLowerBarMax = 50;
	int speedUpperBarMin = 30;
	int speedUpperBarMax = 130;
	int speedLower;
	int speedUpper;
	String speedLowerKey = "SpeedLowerScale";
	String speedUpperKey = "SpeedUpperScale";
	int accelerationLowerBarMin = 0;
	int accelerationLowerBarMax = 6;
	int accelerationUpperBarMin = 1;
	int accelerationUpperBarMax = 12;
	int accelerationLower;
	int accelerationUpper;
	String accelerationLowerKey = "accelerationLowerScale";
	String accelerationUpperKey = "accelerationUpperScale";
	int instEfficiencyLowerBarMin = 4;
	int instEfficiencyLowerBarMax = 12;
	int instEfficiencyLower;
	int instEfficiencyUpperBarMin = 0;
	int instEfficiencyUpperBarMax = 8;
	int instEfficiencyUpper;
	String instEfficiencyLowerKey = "InstEfficiencyLowerScale";
	String instEfficiencyUpperKey = "InstEfficiencyUpperScale";
	int avgEfficiencyLowerBarMin = 4;
	int avgEfficiencyLowerBarMax = 12;
	int avgEfficiencyLower;
	int avgEfficiencyUpperBarMin = 0;
	int avgEfficiencyUpperBarMax = 8;
	int avgEfficiencyUpper;
	String avgEfficiencyLowerKey = "avgEfficiencyLowerScale";
	String avgEfficiencyUpperKey = "avgtEfficiencyUpperScale";
	int altitudeLowerBarMin = -100;
	int altitudeLowerBarMax = 1000;
	int altitudeLower;
	int altitudeUpperBarMin = 0;
	int altitudeUpperBarMax = 2000;
	int altitudeUpper;
	String altitudeLowerKey = "AltitudeLowerScale";
	String altitudeUpperKey = "AltitudeUpperScale";

	/**
	 * Holds PolylineOptions, not drawn Polyline objects, so that the segments can be added again
	 * after googleMap.clear().
	 */
	List polylines = new ArrayList();
	/**
	 * Markers shown on the map; onMapReady replaces each one in place with a newly added copy.
	 */
	List<Marker> markers = new ArrayList();
	/**
	 * The host's point list, fetched again in onMapReady and updateFragMap.
	 */
	List<GeoBounds> trackPoints;
	int segmentCount;

	BufferedWriter logWriter = null;


	// remove all polylines from the map
	void clearMap() {
		// clear() also removes the markers, and this method does not re-add them.
		if (googleMap != null) {
			googleMap.clear();
			polylines.clear();
		}
	}

	/**
	 * Draws one segment and keeps its options. A null argument draws nothing, but the trimming
	 * below still runs.
	 */
	private void addPolyline(PolylineOptions polylineOptions) {

		if (polylineOptions != null) {
			googleMap.addPolyline(polylineOptions);
			polylines.add(polylineOptions);
		}

		// remove first few polylines
		if (polylines.size() > 400) polylines.remove(0);

		// Without the "google_map" purchase, or with no host, the list is held below 10: at the
		// 10th segment the oldest is dropped, the map is cleared and the remaining 9 are drawn
		// again, so only a short tail of the track is visible.
		if ((host != null ? !host.isPurchased("google_map") : true) && polylines.size() >= 10) {
			polylines.remove(0);
			googleMap.clear();
			// redraw polylines again
			Iterator iterator = polylines.iterator();
			while (iterator.hasNext()) {
				PolylineOptions polyline = (PolylineOptions) iterator.next();
				googleMap.addPolyline(polyline);
			}
		}
	}

	/**
	 * Rebuilds every segment from trackPoints in the selected layer's colours. It expects the map
	 * to have been cleared first, since addPolyline adds on top of whatever is already drawn.
	 */
	final void redrawPolylines() {
		// create polylines from all geopoints
		if (trackPoints == null || trackPoints.size() <= 1) segmentCount = 0;
		else segmentCount = trackPoints.size()-1;
		// The loop starts at index 0 while previous is also point 0, so the first segment joins
		// the first point to itself; each later segment joins a point to the one before it.
		if (segmentCount > 0) {
			LatLng previous = trackPoints.get(0).getLatLng();
			for (Iterator iterator = trackPoints.iterator(); iterator.hasNext();) {
				GeoBounds point = (GeoBounds) iterator.next();
				LatLng current = point.getLatLng();
				// Stays null for a layer id with no branch here, such as the no-overlay button,
				// and addPolyline then skips drawing.
				PolylineOptions options = null;
				if (selectedLayer == R.id.radioButtonInstantEfficiencyOverlay) {
					options = new PolylineOptions().add(previous, current).color(instEfficiencyColor(point.instEfficiency));
					overlayLabel.setLabel("Inst. Eff.");
				} else
					if (selectedLayer == R.id.radioButtonAverageEfficiencyOverlay) {
						options = new PolylineOptions().add(previous, current).color(efficiencyColor(point.avgEfficiency));
						overlayLabel.setLabel("Avg Eff.");
					} else
						if (selectedLayer == R.id.radioButtonSpeedOverlay) {
							options = new PolylineOptions().add(previous, current).color(speedColor(point.speed));
							overlayLabel.setLabel("Speed");
						} else
							if (selectedLayer == R.id.radioButtonAccelerationOverlay) {
								options = new PolylineOptions().add(previous, current).color(accelerationColor((float) point.acceleration));
								overlayLabel.setLabel("Acc/Dec");
							} else
								if (selectedLayer == R.id.radioButtonAltitudeOverlay) {
									options = new PolylineOptions().add(previous, current).color(altitudeColor((int) point.altitude));
									overlayLabel.setLabel("Elevation");
								} else
									if (selectedLayer == R.id.radioButtonGasEfficiencyOverlay) {
										options = new PolylineOptions().add(previous, current).color(point.gasEfficiencyColor);
										overlayLabel.setLabel("Gas eff.");
									}
				addPolyline(options);
				previous = current;
			}
		}
	}

	/**
	 * Replaces the scale bitmap and redraws the scale for the current layer's limits; for the
	 * gas-efficiency layer and any other layer without a branch below, the new bitmap is left
	 * empty.
	 */
	public void refreshLegend() {
		legendPainter.release();
		// recreate the scale bitmap at half the screen height
		ScaleOverlay painter = legendPainter;
		// The bitmap is 80 pixels wide and half the screen height tall, for example 80 x 960 on a
		// 1920-pixel-high screen.
		painter.halfHeight = painter.scaleFragment.getResources().getDisplayMetrics().heightPixels / 2;
		painter.bitmap = Bitmap.createBitmap(80, painter.halfHeight, painter.bitmapConfig);
		painter.canvas = new Canvas(painter.bitmap);
		painter.imageView.setImageBitmap(painter.bitmap);
		int lower = 0, upper = 0;

		if (selectedLayer == R.id.radioButtonInstantEfficiencyOverlay) {
			lower = instEfficiencyLower;
			upper = instEfficiencyUpper;
			legendPainter.drawScale(lower, upper);
		} else
		if (selectedLayer == R.id.radioButtonAverageEfficiencyOverlay) {
			lower = avgEfficiencyLower;
			upper = avgEfficiencyUpper;
			legendPainter.drawScale(lower, upper);
		} else
		if (selectedLayer == R.id.radioButtonSpeedOverlay) {
			lower = speedLower;
			upper = speedUpper;
			legendPainter.drawScale(lower, upper);
		} else
		if (selectedLayer == R.id.radioButtonAccelerationOverlay) {
			lower = accelerationLower;
			upper = accelerationUpper;
			legendPainter.drawScale(lower, upper);
		} else
		if (selectedLayer == R.id.radioButtonAltitudeOverlay) {
			lower = altitudeLower;
			upper = altitudeUpper;
			legendPainter.drawScale(lower, upper);
		} // end of layers

	}
	
	/**
	 * Called as points arrive. Before the camera has been placed it only tries centerOnStart;
	 * after that it draws the segment between the last two points, colouring it by the newest
	 * point, and optionally follows that point.
	 */
	public void updateFragMap() {
		trackPoints = host.getItems();
		  int pointCount = trackPoints.size();
		  
	         SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
	         String timestamp = formatter.format(new Date());
	         Log.d(LOGTAG, "updateFragMap called");
	    	if (!cameraPositioned) {
	    		centerOnStart();
	    	} else {
	    		// Only the newest segment is appended, once there are at least two points.
	    		// Earlier segments come from redrawPolylines in onMapReady.
	    		if (pointCount > 1 && trackPoints != null) {
	    				// create polyline from last two geopoints
	    				LatLng last = trackPoints.get(pointCount-2).getLatLng();
	    				LatLng current = trackPoints.get(pointCount-1).getLatLng();
	    				GeoBounds point = trackPoints.get(pointCount-1);
	    				PolylineOptions options = null;
	    				if (selectedLayer == R.id.radioButtonInstantEfficiencyOverlay) {
	    					options = new PolylineOptions().add(last, current).color(instEfficiencyColor(point.instEfficiency));
	    				} else
	    				if (selectedLayer == R.id.radioButtonAverageEfficiencyOverlay) {
	    					options = new PolylineOptions().add(last, current).color(efficiencyColor(point.avgEfficiency));
	    				} else
	    				if (selectedLayer == R.id.radioButtonSpeedOverlay) {
	    					options = new PolylineOptions().add(last, current).color(speedColor(point.speed));
	    				} else
	    				if (selectedLayer == R.id.radioButtonAccelerationOverlay) {
	    					options = new PolylineOptions().add(last, current).color(accelerationColor((float) point.acceleration));
	    				} else
	    				if (selectedLayer == R.id.radioButtonAltitudeOverlay) {
	    					options = new PolylineOptions().add(last, current).color(altitudeColor((int) point.altitude));
	    				} else
	    				if (selectedLayer == R.id.radioButtonGasEfficiencyOverlay) {
	    					options = new PolylineOptions().add(last, current).color(point.gasEfficiencyColor);
	    				}
			    		// The histogram is given the newest altitude along with the location
			    		// service's current minimum and maximum, with false as the last argument,
			    		// unlike the true passed in onMapReady.
			    		if (altitudeHistogramEnabled) {
			    			altitudeChart.updateGraph(point.altitude, host.getLocationService().getMinAltitude(), host.getLocationService().getMaxAltitude(), false);
			    		}
	    				addPolyline(options);
	    	           }
	    		    if (googleMap != null && followLatest) googleMap.animateCamera(CameraUpdateFactory.newLatLng(trackPoints.get(pointCount-1).getLatLng()));
	    	 }
	    }	
	
	/**
	 * Runs after onAttach and onCreateView, so the buttons that showMetricsButtons touches already
	 * exist.
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This looks in the activity's fragment manager; when the map is not found there, onResume
		// looks it up through the child fragment manager instead.
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_frag);

		if (mapFragment != null) useChildFragmentManager = false;
		
		Log.d(LOGTAG, "onActivityCreated called");
		
		if (host != null) {
			billingManager = host.getBillingManager();
			// Buttons start disabled in onCreateView and are only enabled here once the map
			// purchase is known.
			if ((host != null ? host.isPurchased("google_map"): false)) showMetricsButtons();
		}

		host.refresh();

	}

	/**
	 * Runs before onCreateView; it creates the overlay helpers that onCreateView then attaches to
	 * views, so this order must hold.
	 */
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(LOGTAG, "onAttach called");
		try {
			// The host must implement ActivityBridge; any other activity fails here with a
			// ClassCastException.
			host = (ActivityBridge) activity;
		} 
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixel sizes for 120 and 60 density-independent pixels, for example 240 and 120 on a
		// density-2 screen.
		oneTwentyDip = metrics.density*120;
		sixtyDip = metrics.density*60;

		altitudeChart = new AltitudeHistogram(this);
		overlayLabel = new LayerTypeOverlay(this);
		metricsOverlay = new CarMetricsOverlay(this);
		legendPainter = new ScaleOverlay(this, this);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float logoTextSize = displayMetrics.density*60;


		// The bitmap is the screen width by the screen height divided by 1.4; on a 1920-pixel-high
		// screen that is 1371 pixels.
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		float factor = 1.4f;
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, (int) (screenHeight/factor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(logoTextSize);
		// The canvas is rotated 45 degrees before drawing, so both text lines come out diagonal.
		canvas.rotate(45);
		float x = 64;
		float y = 0;
		canvas.drawText("ObbeDex", x, y, paint);
		canvas.drawText("Maps Demo", 256, 400, paint);

		handler = new Handler();
		flushTask = new PeriodicFlushTask(this);
		Handler handler = new Handler();
		PolylineDrawer polylineDrawer = new PolylineDrawer(this);


	}

	/**
	 * Called after onResume's getMapAsync. It rebuilds the map from the stored state: scale and
	 * label, all segments from trackPoints, then every marker, then it centres the camera and
	 * installs the click listeners.
	 */
	@Override public void onMapReady(GoogleMap map) {

		trackPoints = host.getItems();
		googleMap = map;
		if (googleMap != null) {

			// From Android M on, when neither fine nor coarse location is granted, it shows a
			// toast and returns before any drawing, so the map stays empty until the next
			// onMapReady.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
					ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				Toast.makeText(this.getActivity(),"GPS access denied by user. Grant GPS access for this app",Toast.LENGTH_LONG).show();
				return;

			} else {
				googleMap.setMyLocationEnabled(true);

				UiSettings uiSettings = googleMap.getUiSettings();
				// The blue location dot stays visible, but the map's own centring button is
				// hidden.
				uiSettings.setMyLocationButtonEnabled(false);


				googleMap.setInfoWindowAdapter(new MarkerInfoAdapter(getActivity().getLayoutInflater()));

				trackPoints = host.getItems();

				if (altitudeHistogramEnabled) {
					altitudeChart.drawBorder();
					altitudeChart.updateGraph(0,host.getLocationService().getMinAltitude(),host.getLocationService().getMaxAltitude(),true);
				}		

				// Draw scale and set the layer overlay label
				if (selectedLayer == R.id.radioButtonInstantEfficiencyOverlay) {
					legendPainter.drawScale(instEfficiencyLower, instEfficiencyUpper);
					overlayLabel.setLabel("Inst. Eff.");
				} else 
					if (selectedLayer == R.id.radioButtonAverageEfficiencyOverlay) {
						legendPainter.drawScale(avgEfficiencyLower, avgEfficiencyUpper);
						overlayLabel.setLabel("Avg. Eff.");
					} else 
						if (selectedLayer == R.id.radioButtonSpeedOverlay) {
							legendPainter.drawScale(speedLower, speedUpper);
							overlayLabel.setLabel("Speed");
						} else 
							if (selectedLayer == R.id.radioButtonAccelerationOverlay) {
								legendPainter.drawScale(accelerationLower, accelerationUpper);
								overlayLabel.setLabel("Acc/Dec");
							} else 
								if (selectedLayer == R.id.radioButtonAltitudeOverlay) {
									legendPainter.drawScale(altitudeLower, altitudeUpper);
									overlayLabel.setLabel("Elevation");
								} else 
									if (selectedLayer == R.id.radioButtonGasEfficiencyOverlay) {
										overlayLabel.setLabel("Gas eff.");
									} else 
										if (selectedLayer == R.id.radioButtonNoOverlay) {
											legendPainter.drawScale(0, 0);
										}

				// follow the last geopoint
				if (followLatest && trackPoints.size() > 0 && googleMap != null)

					googleMap.animateCamera(CameraUpdateFactory.newLatLng(trackPoints.get(trackPoints.size()-1).getLatLng()));
				// Logs half the point count, while the number of segments is actually one less
				// than the point count.
				Log.d(LOGTAG, "Number of polylines to restore:" + trackPoints.size()/2);
				long drawStartTime = System.currentTimeMillis();

				// remove polylines and markers
				if (googleMap != null) {
					// The map is cleared before the redraw so that segments from earlier calls are
					// not drawn twice.
					googleMap.clear();
					polylines.clear();
				}
				redrawPolylines();

				long drawFinishTime = System.currentTimeMillis();
				Log.d(LOGTAG, "polylines  restored in (ms):" + (drawFinishTime-drawStartTime));	
				Log.d(LOGTAG, "Number of markers to restore:" + markers.size());	
				// restore markers
				Iterator iterator = markers.iterator();
				// Copies each old marker's position, title and snippet into a new marker, then
				// stores the new one at the same index so the list refers to the markers now on
				// the map.
				int mi = 0;
				while (iterator.hasNext()) {
					Marker oldMarker = (Marker) iterator.next();
					Marker newMarker =googleMap.addMarker(new MarkerOptions()
				    .position(oldMarker.getPosition())
				    .title(oldMarker.getTitle())
				    .snippet(oldMarker.getSnippet()));
					newMarker.showInfoWindow();
					markers.set(mi++, newMarker);
				}


				// With GPS off only the toast is shown. With GPS on the map centres on the first point,
				// with the second toast when there are no points yet.
				if (!host.isGpsOn()) 	Toast.makeText(getActivity(),"GPS service is off", Toast.LENGTH_LONG).show();
				else if (!centerOnStart()) Toast.makeText(getActivity(),"Acquiring location...", Toast.LENGTH_LONG).show();




				// listen out for map clicks
				googleMap.setOnMapClickListener(new MapClickListener(this));

				// listen out for info window clicks
				googleMap.setOnInfoWindowClickListener(new MarkerRemoveListener(this));

			}
		}
		// This runs after centerOnStart, so with points present the camera is animated to the
		// newest point even when followLatest is off.
		if (trackPoints != null && trackPoints.size() > 0)
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(trackPoints.get(trackPoints.size()-1).getLatLng()));
	}

	@Override
	public void onResume() {
		super.onResume();	
		Log.d(LOGTAG, "onResume called");
		SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss.SSS", Locale.ENGLISH);
		String timestamp = formatter.format(new Date());

		getActivity();
		// The same preferences file is used by updateSeekBars, so prefs must be loaded here before
		// the layer dialog opens.
		prefs = getActivity().getSharedPreferences("ObbeDexPrefs", Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();

		selectedLayer = prefs.getInt("MapsLayer", R.id.radioButtonAverageEfficiencyOverlay);
		altitudeHistogramEnabled = prefs.getBoolean("altitudeHistogram", false);
		// A saved id that is not one of the six coloured layers, including the no-overlay button,
		// falls back to average efficiency.
		if (selectedLayer != R.id.radioButtonAverageEfficiencyOverlay &&
				selectedLayer != R.id.radioButtonInstantEfficiencyOverlay &&
				selectedLayer != R.id.radioButtonSpeedOverlay &&
				selectedLayer != R.id.radioButtonAccelerationOverlay &&
				selectedLayer != R.id.radioButtonAltitudeOverlay  &&
				selectedLayer != R.id.radioButtonGasEfficiencyOverlay)
			selectedLayer = R.id.radioButtonAverageEfficiencyOverlay;

		useKilometers = prefs.getBoolean("Kilometers", false);

		speedLower = prefs.getInt(speedLowerKey, 2*(speedLowerBarMax+speedLowerBarMin)/3);
		speedUpper = prefs.getInt(speedUpperKey, 2*(speedUpperBarMax+speedUpperBarMin)/3);

		accelerationLower = prefs.getInt(accelerationLowerKey, 2*(accelerationLowerBarMax+accelerationLowerBarMin)/3);
		accelerationUpper = prefs.getInt(accelerationUpperKey, 2*(accelerationUpperBarMax+accelerationUpperBarMin)/3);

		instEfficiencyLower = prefs.getInt(instEfficiencyLowerKey, 2*(instEfficiencyLowerBarMax+instEfficiencyLowerBarMin)/3);
		instEfficiencyUpper = prefs.getInt(instEfficiencyUpperKey, 2*(instEfficiencyUpperBarMax+instEfficiencyUpperBarMin)/3);

		// Defaults: average-efficiency lower 2*16/3 = 10 and upper 2*8/3 = 5, so here the lower
		// limit is larger than the upper one.
		avgEfficiencyLower = prefs.getInt(avgEfficiencyLowerKey, 2*(avgEfficiencyLowerBarMax+avgEfficiencyLowerBarMin)/3);
		avgEfficiencyUpper = prefs.getInt(avgEfficiencyUpperKey, 2*(avgEfficiencyUpperBarMax+avgEfficiencyUpperBarMin)/3);

		// Defaults: altitude lower 2*900/3 = 600 and upper 2*2000/3 = 1333.
		altitudeLower = prefs.getInt(altitudeLowerKey, 2*(altitudeLowerBarMax+altitudeLowerBarMin)/3);
		altitudeUpper = prefs.getInt(altitudeUpperKey, 2*(altitudeUpperBarMax+altitudeUpperBarMin)/3);

		if (mapFragment == null) {
			// try to initialise google map view
			useChildFragmentManager = true;
			mapFragment = ((MapFragment) getChildFragmentManager().findFragmentById(R.id.map_frag));
		}
		// The callback comes later on the main thread and runs onMapReady.
		mapFragment.getMapAsync(this);
	}

	/**
	 * Shows the chosen layer's two limits as text and positions the two bars as percentages of
	 * their ranges, as 100*(value-min)/(max-min): speed lower 33 gives 100*33/50 = 66. The
	 * gas-efficiency layer has no branch and leaves the bars unchanged.
	 */
	void updateSeekBars(int selectedLayer, SeekBar sbLower, SeekBar sbUpper) {
		if (selectedLayer == R.id.radioButtonInstantEfficiencyOverlay) {
			// Only this branch reads its limits from preferences again; the other branches use the
			// fields loaded in onResume.
			instEfficiencyLower = prefs.getInt(instEfficiencyLowerKey, 2*(instEfficiencyLowerBarMax+instEfficiencyLowerBarMin)/3);
			instEfficiencyUpper = prefs.getInt(instEfficiencyUpperKey, 2*(instEfficiencyUpperBarMax+instEfficiencyUpperBarMin)/3);
			lowerValueText.setText(String.valueOf(instEfficiencyLower));
			upperValueText.setText(String.valueOf(instEfficiencyUpper));
			sbLower.setProgress(100*(instEfficiencyLower-instEfficiencyLowerBarMin)/(instEfficiencyLowerBarMax-instEfficiencyLowerBarMin));
			sbUpper.setProgress(100*(instEfficiencyUpper-instEfficiencyUpperBarMin)/(instEfficiencyUpperBarMax-instEfficiencyUpperBarMin));
			return;
		}
		if (selectedLayer == R.id.radioButtonAverageEfficiencyOverlay) {
			lowerValueText.setText(String.valueOf(avgEfficiencyLower));
			upperValueText.setText(String.valueOf(avgEfficiencyUpper));
			sbLower.setProgress(100*(avgEfficiencyLower-avgEfficiencyLowerBarMin)/(avgEfficiencyLowerBarMax-avgEfficiencyLowerBarMin));
			sbUpper.setProgress(100*(avgEfficiencyUpper-avgEfficiencyUpperBarMin)/(avgEfficiencyUpperBarMax-avgEfficiencyUpperBarMin));
			return;
		}
		if (selectedLayer == R.id.radioButtonSpeedOverlay) {
			lowerValueText.setText(String.valueOf(speedLower));
			upperValueText.setText(String.valueOf(speedUpper));
			sbLower.setProgress(100*(speedLower-speedLowerBarMin)/(speedLowerBarMax-speedLowerBarMin));
			sbUpper.setProgress(100*(speedUpper-speedUpperBarMin)/(speedUpperBarMax-speedUpperBarMin));
			return;
		}
		if (selectedLayer == R.id.radioButtonAccelerationOverlay) {
			lowerValueText.setText(String.valueOf(accelerationLower));
			upperValueText.setText(String.valueOf(accelerationUpper));
			sbLower.setProgress(100*(accelerationLower-accelerationLowerBarMin)/(accelerationLowerBarMax-accelerationLowerBarMin));
			sbUpper.setProgress(100*(accelerationUpper-accelerationUpperBarMin)/(accelerationUpperBarMax-accelerationUpperBarMin));
			return;
		}
		if (selectedLayer == R.id.radioButtonAltitudeOverlay) {
			lowerValueText.setText(String.valueOf(altitudeLower));
			upperValueText.setText(String.valueOf(altitudeUpper));
			sbLower.setProgress(100*(altitudeLower-altitudeLowerBarMin)/(altitudeLowerBarMax-altitudeLowerBarMin));
			sbUpper.setProgress(100*(altitudeUpper-altitudeUpperBarMin)/(altitudeUpperBarMax-altitudeUpperBarMin));
			return;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) final void setViewAlpha(ImageView view, int alpha) {
		view.setImageAlpha(alpha);
	}

	/**
	 * Builds the layer dialog. The stored choices are applied to the radio group, checkbox and
	 * bars before the listeners are attached, so setting them does not call those listeners.
	 */
	final void showLayerDialog() {
		layerDialog = new Dialog(getActivity());
		layerDialog.setTitle("Select layer and scale");
		LayoutInflater layoutInflater = null;
		layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.maps_list, null, false);
		layerDialog.setContentView(view);
		layerDialog.setCancelable(true);
		layerDialog.getWindow().setTitleColor(Color.BLACK);
		RadioGroup radioOverlayGroup = layerDialog.findViewById(R.id.radioGroupOverlay);
		// select previous option
		radioOverlayGroup.check(selectedLayer);
		altitudeHistogramCheckBox = layerDialog.findViewById(R.id.checkBoxAltitudeHistogramOverlay);
		altitudeHistogramCheckBox.setChecked(altitudeHistogramEnabled);
		SeekBar sbLower = layerDialog.findViewById(R.id.sbSensitivity);
		SeekBar sbUpper = layerDialog.findViewById(R.id.sbSensitivity1);
		lowerValueText = layerDialog.findViewById(R.id.tvSensitivityDisplay);
		upperValueText = layerDialog.findViewById(R.id.tvSensitivityDisplay1);
		lowerValueText.addTextChangedListener(new OverlayValueWatcher(this));
		upperValueText.addTextChangedListener(new OverlayValueWatcher2(this));
		sbLower.setBackgroundColor(Color.rgb(0, 255, 0));
		sbUpper.setBackgroundColor(Color.rgb(255, 0, 0));
		updateSeekBars(selectedLayer, sbLower, sbUpper);

		altitudeHistogramCheckBox.setOnClickListener(new AltitudeHistogramClickListener(this));

		// Listener for lower seekbar
		sbLower.setOnSeekBarChangeListener(new OverlaySeekListener(this));
		// Listener for upper seekbar
		sbUpper.setOnSeekBarChangeListener(new OverlaySeekTextListener(this));
		// The dialog's views are passed in so that the listener can move the bars when the layer
		// changes.
		radioOverlayGroup.setOnCheckedChangeListener(new MapLayerListener(this,radioOverlayGroup,sbLower,sbUpper));
		layerDialog.setOnDismissListener(new OverlayDismissListener(this));
		layerDialog.show();
	}

	/**
	 * Maps average efficiency onto a hue running from the upper limit (red, 0) to the lower limit
	 * (green, 120): hue = 120 - 120*(L-e)/(L-U). With the defaults L = 10 and U = 5, e = 10 gives
	 * 120, e = 7.5 gives 60 and e = 5 gives 0, with results clamped to 0 through 120.
	 */
	public int efficiencyColor(double eInput) {
		// map the value linearly onto a hue between red (0) and green (120)
		float efficiency = (float) eInput;
		float h = 120f*avgEfficiencyLower;
		float slope = 0/(float)avgEfficiencyLower - 120/((float)(avgEfficiencyLower-avgEfficiencyUpper));
		float intercept = h/((float)(avgEfficiencyLower-avgEfficiencyUpper));
		// Negative values get hues above the red-to-green range: hue = 15*|e| + 150, so -2 gives
		// 180; past 250, which is e below about -6.67, the hue becomes 25.
		if (eInput < 0) {
			float negativeHue = (float) (Math.abs(eInput*15) + 150);
			if (negativeHue > 250) negativeHue = 25;
			return hueToColor(negativeHue); 
		}
		else {
			float eout = 120 - (slope*efficiency + intercept);  
			if (eout < 0) return hueToColor(0);
			if (eout > 120) return hueToColor(120);
			return hueToColor(eout);
		}
	}
	
	/**
	 * Linear hue of 120*(U-a)/(U-L) using the acceleration limits, cut to an int and clamped to 0
	 * through 120. With the defaults L = 4 and U = 8, a = 4 gives green 120, a = 6 gives 60 and a
	 * = 8 or more gives red.
	 */
	public int accelerationColor(float input) {
		float h = 120f*accelerationUpper;
		float slope = 0/(float)accelerationUpper - 120/((float)(accelerationUpper-accelerationLower));
		float intercept = h/((float)(accelerationUpper-accelerationLower));
		int eout = (int) (slope*input + intercept);  
		if (eout > 120) eout = 120;
		else if (eout < 0) eout = 0;
		return hueToColor(eout);
	}
	
	/**
	 * Same form as accelerationColor, but using the speed limits. With L = 33 and U = 106, speed
	 * 70 gives (int)(120*36/73) = 59, and speeds above 106 give red.
	 */
	public int speedColor(int input) {
		float h = 120f*speedUpper;
		float slope = 0/(float)speedUpper - 120/((float)(speedUpper-speedLower));
		float intercept = h/((float)(speedUpper-speedLower));
		int eout = (int) (slope*input + intercept);  
		if (eout > 120) eout = 120;
		else if (eout < 0) eout = 0;
		return hueToColor(eout);
	}
	
	/**
	 * Same mapping as efficiencyColor, using the instantaneous-efficiency limits, whose defaults
	 * are L = 10 and U = 5.
	 */
	public int instEfficiencyColor(double eInput) {
		// map the value linearly onto a hue between red (0) and green (120)
		float efficiency = (float) eInput;
		float h = 120f*instEfficiencyLower;
		float slope = 0/(float)instEfficiencyLower - 120/((float)(instEfficiencyLower-instEfficiencyUpper));
		float intercept = h/((float)(instEfficiencyLower-instEfficiencyUpper));
		if (eInput < 0) {
			float negativeHue = (float) (Math.abs(eInput*15) + 150);
			if (negativeHue > 250) negativeHue = 25;
			return hueToColor(negativeHue); 
		}
		else {
			float eout = 120 - (slope*efficiency + intercept);  
			if (eout > 120) return hueToColor(120);
			if (eout < 0) return hueToColor(0);
			return hueToColor(eout);
		}
	}

	/**
	 * Same form as speedColor, using the altitude limits. With the defaults 600 and 1333, an
	 * altitude of 966 gives about 60, which is yellow.
	 */
	public int altitudeColor(int eInput) {
		float h = 120f*altitudeUpper;
		float slope = 0/(float)altitudeUpper - 120/((float)(altitudeUpper-altitudeLower));
		float intercept = h/((float)(altitudeUpper-altitudeLower));
		int eout = (int) (slope*eInput + intercept);  
		if (eout > 120) eout = 120;
		else if (eout < 0) eout = 0;
		return hueToColor(eout);
	}

	/**
	 * Full saturation and value, so the hue alone sets the colour: 0 is red, 60 yellow and 120
	 * green.
	 */
	public int hueToColor(float hue) {
		float[] hues = new float[3];
		hues[0] = hue;
		hues[1] = 1;
		hues[2] = 1;
		return Color.HSVToColor(hues);
	}

	/**
	 * When metrics are enabled it redraws power, instantaneous efficiency and average efficiency
	 * on three lines (y = 56, 106, 156) of the overlay; when disabled it clears the overlay once
	 * and marks it hidden.
	 */
	public void updateMetrics(double power, double avg, double inst) {
		if (metricsEnabled) {
			// Clear Canvas
			metricsOverlay.clearCanvas();
			// Draw Horizontal Bar
			metricsOverlay.drawBorder();
			String powerString = String.format(Locale.getDefault(), "%.1f", power);		
			metricsOverlay.drawText(powerString + "kW", 5, 56);
			String instStr = String.format(Locale.getDefault(), "%.1f", inst);		
			String avgStr = String.format(Locale.getDefault(), "%.1f", avg);
			if (useKilometers) { 
				metricsOverlay.drawText(instStr + "km/kWh", 5, 106);
				metricsOverlay.drawText(avgStr + "km/kWh",5, 156);
			} else {
				metricsOverlay.drawText(instStr + "ml/kWh",5,106);
				metricsOverlay.drawText(avgStr + "ml/kWh",5,156);
			}
			metricsOverlay.visible = true;
			// force redraw of location button; the layer is on only where location is permitted
			if (googleMap != null && googleMap.isMyLocationEnabled()) {
				googleMap.setMyLocationEnabled(false);
				googleMap.setMyLocationEnabled(true);
			}
		} else
			if (metricsOverlay.visible) {
				metricsOverlay.clearCanvas();
				metricsOverlay.visible = false;
			}
	}


	public void setPurchaseText(String priceText) {
		purchaseButton.setText(priceText);
	}
	
	/**
	 * Moves the camera, with no animation, to the first recorded point at the saved zoom, or at 12
	 * when none was saved. It returns false with an empty list and leaves cameraPositioned false,
	 * so later calls try again.
	 */
	boolean centerOnStart() {
		if (trackPoints.size() > 0) {
			
			currentZoom = (zoomLevel==0 ? DEFAULT_ZOOM : zoomLevel);
			// initial start point
			startPoint = trackPoints.get(0).getLatLng();
		
			CameraPosition cp = new CameraPosition.Builder().target(startPoint).zoom(currentZoom).build();
			CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cp);
			if (googleMap != null) googleMap.moveCamera(cu);
	       	// The flag is set even when the map is not ready yet, in which case the camera does
	       	// not move.
	       	cameraPositioned = true;
	       	return true;
		} else {
		 return false;
		}
	}

	/**
	 * Unlocks the metrics controls after purchase: it hides the purchase button, shows the more
	 * button and metrics toggle at full opacity, and keeps the load button hidden and disabled.
	 */
	public void showMetricsButtons() {
		purchaseButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setAlpha(1.0f);
		moreButton.setEnabled(true);
		metricsToggle.setVisibility(View.VISIBLE);
		metricsToggle.setAlpha(1.0f);
		metricsToggle.setEnabled(true);
		loadButton.setVisibility(View.INVISIBLE);
		loadButton.setAlpha(1.0f);
		loadButton.setEnabled(false);
	}
	
	/**
	 * Inflates the map layout and gives each overlay helper its view. The controls start half
	 * transparent and disabled until showMetricsButtons runs.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

 		View rootView = inflater.inflate(R.layout.tab_maps, container, false);

		altitudeChart.attachView(rootView);
		overlayLabel.attachView(rootView);
		metricsOverlay.attachView(rootView);
		legendPainter.attachView(rootView);
		metricsToggle = rootView.findViewById(R.id.toggleButtonMetrics);
		metricsToggle.setAlpha(0.5f);
		metricsToggle.setEnabled(false);
		autoCenterToggle = rootView.findViewById(R.id.toggleButtonAutoCenter);
		moreButton = rootView.findViewById(R.id.buttonMore);

		moreButton.setAlpha(0.5f);
		moreButton.setEnabled(false);

		loadButton  = rootView.findViewById(R.id.buttonLoad);
		loadButton.setAlpha(0.5f);
		loadButton.setVisibility(View.INVISIBLE);
	    loadButton.setEnabled(false);
		facebookLikeButton = rootView.findViewById(R.id.fb_like_button);

		Log.d(LOGTAG, "onCreateView called");
		
	    // Get tracker.
	     analyticsTracker =
           ((Analytics) getActivity().getApplication()).getTracker(
               TrackerId.APP_TRACKER);
	     analyticsTracker.setScreenName("Maps");
	     analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());    

		metricsToggle.setOnClickListener(new MyLocationToggleListener(this));
		autoCenterToggle.setOnClickListener(new FollowToggleListener(this));
		moreButton.setOnClickListener(new ButtonClickListener(this));
		facebookLikeButton.setOnClickListener(new FacebookLikeClickListener(this));

		purchaseButton = (Button) rootView.findViewById(R.id.purchaseMapRequest); // to make a purchase
		purchaseButton.setOnClickListener(new PurchaseClickListener(this));

		return rootView;

	}
	
	@SuppressLint("NewApi")
	@Override public void onDestroyView() {
		super.onDestroyView();
		// The inner map fragment is removed through whichever manager found it, unless the
		// activity is finishing.
		if (!getActivity().isFinishing() && mapFragment != null) {
            if (useChildFragmentManager) {
                getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
            } else {
                getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
            }
        }
	    // Cleared so that onResume looks the map fragment up again.
	    mapFragment = null;
        // The current zoom is kept so that centerOnStart restores it when the view is rebuilt.
        if (googleMap != null) zoomLevel = googleMap.getCameraPosition().zoom;
	}
}
