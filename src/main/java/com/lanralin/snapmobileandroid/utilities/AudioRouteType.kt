/*
 * Enum of the three playback routes, each tied to a string resource and a drawable resource.
 */
package com.lanralin.snapmobileandroid.utilities

import com.lanralin.snapmobileandroid.R

/**
 * Where voicemail playback sound goes, with the label and icon the route picker shows for it.
 */
enum class AudioRouteType(val textResId: Int, val iconResId: Int) {
    BLUETOOTH(R.string.bluetooth, R.drawable.ic_phone_bluetooth_speaker_black),
    SPEAKER(R.string.speaker, R.drawable.ic_volume_up_white),
    /**
     * The earpiece uses its content-description string as the visible label.
     */
    EARPIECE(R.string.content_description_earpiece, R.drawable.ic_baseline_phone_24)
}
