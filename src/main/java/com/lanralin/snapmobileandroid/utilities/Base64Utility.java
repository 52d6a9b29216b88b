/*
 * Reads a whole file and returns its contents as one Base64 string.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base64 text of files, for uploads that send a file as a form body.
 */
public final class Base64Utility {
    private Base64Utility() {
    }

    public static String encodeFileToBase64(File file) throws IOException {
        // The file is loaded fully into memory. NO_WRAP leaves out line breaks, so 3 bytes give
        // exactly 4 characters.
        return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
    }
}
