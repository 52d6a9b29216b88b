/*
 * Opens the app's encrypted preferences file once per application context and keeps it in a static
 * field. Typed getters fall back to a default instead of throwing when the preferences are missing
 * or a key holds another type. The UI configs reply is stored as text in that file and also kept
 * parsed in a static JSONArray. Reopening the file for a new context drops that parsed copy, so it
 * is read again from the new file. The many one-line methods are aliases that forward to
 * getEncryptedPreferences, getString, getBoolean, getInt or saveUiConfigs.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.lanralin.snapmobileandroid.models.SMSNumber;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Reads of plain and encrypted preferences, and the encrypted preferences file that holds tokens,
 * the stored user and the server's UI configs.
 */
public final class SharedPreferencesUtility {
    private static final String ENCRYPTED_FILE = "encrypted_preferences";
    /** Encrypted keys dropped when the user's data is destroyed: the tokens. */
    private static final String[] LEGACY_KEYS = {"accesstoken", "refreshtoken", "jwt_key"};

    /** The last SMS numbers reply, kept while the process lives. */
    public static String cachedSmsNumbers;
    /**
     * Parsed UI configs shared by saveUiConfigs and getUiConfigs; null means either not read yet
     * or not a JSON array, and in both cases getUiConfigs parses the stored text again.
     */
    private static JSONArray cachedUiConfigs;
    private static EncryptedSharedPreferences encryptedPreferences;
    /**
     * Application context the open file belongs to; it is compared by identity to decide whether
     * to reopen.
     */
    private static Context openedFor;

    private SharedPreferencesUtility() {
    }

    /** The app's EncryptedSharedPreferences, or null if it cannot be opened. */
    public static synchronized EncryptedSharedPreferences getEncryptedPreferences(Context context) {
        if (context == null) return null;
        // Reopened when the application context changes (a new process state, e.g. between tests).
        if (encryptedPreferences == null || openedFor != context.getApplicationContext()) {
            openedFor = context.getApplicationContext();
            // Cleared before the create call so that a failure leaves null rather than the file of
            // the old context; because the field then stays null, the next call tries to open the
            // file again.
            encryptedPreferences = null;
            cachedUiConfigs = null;
            try {
                encryptedPreferences = (EncryptedSharedPreferences) EncryptedSharedPreferences.create(ENCRYPTED_FILE,
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), openedFor,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }
        return encryptedPreferences;
    }

    public static EncryptedSharedPreferences getEncryptedSharedPreferences(Context context) { return getEncryptedPreferences(context); }

    public static EncryptedSharedPreferences getEncryptedPrefs(Context context) { return getEncryptedPreferences(context); }

    public static EncryptedSharedPreferences createEncryptedPreferences(Context context) { return getEncryptedPreferences(context); }

    /** The string under key, or def when there is none, it is no string, or prefs is null. */
    public static String getString(SharedPreferences prefs, String key, String def) {
        try {
            // Android's getString throws ClassCastException when the key holds a non-string value;
            // that case also yields def, so an int stored under key returns def.
            return prefs == null ? def : prefs.getString(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static String getPrefString(SharedPreferences prefs, String key, String def) { return getString(prefs, key, def); }

    public static String getStringPref(SharedPreferences prefs, String key, String def) { return getString(prefs, key, def); }

    public static String getEncryptedString(SharedPreferences prefs, String key, String def) { return getString(prefs, key, def); }

    public static boolean getBoolean(SharedPreferences prefs, String key, boolean def) {
        try {
            return prefs == null ? def : prefs.getBoolean(key, def);
        } catch (ClassCastException e) {
            return def;
        }
    }

    public static boolean getBooleanPref(SharedPreferences prefs, String key, boolean def) { return getBoolean(prefs, key, def); }

    /** The int under key, or 0 when there is none or it is no int. */
    public static int getInt(SharedPreferences prefs, String key) {
        try {
            // Unlike getString there is no caller default: a missing key, a wrong type and a null
            // prefs all give 0.
            return prefs == null ? 0 : prefs.getInt(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public static int getIntPref(SharedPreferences prefs, String key) { return getInt(prefs, key); }

    public static int getIntSafe(SharedPreferences prefs, String key) { return getInt(prefs, key); }

    /** The number of the SMS line whose index is saved under key, or null if that index is not in the list. */
    public static String getSavedSmsNumber(SharedPreferences prefs, String key) {
        // A missing key reads as 0, so with no saved index the first SMS number is returned
        // whenever the list has any; with a list of 3, an index of 3 or -1 gives null.
        int index = getInt(prefs, key);
        return index >= 0 && index < SMSNumber.smsNumbers.size() ? SMSNumber.smsNumbers.get(index).getNumber() : null;
    }

    /** The access token stored in the encrypted preferences. */
    public static String getAccessToken(Context context) {
        // Null when the file cannot be opened or no token is stored.
        return getString(getEncryptedPreferences(context), "accesstoken", null);
    }

    /** Stores the UI configs reply (a JSON array) in the encrypted preferences and in memory. */
    public static void saveUiConfigs(Context context, String response) {
        SharedPreferences prefs = getEncryptedPreferences(context);
        // apply writes in the background, but the in-memory copy is set at once, so getUiConfigs
        // sees the new value before the write lands.
        if (prefs != null) prefs.edit().putString("ui_configs", response).apply();
        // A reply that is not a JSON array still gets stored as text while the cache becomes null,
        // so every later getUiConfigs parses it again and again gets null.
        cachedUiConfigs = parse(response);
    }

    public static void saveUiConfig(Context context, String response) { saveUiConfigs(context, response); }

    /** The stored UI configs, or null when none are stored or they are no JSON array. */
    public static JSONArray getUiConfigs(Context context) {
        // Called even when the cache is filled, because opening the file for a new context clears
        // the cache first.
        SharedPreferences prefs = getEncryptedPreferences(context);
        if (cachedUiConfigs == null) cachedUiConfigs = parse(getString(prefs, "ui_configs", null));
        return cachedUiConfigs;
    }

    private static JSONArray parse(String json) {
        try {
            return json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getLegacyKey(int index) {
        // Valid indexes are 0 to 2; any other throws ArrayIndexOutOfBoundsException.
        return LEGACY_KEYS[index];
    }
}
