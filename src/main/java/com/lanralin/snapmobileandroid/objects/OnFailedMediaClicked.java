/*
 * Callback for failed media uploads, keyed by the media Uri.
 */
package com.lanralin.snapmobileandroid.objects;

import android.net.Uri;

/**
 * A media message whose upload failed was tapped; the listener offers retry or discard for its
 * Uri.
 */
public interface OnFailedMediaClicked {
    void showFailedMediaSheet(Uri mediaUri);

    /**
     * Only the message's mediaUri reaches the sheet, so the message itself must not be null.
     */
    default void onFailedMediaClicked(ConversationMessage message) {
        showFailedMediaSheet(message.mediaUri);
    }
}
