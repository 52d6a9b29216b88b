/*
 * Only resolves a fixed file name in the app's cache directory; nothing here creates, reads or
 * deletes the file.
 */
package com.lanralin.snapmobileandroid.utilities.helpers;

import android.content.Context;

import java.io.File;

/**
 * Knows where the greeting recorder keeps its WAV file, which the upload then sends.
 */
public class WavFormatHelper {
    private final File file;

    public WavFormatHelper(Context context) {
        file = new File(context.getCacheDir(), "greeting_recording.wav");
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }
}
