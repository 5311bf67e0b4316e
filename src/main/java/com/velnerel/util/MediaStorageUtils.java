package com.velnerel.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resized PNG copies of picked pictures, written to the app's cache folder for upload.
 */
public class MediaStorageUtils {
    // 压缩后图片的最长边
    private static final int MAX_SIZE = 1000;

    /**
     * The path of the PNG copy for a picture: the same picture always gets the same file.
     */
    public static String generateBasePNGFilePath(Uri uri) {
        File dir = UIUtils.getContext().getCacheDir();
        return new File(dir, Md5Util.string2MD5(uri.toString()) + ".png").getAbsolutePath();
    }

    /**
     * Reads the picture, scales it down by powers of two until its longest side is at most
     * MAX_SIZE, and writes it to destPath as PNG.
     */
    public static void resizeImage(Uri uri, String destPath) throws IOException {
        ContentResolver resolver = UIUtils.getContext().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        in = resolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        FileOutputStream out = new FileOutputStream(destPath);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        bitmap.recycle();
    }
}
