/*
 * Static helpers around biometric login. isBiometricAvailable and hasEncryptedLoginInfo decide
 * whether to offer it, and buildPromptInfo sets up the prompt. The key methods look up or create
 * the single keystore entry under KEY_ALIAS. Callers create the key once, check for it with
 * hasBiometricKey, and fetch it with getBiometricKey for cipher work inside the prompt.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.lanralin.snapmobileandroid.R;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Biometric quick login: the check that it can be offered, the prompt, and the AES key in the
 * Android keystore (AES/CBC/PKCS7, usable only after a biometric unlock) that the saved login
 * info is encrypted with.
 */
public final class BiometricUtility {
    private static final String KEY_ALIAS = "biometric_login_key";

    private BiometricUtility() {
    }

    /** True when a strong biometric is enrolled and usable. */
    public static boolean isBiometricAvailable(Context context) {
        // Checks strong biometrics only. A device with just a weak sensor reports false, even
        // though buildPromptInfo can allow weak ones.
        return context != null && BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** True when biometric login is switched on and encrypted login info has been saved. */
    public static boolean hasEncryptedLoginInfo(SharedPreferences prefs) {
        String info = SharedPreferencesUtility.getString(prefs, "encrypted_login_info_key", "");
        // Both conditions must hold: the switch alone, or saved text with the switch off, yields
        // false.
        return SharedPreferencesUtility.getBoolean(prefs, "biometric_is_enable", false) && info != null && !info.isEmpty();
    }

    /**
     * The login prompt. After an explicit logout the user confirms with a tap even on face unlock;
     * with requireStrong only strong (crypto-capable) biometrics are accepted.
     */
    public static BiometricPrompt.PromptInfo buildPromptInfo(Context context, boolean explicitLogout, boolean requireStrong) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.use_biometrics))
                .setNegativeButtonText(context.getString(R.string.cancel))
                .setConfirmationRequired(explicitLogout)
                .setAllowedAuthenticators(requireStrong ? BiometricManager.Authenticators.BIOMETRIC_STRONG
                        : BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .build();
    }

    private static KeyStore keyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded, with a null parameter, before any alias can be
        // read.
        keyStore.load(null);
        return keyStore;
    }

    /** The key, or null when it has not been created yet. */
    public static SecretKey getBiometricKey() throws GeneralSecurityException, IOException {
        // Keystore keys carry no password, hence the null.
        return (SecretKey) keyStore().getKey(KEY_ALIAS, null);
    }

    public static boolean hasBiometricKey() throws GeneralSecurityException, IOException {
        return keyStore().containsAlias(KEY_ALIAS);
    }

    public static void createBiometricKey() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .setInvalidatedByBiometricEnrollment(true)
                .build());
        generator.generateKey();
    }
}
