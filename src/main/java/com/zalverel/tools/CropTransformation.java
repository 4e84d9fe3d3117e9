/*
 * A Glide bitmap transformation that draws the source into a bitmap of the width and height fixed
 * at construction, ignoring the output size Glide passes in. The target bitmap comes from Glide's
 * pool when one of that size and config is free. getId, which includes width, height and crop
 * type, feeds Glide's cache key, so copies cropped differently are cached apart.
 */
package com.zalverel.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Scales an image to cover width x height, keeping its proportions, and cuts what overflows:
 * its top part is kept for TOP, its middle for CENTER.
 */
public class CropTransformation implements Transformation<Bitmap> {
    public enum CropType {
        TOP,
        CENTER
    }

    private final BitmapPool bitmapPool;
    private final int width;
    private final int height;
    private final CropType cropType;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // The larger ratio makes the image cover both sides: a 400x200 source into 100x100 gives
        // max(0.25, 0.5) = 0.5, so it draws at 200x100.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        // Overflow is split evenly across the sides: in that example left = (100 - 200) / 2 = -50,
        // so 50 pixels go from each side. TOP pins the top edge, so only the bottom is cut.
        float left = (width - scaledWidth) / 2;
        float top = cropType == CropType.TOP ? 0 : (height - scaledHeight) / 2;

        // A bitmap can report a null config, so ARGB_8888 stands in.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = bitmapPool.get(width, height, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
        }
        // With a null source rect the whole source is scaled into the destination rect, and
        // whatever lies outside the bitmap is clipped.
        new Canvas(bitmap).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
}
