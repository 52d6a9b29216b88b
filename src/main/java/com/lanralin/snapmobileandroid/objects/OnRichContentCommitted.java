/*
 * Keyboard rich-content callback with a second name that the edit text uses.
 */
package com.lanralin.snapmobileandroid.objects;

import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * The keyboard committed an image, GIF or sticker into the message field.
 */
public interface OnRichContentCommitted {
    void onRichContentCommitted(InputContentInfoCompat inputContentInfo);

    /** The name the edit text calls. */
    default void onContentCommitted(InputContentInfoCompat inputContentInfo) {
        // Passes the same InputContentInfoCompat on, so implementers override only
        // onRichContentCommitted.
        onRichContentCommitted(inputContentInfo);
    }
}
