/*
 * Draws a bar chart of altitude into an off-screen bitmap, which an ImageView shows once
 * attachView has run. updateGraph maps each altitude linearly onto the bitmap height. It appends
 * one bar at positionX, or clears the canvas and redraws every bar from the owner's track points
 * through drawSamples when the range grows, a resize is asked for, or the bars reach the right
 * edge. One Paint is shared by bars, labels and border, so each helper that changes it saves and
 * restores its stroke width, color and style.
 */
package com.ObbeDex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import net.ObbeDex.R;

class AltitudeHistogram {
    final MapFragment2 owner;
    /**
     * Slope and offset of the mapping y = scaleA * altitude + scaleB, recomputed on each
     * updateGraph call and read by drawSamples.
     */
    float scaleA;
    float scaleB;
    ImageView imageView;
    Bitmap bitmap;
    Canvas canvas;
    Paint paint;
    float density;
    float graphWidth;
    float graphHeight;
    /**
     * Altitude range of the last full redraw; both start at 0, and a new range reaching outside
     * them forces a redraw.
     */
    double maxValue;
    double minValue;
    int stepSize;
    /**
     * X pixel of the next bar; starts at 1, and drawSamples leaves it one step past the last bar
     * it drew.
     */
    float positionX;
    float sampleY;
    int sampleX;
    int sampleIndex;
    /**
     * Index of the first track point drawn; it never moves back.
     */
    int startIndex;
    int textSize;

    public AltitudeHistogram(MapFragment2 owner) {
        this.owner = owner;
        positionX = 1;
        textSize = 16;
        DisplayMetrics metrics = new DisplayMetrics();
        owner.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // Sizes are in dp: at density 2 the graph is 360 by 200 pixels and stepSize is 4, since 2
        // * 2 + .5 truncates to 4.
        graphWidth = 180 * density;
        graphHeight = 100 * density;
        stepSize = (int) (2 * density + .5);
        bitmap = Bitmap.createBitmap((int) graphWidth, (int) graphHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize * density);
        paint.setColor(Color.parseColor("#70000000"));
        // The stroke width equals the step, so bars drawn one step apart touch.
        paint.setStrokeWidth(stepSize);
    }

    final void attachView(View view) {
        imageView = view.findViewById(R.id.imageViewAltitudeHistogram);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
    }

    public void updateGraph(double altitude, double minAltitude, double maxAltitude, boolean resizeGraph) {
        // An equal min and max would divide by zero below, so the range is widened by one.
        maxAltitude = maxAltitude == minAltitude ? minAltitude + 1 : maxAltitude;
        // Maps maxAltitude to y = 0 and minAltitude to y = graphHeight. With graphHeight 200, min
        // 100 and max 150, scaleA is -4 and scaleB is 600, so 150 gives 0, 125 gives 100 and 100
        // gives 200.
        double scaleA = -graphHeight / (maxAltitude - minAltitude);
        double scaleB = graphHeight * maxAltitude / (maxAltitude - minAltitude);
        this.scaleA = (float) scaleA;
        this.scaleB = (float) scaleB;
        // Bars already drawn used the old scale, so a wider range needs a full redraw.
        if (maxAltitude > maxValue || minAltitude < minValue || resizeGraph) {
            maxValue = maxAltitude;
            minValue = minAltitude;
            clearCanvas();
            drawBorder();

            // With fewer than two points a placeholder is written in magenta, and the previous
            // paint settings are restored after.
            if (resizeGraph && owner.trackPoints.size() < 2) {
                float positionX = graphWidth / 5;
                float positionY = graphHeight / 2;
                float strokeWidth = paint.getStrokeWidth();
                int color = paint.getColor();
                Paint.Style style = paint.getStyle();
                paint.setStrokeWidth(2 * density);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.MAGENTA);
                canvas.drawText("Getting data ...", positionX, positionY, paint);
                paint.setStrokeWidth(strokeWidth); // Reset paint stroke width to previous
                paint.setColor(color);
                paint.setStyle(style);
            }
            if (owner.trackPoints == null || owner.trackPoints.size() <= 1) {
                return;
            }
            drawSamples();
            // Adding 0.5 before the cast rounds positive values to nearest, e.g. 123.6 gives 124.
            String formattedMinAltitude = Integer.toString((int) (minAltitude + 0.5));
            String formattedMaxAltitude = Integer.toString((int) (maxAltitude + 0.5));
            drawEndLabels(formattedMinAltitude, formattedMaxAltitude);
            return;
        }

        // Until altitude is ready, the labels show ten percent either side of the reading, e.g.
        // 200 gives 180 and 220; the bar's scale was already fixed above.
        if (!owner.host.getLocationService().isAltitudeReady()) {
            maxAltitude = altitude * 1.1;
            minAltitude = altitude * .9;
        }
        if (maxAltitude == 0) {
            return;
        }
        // When the next bar would pass the right edge the graph is redrawn from the track points.
        // While the samples from startIndex on are wider than the graph, the bars narrow by one
        // pixel, down to 2, and positionX is rescaled to match; once the step cannot shrink,
        // startIndex moves on so the oldest samples scroll off. A full track drops its oldest
        // point itself, so startIndex then stays where the newest bar meets the right edge.
        if (positionX > (graphWidth - stepSize)) {
            clearCanvas();
            int currentPoints = owner.trackPoints.size();
            int maxPoints = owner.host.getLocationService().getMaxRoutePoints();
            // With graphWidth 360, stepSize 4 and 100 points: 400 > 360, so stepSize drops to 3
            // and startIndex stays put; 300 fits and the loop stops.
            while ((currentPoints - startIndex) * stepSize > graphWidth) {
                startIndex++;
                if (stepSize > 2) {
                    positionX = positionX / stepSize * (stepSize - 1); //Recalculate positionX to fit
                    stepSize--;
                    startIndex--;
                }
            }
            drawSamples();
        } else {
            // Appends one bar from the bottom edge up to the altitude's y, then advances one step.
            sampleY = (float) (this.scaleA * altitude + this.scaleB);
            canvas.drawLine(positionX, graphHeight, positionX, sampleY, paint);
            positionX += stepSize;
        }
        String formattedMinAltitude = Integer.toString((int) (minAltitude + 0.5));
        String formattedMaxAltitude = Integer.toString((int) (maxAltitude + 0.5));
        drawEndLabels(formattedMinAltitude, formattedMaxAltitude);
    }


    /**
     * Draws the min label at the bottom-left and the max label with its baseline one text height
     * down, then redraws the border on top.
     */
    private void drawEndLabels(String formattedMinValue, String formattedMaxValue) {
        float strokeWidth = paint.getStrokeWidth();
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setStrokeWidth(1.0f * density);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(Color.RED);
        canvas.drawText(formattedMinValue, 1 * density, graphHeight - 1 * density, paint);
        canvas.drawText(formattedMaxValue, 1 * density, textSize * density, paint);
        drawBorder();

        paint.setStrokeWidth(strokeWidth); // Reset paint stroke width to previous
        paint.setColor(color);
        paint.setStyle(style);
    }

    /**
     * Draws a 5-pixel magenta rounded outline around the whole bitmap.
     */
    final void drawBorder() {
        float strokeWidth = paint.getStrokeWidth();
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setColor(Color.MAGENTA);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);

        RectF rect = new RectF(0, 0, graphWidth, graphHeight);
        float rx = 10;
        float ry = 10;

        canvas.drawRoundRect(rect, rx, ry, paint);

        paint.setStrokeWidth(strokeWidth); // Reset paint stroke width to previous
        paint.setColor(color);
        paint.setStyle(style);
    }

    void show() {
        imageView.setVisibility(View.VISIBLE);
    }

    void hide() {
        imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * CLEAR mode makes every pixel fully transparent, whatever color is passed.
     */
    public void clearCanvas() {
        // Clear previous to avoid overlap
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    //Draw the whole graph
    void drawSamples() {
        sampleX = 0;
        // startIndex + graphWidth is only a ceiling; the break at the last track point ends the
        // loop.
        for (sampleIndex = startIndex; sampleIndex < startIndex + graphWidth; sampleIndex++) {
            sampleY = (float) (scaleA * owner.trackPoints.get(sampleIndex).altitude + scaleB);
            canvas.drawLine(sampleX, graphHeight, sampleX, sampleY, paint);
            sampleX += stepSize;
            positionX = sampleX;
            if (sampleIndex >= owner.trackPoints.size() - 1) {
                break;
            }
        }
    }
}
