/*
 * EditText that tells the keyboard it accepts PNG and GIF content. It forwards each item the
 * keyboard commits to the OnRichContentCommitted callback given through setCallback.
 */
package com.lanralin.snapmobileandroid.utilities.uicomponents;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.lanralin.snapmobileandroid.objects.OnRichContentCommitted;

public class RichContentEditText extends AppCompatEditText {

    public OnRichContentCommitted callback;
    public RichContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        String[] MIME_TYPES = new String[]{"image/png", "image/gif"}; // define your MIME types
        // Keyboards read contentMimeTypes from this EditorInfo to decide which rich content they
        // may offer this field.
        outAttrs.contentMimeTypes = MIME_TYPES;
        return InputConnectionCompat.createWrapper(inputConnection, outAttrs, new InputConnectionCompat.OnCommitContentListener() {
            @Override
            public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                // When the keyboard asks for a read-URI grant, an exception from the callback is
                // caught and reported as a rejection (false); without that flag the callback runs
                // with no catch.
                if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                    try {
                        if(callback != null) {
                            callback.onContentCommitted(inputContentInfo);
                            return true;
                        }
                    } catch (Exception ex) {
                        return false;
                    }
                } else {
                    if(callback != null) {
                        callback.onContentCommitted(inputContentInfo);
                        return true;
                    }
                }

                // Reached when no callback is set, so the content is reported as accepted but
                // nothing handles it.
                return true;  // return true if succeeded

            }
        });
    }

    public void setCallback(OnRichContentCommitted callback) {
        this.callback = callback;
    }
}
