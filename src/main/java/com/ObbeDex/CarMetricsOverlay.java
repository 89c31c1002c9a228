/*
 * Keeps a bitmap sized from the owner's oneTwentyDip and sixtyDip, which an ImageView shows once
 * attachView has run. Callers clear it, draw a border and write bold text onto it. drawBorder
 * leaves the paint set for black filled text, so text drawn after it uses those settings without
 * further setup.
 */
package com.ObbeDex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import net.ObbeDex.R;

class CarMetricsOverlay {
	final MapFragment2 owner;
	boolean visible;
	ImageView imageView;
	Bitmap bitmap;
	Canvas canvas;
	Paint paint;
	float density;
	DisplayMetrics metrics;
	Bitmap.Config bitmapConfig;
	
	public CarMetricsOverlay(MapFragment2 owner) {
		this.owner = owner;
		metrics = new DisplayMetrics();
		owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		bitmapConfig = Bitmap.Config.ARGB_8888;
		bitmap = Bitmap.createBitmap((int)owner.oneTwentyDip, (int)owner.sixtyDip, bitmapConfig);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		// Text size is 20 dp converted to pixels.
		paint.setTextSize(20*density + 0.5f);
	}
	
	final void attachView(View view){
		imageView = view.findViewById(R.id.imageViewCarMetricsOverlay);
		imageView.setAdjustViewBounds(true);
		imageView.setImageBitmap(bitmap);
	}

	void drawBorder(){
		paint.setColor(Color.MAGENTA);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		// The outline covers the whole bitmap, with corners of 10 dp radius.
		RectF rect = new RectF(0, 0, (int)owner.oneTwentyDip, (int)owner.sixtyDip);
		float radius = density * 10;
		canvas.drawRoundRect(rect, radius, radius, paint);
		// Back to the text settings
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
	}

	void clearCanvas(){
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	void show(){
		imageView.setVisibility(View.VISIBLE);
	}

	void hide(){
		// INVISIBLE keeps the view's layout space, unlike GONE.
		imageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * With density 3, x = 30 and y = 60 put the baseline at (30, 60), since each coordinate is
	 * divided by 3 and then multiplied by density.
	 */
	void drawText(String text, float x, float y){
		// Coordinates are scaled by a third of the screen density
		canvas.drawText(text, x / 3 * density, y / 3 * density, paint);
	}
    
}
