package org.linphone.views;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A BitmapDrawable that keeps a reference to the worker task so that it can check its identity. It
 * keeps the worker as a weak reference. Indeed, we do not need that reference after the task
 * completion. So this ensures that the garbage collection of the worker task is not prevented
 */
public class AsyncBitmap extends BitmapDrawable {
    /**
     * Checked by BitmapWorkerTask.onPostExecute to tell whether this drawable still belongs to the
     * finishing task. It is weak, so the drawable does not keep the task alive.
     */
    public final WeakReference taskRef;

    public AsyncBitmap(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
        super(res, bitmap);
        taskRef = new WeakReference(task);
    }
}
