/*
 * Crops a bitmap to a centered square and paints it through a shader onto a new transparent
 * ARGB_8888 bitmap as a filled circle, so the corners outside the circle stay transparent. For a
 * 400x300 source the square is 300x300 taken from x 50, y 0, and the circle has radius 150.
 */
package com.velnerel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class ImageAndAnimateUtils {

    /**
     * A round image cut from the middle of the bitmap, as wide as its shorter side.
     */
    public static Bitmap getCircularBitmapImage(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }
}
