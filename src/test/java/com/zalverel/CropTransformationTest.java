/*
 * Checks CropTransformation's TOP and CENTER crops on a 10 x 30 bitmap striped red, green and blue
 * from top to bottom, each stripe 10 rows tall. Cropping to 10 x 10 should keep the red top stripe
 * with TOP and the green middle stripe with CENTER.
 */
package com.zalverel;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.zalverel.tools.CropTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** Apart from the other tests: drawn pixels need Robolectric's native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTransformationTest {

    @Test
    public void cropKeepsTheTopOrTheMiddle() {
        // 10 x 30: red, green and blue thirds, cropped to 10 x 10.
        Bitmap source = Bitmap.createBitmap(10, 30, Bitmap.Config.ARGB_8888);
        // The whole bitmap is green first; the loop then paints rows 0 to 9 red and rows 20 to 29
        // blue, leaving rows 10 to 19 green.
        source.eraseColor(Color.GREEN);
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                source.setPixel(x, y, Color.RED);
                source.setPixel(x, y + 20, Color.BLUE);
            }
        }
        // Both transforms read this one resource, backed by Glide's bitmap pool from the
        // Robolectric application.
        BitmapResource resource = BitmapResource.obtain(source, Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool());
        Bitmap top = new CropTransformation(RuntimeEnvironment.getApplication(), 10, 10, CropTransformation.CropType.TOP).transform(resource, 10, 10).get();
        Bitmap center = new CropTransformation(RuntimeEnvironment.getApplication(), 10, 10, CropTransformation.CropType.CENTER).transform(resource, 10, 10).get();
        assertEquals(10, top.getHeight());
        // Pixel (5, 5) lies inside the kept square. With TOP it comes from source row 5, which is
        // red; with CENTER the square is the middle third, rows 10 to 19, so it is green.
        assertEquals(Color.RED, top.getPixel(5, 5));
        assertEquals(Color.GREEN, center.getPixel(5, 5));
    }
}
