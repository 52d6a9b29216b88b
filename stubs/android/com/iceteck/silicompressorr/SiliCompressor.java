// Stand-in for SiliCompressor (not served by any registry): decodes an image file, scales it down to fit 1280 x 1280 and returns it JPEG-compressed, using Android's own Bitmap codecs.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SiliCompressor {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;
    private static SiliCompressor instance;
    private final Context context;

    private SiliCompressor(Context context) {
        this.context = context;
    }

    public static synchronized SiliCompressor with(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SiliCompressor(context.getApplicationContext());
        }
        return instance;
    }

    /** Accepts a plain file path, a file:// or a content:// string; returns null when it can't be decoded. */
    public Bitmap getCompressBitmap(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize *= 2;
        Bitmap bitmap = decode(imagePath, options);
        if (bitmap == null) return null;
        float scale = Math.min(1f, MAX_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private Bitmap decode(String imagePath, BitmapFactory.Options options) {
        if (imagePath == null) return null;
        if (imagePath.startsWith("content://")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(imagePath))) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException | SecurityException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(imagePath.startsWith("file://") ? Uri.parse(imagePath).getPath() : imagePath, options);
    }
}
