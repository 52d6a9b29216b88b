/*
 * Loads one image in the background from a content URI or a file path, turns it upright from its
 * EXIF orientation tag, and scales it to the target ImageView's height. The ImageView is held
 * weakly, and its measured height is read once at construction, so a view not yet measured gives 0
 * and disables scaling. doInBackground expects the path as params[0]. onPostExecute shows the
 * result only if the view's drawable is still an AsyncBitmap whose weak task reference points back
 * to this task, so a view reused for a newer load keeps the newer image.
 */
package org.linphone.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.linphone.core.tools.Log;
import org.linphone.utils.FileUtils;

/**
 * This task loads an image and converts its orientation if needed. Note that this task does not
 * use a cache.
 */
public class BitmapWorkerTask extends AsyncTask {
    public final WeakReference imageViewRef;
    public final Context context;
    public final int targetHeight;
    public final Bitmap placeholder;
    /**
     * Set from params[0] in doInBackground. It is also handed to ExifInterface, which reads the
     * orientation tag from that path.
     */
    public String imagePath;

    public static final int DEFAULT_FLAG = View.SYSTEM_UI_FLAG_VISIBLE;

    public BitmapWorkerTask(FragmentActivity activity, ImageView imageView, Bitmap placeholder) {
        context = activity;
        this.placeholder = placeholder;
        imagePath = null;
        imageViewRef = new WeakReference(imageView);
        targetHeight = imageView.getMeasuredHeight();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Bitmap bm = null;
        final int maxHeight = targetHeight;

        imagePath = (String) params[0];
        // Non-image paths skip decoding and hand back the placeholder bitmap.
        if (!FileUtils.isImageFile(imagePath)) {
            return placeholder;
        }

        // Strings starting with "content" go through the content resolver; anything else is
        // decoded as a file path.
        if (imagePath.startsWith("content")) {
            try {
                bm =
                        MediaStore.Images.Media.getBitmap(
                                context.getContentResolver(), Uri.parse(imagePath));
            } catch (IOException e) {
                Log.e(e);
            }
        } else {
            // Retrieve image
            bm = BitmapFactory.decodeFile(imagePath);
        }

        ImageView imageView = (ImageView) imageViewRef.get();
        Bitmap rotatedBitmap = null;
        // If decoding gave null, bm.getWidth throws here. The catch logs it, and with bm and
        // rotatedBitmap both null the method returns null.
        try {
            Matrix matrix = new Matrix();
            ExifInterface exif = new ExifInterface(imagePath);

            int width = bm.getWidth();
            int height = bm.getHeight();

            int orientation =
                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_180
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                if (imageView != null && maxHeight > 0) {
                    // The scale uses the height before rotation. For example, a 4000x3000 photo
                    // tagged ROTATE_90 with maxHeight 600 gets scale 0.2, which makes it 800x600,
                    // and after the turn it is 600 wide and 800 high.
                    float scale = (float) maxHeight / height;
                    matrix.postScale(scale, scale);
                }
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.preRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.preRotate(180);
                } else {
                    matrix.preRotate(270);
                }
                rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
                // createBitmap can return the source itself. Recycling happens only when a new
                // bitmap was made, so the returned bitmap is never recycled.
                if (rotatedBitmap != bm) {
                    bm.recycle();
                    bm = null;
                }
            }

        } catch (Exception e) {
            Log.e(e);
        }

        // No rotation has been applied, we use image as is
        if (rotatedBitmap == null && bm != null) {
            // Once the view has been collected, the decoded bitmap is returned unscaled.
            if (imageView == null) {
                return bm;
            }

            // Keeps the aspect ratio: 1200x900 with maxHeight 300 gives scale 1/3 and a 400x300
            // bitmap. With maxHeight 0, targetWidth is 0 and the original bitmap is kept.
            float scale = (float) maxHeight / bm.getHeight();
            int targetWidth = (int) (bm.getWidth() * scale);
            if (targetWidth > 0 && maxHeight > 0) {
                rotatedBitmap = Bitmap.createScaledBitmap(bm, targetWidth, maxHeight, true);
            } else {
                rotatedBitmap = bm;
            }
            if (rotatedBitmap != bm) {
                bm.recycle();
                bm = null;
            }
        }

        return rotatedBitmap;
    }

    @Override
    public final void onPostExecute(Object value) {
        Bitmap bitmap = (Bitmap) value;
        // A cancelled task frees its bitmap instead of showing it.
        if (isCancelled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (imageViewRef != null && bitmap != null) {
            final ImageView imageView = (ImageView) imageViewRef.get();
            BitmapWorkerTask bitmapWorkerTask = null;

            if (imageView != null) {
                final Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AsyncBitmap) {
                    final AsyncBitmap asyncDrawable = (AsyncBitmap) drawable;
                    bitmapWorkerTask = (BitmapWorkerTask) asyncDrawable.taskRef.get();
                }
            }
            // The identity check drops results from a task that the view no longer points to.
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
                // A bitmap wider than 300 dp gets its own pixel width as layout width, plus 5 dp
                // margins on every side, through RelativeLayout params.
                if (bitmap.getWidth()
                        > TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 300, context.getResources().getDisplayMetrics())) {
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(bitmap.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                    int padding =
                            (int)
                                    TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            5,
                                            context.getResources().getDisplayMetrics());
                    params.setMargins(padding, padding, padding, padding);
                    imageView.setLayoutParams(params);
                    imageView.invalidate();
                }
            }
        }
    }
}
