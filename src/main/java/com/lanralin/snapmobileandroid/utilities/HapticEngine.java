/*
 * Maps app events to vibrations. vibrate picks, per VibrationType, either a short one-shot pulse
 * or one of two waveform patterns. Both playback helpers skip a null context or a missing VIBRATE
 * permission and print any exception instead of throwing, so a vibration failure does not reach
 * the caller.
 */
package com.lanralin.snapmobileandroid.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

public abstract class HapticEngine {
    // Static vibration pattern constants
    public static final long[] ringPattern = {0, 1000, 1000};
    public static final long[] messagePattern = {0, 50, 150, 50};

    public enum VibrationType {
        INCOMING_CALL,
        COPY_TO_CLIPBOARD,
        ITEM_DELETION,
        DIAL_PAD_BUTTON_PRESS,
        SWIPE_TO_REFRESH,
        IN_CALL_BUTTON_PRESS,
        SOCKET_MESSAGE_RECEIVED,
        INCOMING_CALL_ANSWER,
        INCOMING_CALL_REJECT,
    }

    // Central vibration logic
    public static void vibrate(VibrationType vibrationType, Context context) {
        // Each constant is handled: the incoming call and socket message cases play waveforms, and
        // the other seven play the short pulse. A null vibrationType throws NullPointerException
        // at the switch, outside any try.
        switch (vibrationType) {
            case INCOMING_CALL:
                // Although the parameter is named maxRepeats, createWaveform treats it as the
                // index to repeat from. Index 1 loops the 1000 ms on / 1000 ms off pair until the
                // vibrator is cancelled.
                playWaveform(context, ringPattern, 1);
                break;
            case INCOMING_CALL_ANSWER:
                playShortVibration(context);
                break;
            case INCOMING_CALL_REJECT:
                playShortVibration(context);
                break;
            case SOCKET_MESSAGE_RECEIVED:
                // -1 tells createWaveform not to repeat, so the message pattern plays once.
                playWaveform(context, messagePattern, -1);
                break;
            case DIAL_PAD_BUTTON_PRESS:
                playShortVibration(context);
                break;
            case IN_CALL_BUTTON_PRESS:
                playShortVibration(context);
                break;
            case COPY_TO_CLIPBOARD:
                playShortVibration(context);
                break;
            case ITEM_DELETION:
                playShortVibration(context);
                break;
            case SWIPE_TO_REFRESH:
                playShortVibration(context);
                break;
        }
    }

    /**
     * Passes the call to vibrate unchanged.
     */
    public static void vibrate2(VibrationType vibrationType, Context context) {
        vibrate(vibrationType, context);
    }

    // Utility method to trigger short vibration
    public static void playShortVibration(Context context) {
        // If the context is null or the vibrate permission hasn't been granted, don't vibrate
        try {
            if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // A 15 ms pulse at amplitude 30, on Android's amplitude scale of 1 to 255.
                int TIME = 15;
                int AMPLITUDE = 30;

                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(TIME, AMPLITUDE);
                vibrator.vibrate(vibrationEffect);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    // Utility method to trigger a custom waveform vibration pattern
    public static void playWaveform(Context context, long[] pattern, int maxRepeats) {
        // If the context is null or the vibrate permission hasn't been granted, don't vibrate
        try {
            // Same guard as playShortVibration; an invalid pattern or repeat index makes
            // createWaveform throw, which is caught and printed here.
            if (context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, maxRepeats);
                vibrator.vibrate(vibrationEffect);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
