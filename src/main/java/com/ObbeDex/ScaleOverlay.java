/*
 * Draws a vertical color scale into a bitmap 80 pixels wide and half the screen height tall, which
 * an ImageView shows once attachView has run. drawScale paints a hue gradient and writes values
 * every 100 rows, from maxValue at the top toward minValue. release clears the bitmap and recycles
 * it, so nothing may draw on it afterwards.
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

import java.text.DecimalFormat;

import net.ObbeDex.R;

class ScaleOverlay {
	final MapFragment2 owner;
	MapFragment2 scaleFragment;
	ImageView imageView;
	Bitmap bitmap;
	Canvas canvas;
	Paint paint;
	float density;
	int halfHeight;
	Bitmap.Config bitmapConfig;
	
	public ScaleOverlay(MapFragment2 owner, MapFragment2 scaleFragment){
		this.owner = owner;
		this.scaleFragment = scaleFragment;
		DisplayMetrics metrics = new DisplayMetrics();
		owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		int orientation = owner.getResources().getConfiguration().orientation;
		halfHeight = this.scaleFragment.getResources().getDisplayMetrics().heightPixels / 2;			
		bitmapConfig = Bitmap.Config.ARGB_8888;
		bitmap = Bitmap.createBitmap(80, halfHeight, bitmapConfig);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
	}

	final void drawScale(int minValue, int maxValue){
		// 0 and 0 means no scale: the bitmap is cleared and left empty.
		if(minValue == 0 && maxValue == 0){
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			return;
		}
		int ySize = 0;
		DecimalFormat valueFormat = new DecimalFormat("##");
		// Ranges above 10 show whole numbers; smaller ones keep one decimal.
		if(maxValue > 10){
			valueFormat = new DecimalFormat("##");
		} else{
			valueFormat = new DecimalFormat("##.#");		
		}
		for (int y = ySize; y < halfHeight; y++) {
			float hue = 120.0f * y / halfHeight;
			paint.setColor(owner.hueToColor(hue));
			canvas.drawLine(0, y, 64, y, paint);
		}
		if(maxValue > 999){
			paint.setTextSize(7*density + 0.5f);
		} else {
			paint.setTextSize(11*density + 0.5f);			
		}
		for (int i = ySize; i < halfHeight; i++) {
			if(i % 100 == 0){
				paint.setColor(Color.BLACK);
				// With halfHeight 1000, min 0 and max 50, row 0 reads 50, row 100 reads 45 and row
				// 500 reads 25; each label sits 30 pixels below its row.
				float currentValue = maxValue + (minValue-maxValue) * i/(float)halfHeight;
				String valueText = valueFormat.format(currentValue);
				canvas.drawText(valueText, 2, 30+i, paint);
			}
		}
	}

	final void attachView(View view){
		imageView = view.findViewById(R.id.imageViewScale);
		imageView.setImageBitmap(bitmap);
		imageView.setAdjustViewBounds(true);
		// The view is passed to owner.setViewAlpha with 180.
		owner.setViewAlpha(imageView, 180);
	}

	void release(){
		drawScale(0, 0);
		bitmap.recycle();
	}

}
