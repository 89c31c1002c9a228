/*
 * Shows a single line of text in a fixed 300 by 128 pixel bitmap, which an ImageView displays once
 * attachView has run. Each setLabel clears the canvas before drawing, so only the latest text
 * remains.
 */
package com.ObbeDex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import net.ObbeDex.R;

class LayerTypeOverlay {
	ImageView imageView;
	Bitmap bitmap;
	Canvas canvas;
	Paint paint;
	float density;
	DisplayMetrics metrics = new DisplayMetrics();

	public LayerTypeOverlay(MapFragment2 owner){
		owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		bitmap = Bitmap.createBitmap(300, 128, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
	}
	final void clearCanvas(){
		// Clear previous to avoid overlap
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	final void attachView(View view){
		imageView = view.findViewById(R.id.imageViewLayerType);
		imageView.setAdjustViewBounds(true);
		imageView.setImageBitmap(bitmap);
	}

	void setLabel(String text){
		clearCanvas();
		paint.setTextSize(density * 12 + 0.5f);
		paint.setStyle(Paint.Style.FILL);
		// Text is 12 dp tall with its baseline 16 dp down and 3 dp in; at density 2 the baseline
		// starts at (6, 32).
		canvas.drawText(text, 3 * density, density * 16, paint);
	}

	void eraseCanvas(){
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}
}
