/*
 * Renders SparklineView into a real bitmap under Robolectric's native graphics mode and counts the
 * pixels of its two line colours. Green is #22ff22 and red is #ff4444; only exact matches count,
 * so blended edge pixels are ignored.
 */
package com.gallavo.relandicebotcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SparklineViewTest {
    /** Draws the series on a white 216 x 100 view and counts the pixels of each line colour. */
    static int[] draw(Float... values) {
        SparklineView view = new SparklineView(RuntimeEnvironment.getApplication(), null);
        view.setData(Arrays.asList(values));
        // Exact measure specs pin the size, and layout has to follow measure before draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(216, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 216, 100);
        Bitmap bitmap = Bitmap.createBitmap(216, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        int[] counts = new int[2];
        for (int x = 0; x < 216; x++) {
            for (int y = 0; y < 100; y++) {
                int pixel = bitmap.getPixel(x, y);
                if (pixel == Color.parseColor("#22ff22")) counts[0]++;
                if (pixel == Color.parseColor("#ff4444")) counts[1]++;
            }
        }
        return counts;
    }

    @Test
    public void drawsRisingSeriesGreenFallingRedAndNothingForOnePoint() {
        // The "rising" series ends at 1, where it began, yet draws only green; a single point
        // draws no line at all.
        int[] rising = draw(1f, 3f, 2f, 5f, 1f);
        assertTrue(rising[0] > 100 && rising[1] == 0);
        int[] falling = draw(5f, 3f, 4f, 1f);
        assertTrue(falling[1] > 100 && falling[0] == 0);
        int[] single = draw(5f);
        assertEquals(0, single[0] + single[1]);
    }
}
