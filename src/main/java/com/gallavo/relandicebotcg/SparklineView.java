/*
 * Draws a list of floats as one polyline scaled to the view inside an 8-pixel margin, green when
 * the last value is at least the first and red otherwise. setData replaces the list and requests a
 * redraw, and onDraw rebuilds the reused path on each pass.
 */
package com.gallavo.relandicebotcg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SparklineView extends View {
    public List<Float> data = new ArrayList<>();
    public final Paint linePaint;
    public final Path path;

    public SparklineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.GREEN);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4.0f);
        this.path = new Path();
    }

    public void setData(List<Float> data) {
        this.data = data;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two points cannot form a segment, and a single point would make the x step
        // below divide by zero.
        if (this.data == null || this.data.size() < 2) {
            return;
        }
        float maxVal = -Float.MAX_VALUE;
        float minVal = Float.MAX_VALUE;
        for (float val : this.data) {
            if (val > maxVal) maxVal = val;
            if (val < minVal) minVal = val;
        }
        // A flat series would make maxVal - minVal zero; widening the range by one each way keeps
        // the division finite and draws the line at mid-height, e.g. all values 5 give min 4 and
        // max 6.
        if (maxVal == minVal) {
            maxVal += 1.0f;
            minVal -= 1.0f;
        }

        float width = getWidth();
        float height = getHeight();
        float padding = 8.0f;
        float chartWidth = width - (padding * 2);
        float chartHeight = height - (padding * 2);

        path.reset();
        for (int i = 0; i < data.size(); i++) {
            float x = padding + (i * chartWidth / (float) (data.size() - 1));
            // Y is flipped because canvas y grows downward, e.g. with height 100 the minimum lands
            // at 92 and the maximum at 8.
            float y = height - (padding + ((data.get(i) - minVal) * chartHeight / (maxVal - minVal)));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }

        // Set the color based on the trend.
        if (data.get(data.size() - 1) >= data.get(0)) {
            linePaint.setColor(Color.parseColor("#22ff22"));
        } else {
            linePaint.setColor(Color.parseColor("#ff4444"));
        }

        canvas.drawPath(path, linePaint);
    }
}
