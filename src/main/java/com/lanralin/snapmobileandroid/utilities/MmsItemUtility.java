/*
 * Scans MediaStore images and then videos on LinphoneActivity.executor, and writes one MMSItem row
 * per file into the picker cache. The DAO comes from the activity's ChatAndSMSDetailsViewModel, so
 * the cache filled is that view model's repository.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.util.DBUtil;

import com.lanralin.snapmobileandroid.data.MmsItemDao_Impl;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DeferredDaoAction;
import com.lanralin.snapmobileandroid.models.MMSItem;
import com.lanralin.snapmobileandroid.viewModels.ChatAndSMSDetailsViewModel;

import org.linphone.LinphoneActivity;

/**
 * Fills the media picker's cache (mms_item_table) from the device's photos and videos.
 */
public final class MmsItemUtility {
    private MmsItemUtility() {
    }

    /** Reads every photo and video from MediaStore and stores each (insert or replace) in the background. */
    public static void fetchAllPhotosAndVideos(FragmentActivity activity) {
        if (activity == null) return;
        // The DAO and resolver are taken here, on the caller's thread, so the background task
        // never touches the activity.
        MmsItemDao_Impl dao = (MmsItemDao_Impl) new ViewModelProvider(activity).get(ChatAndSMSDetailsViewModel.class).mmsItemRepository.dao;
        android.content.ContentResolver resolver = activity.getContentResolver();
        LinphoneActivity.executor.execute(() -> {
            store(resolver, dao, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
            // Both scans run in one task, images before videos.
            store(resolver, dao, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        });
    }

    private static void store(android.content.ContentResolver resolver, MmsItemDao_Impl dao, Uri collection, boolean isVideo) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.SIZE};
        // try-with-resources closes the cursor even when a write fails. A null cursor ends the
        // loop at once.
        try (Cursor cursor = resolver.query(collection, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the columns array: 0 id, 1 date, 2 path, 3 name, 4
                // duration, 5 size. The item Uri is the collection Uri with the id appended, so id
                // 42 gives .../42.
                MMSItem item = new MMSItem(Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0))), cursor.getLong(1),
                        cursor.getString(2), isVideo, cursor.getString(3), cursor.getInt(4), cursor.getInt(5));
                // Each row is written in its own blocking database call.
                DBUtil.performBlocking(dao.__db, false, true, new DeferredDaoAction(4, dao, item));
            }
        }
    }
}
