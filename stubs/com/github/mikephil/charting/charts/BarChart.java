// Stand-in for the bar-chart library's BarChart (com.github.mikephil.charting.charts.BarChart):
// keeps its data sets and draws their bars, the left axis grid and a touched bar's marker on a
// Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends View {

    final Description description = new Description();
    final XAxis xAxis = new XAxis();
    final YAxis leftAxis = new YAxis(), rightAxis = new YAxis();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    BarData data;
    MarkerView marker;
    BarEntry highlighted;
    /**
     * The drag, scale and pinch-zoom flags are only stored in this stub, so nothing here pans or
     * zooms, unlike the library's chart, which does both on touch gestures.
     */
    boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom = true, drawGridBackground;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarker(MarkerView marker) { this.marker = marker; }
    public void setPinchZoom(boolean pinchZoom) { this.pinchZoom = pinchZoom; }
    public void setDrawGridBackground(boolean drawGridBackground) { this.drawGridBackground = drawGridBackground; }
    public void setDragEnabled(boolean dragEnabled) { this.dragEnabled = dragEnabled; }
    public void setTouchEnabled(boolean touchEnabled) { this.touchEnabled = touchEnabled; }
    public void setScaleEnabled(boolean scaleEnabled) { this.scaleEnabled = scaleEnabled; }
    public Description getDescription() { return description; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return leftAxis; }
    public YAxis getAxisRight() { return rightAxis; }

    public void setData(BarData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public BarData getData() { return data; }

    /** Called after the data changed: drops a highlight whose entry is gone. */
    public void notifyDataSetChanged() {
        // This stub only drops a stale highlight here, whereas the library's chart also
        // recalculates the axis ranges and offsets from the new data.
        if (highlighted != null && barAt(highlighted.getX()) == null)
            highlighted = null;
    }

    /**
     * Only the first data set is ever drawn or touched in this stub, whereas the library's chart
     * draws every data set in its data.
     */
    BarDataSet set() {
        return (data == null || data.getDataSetCount() == 0) ? null : (BarDataSet) data.getDataSetByIndex(0);
    }

    BarEntry barAt(float x) {
        BarDataSet set = set();
        if (set == null)
            return null;
        for (int i = 0; i < set.getEntryCount(); i++)
            if (set.getEntryForIndex(i).getX() == x)
                return set.getEntryForIndex(i);
        return null;
    }

    float minY(BarDataSet set) {
        if (!Float.isNaN(leftAxis.min))
            return leftAxis.min;
        float m = 0;
        for (int i = 0; i < set.getEntryCount(); i++)
            m = Math.min(m, set.getEntryForIndex(i).getY());
        return m;
    }

    float maxY(BarDataSet set) {
        if (!Float.isNaN(leftAxis.max))
            return leftAxis.max;
        float m = 0;
        for (int i = 0; i < set.getEntryCount(); i++)
            m = Math.max(m, set.getEntryForIndex(i).getY());
        return m;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BarDataSet set = set();
        if (!touchEnabled || set == null || set.getEntryCount() == 0 || event.getAction() != MotionEvent.ACTION_DOWN)
            return super.onTouchEvent(event);
        int index = Math.min(set.getEntryCount() - 1, Math.max(0, (int) (event.getX() * set.getEntryCount() / Math.max(1, getWidth()))));
        highlighted = set.getEntryForIndex(index);
        if (marker != null)
            marker.refreshContent(highlighted, new Highlight(highlighted.getX(), highlighted.getY()));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarDataSet set = set();
        float w = getWidth(), h = getHeight();
        if (set == null || set.getEntryCount() == 0 || w <= 0 || h <= 0)
            return;
        float lo = minY(set), hi = maxY(set), span = (hi > lo) ? hi - lo : 1f;
        float slot = w / set.getEntryCount(), markerX = 0;

        if (leftAxis.enabled && leftAxis.drawGridLines && leftAxis.labelCount > 1) {
            paint.setTextSize(20f);
            for (int k = 0; k < leftAxis.labelCount; k++) {
                float v = lo + span * k / (leftAxis.labelCount - 1);
                float y = h - (v - lo) / span * h;
                paint.setColor(leftAxis.gridColor);
                canvas.drawLine(0, y, w, y, paint);
                if (leftAxis.drawLabels) {
                    paint.setColor(leftAxis.textColor);
                    canvas.drawText(String.format("%.2f", v), 2, y - 2, paint);
                }
            }
        }
        // Value labels are never drawn here, whatever the data set's drawValues flag, and neither
        // the x axis nor the right axis is drawn, unlike in the library.
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            float top = h - Math.max(0f, Math.min(1f, (e.getY() - lo) / span)) * h;
            if (e == highlighted)
                markerX = i * slot;
            paint.setColor(e == highlighted ? set.highlightColor : set.colors[i % set.colors.length]);
            canvas.drawRect(i * slot + slot * 0.1f, top, (i + 1) * slot - slot * 0.1f, h, paint);
        }
        if (!description.text.isEmpty()) {
            paint.setColor(Color.WHITE);
            canvas.drawText(description.text, w - paint.measureText(description.text) - 4, h - 4, paint);
        }
        if (highlighted != null && marker != null) {
            marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            float x = Math.max(0, Math.min(w - marker.getWidth(), markerX));
            canvas.save();
            canvas.translate(x, 0);
            marker.draw(canvas);
            canvas.restore();
        }
    }
}
