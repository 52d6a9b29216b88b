/*
 * Handles a tap on the voicemail route button. When BluetoothManager reports Bluetooth, it builds
 * a BottomSheetDialog with one row for each AudioRouteType the device can use right now. Each row
 * is wired through DialogActionListener to a handler that writes fragment.audioRoute and redraws
 * routeButton with updateRouteIcon. Without Bluetooth no sheet appears and the route toggles in
 * place. In both paths the shown code only stores the choice on the fragment and updates the icon.
 */
package com.lanralin.snapmobileandroid.fragments.tabs

import android.content.Context
import android.content.res.ColorStateList
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.databinding.AudioTypeBottomSheetBinding
import com.lanralin.snapmobileandroid.databinding.ItemAudioTypeBottomSheetBinding
import com.lanralin.snapmobileandroid.utilities.AudioRouteType
import com.lanralin.snapmobileandroid.utilities.DialogActionListener
import org.linphone.receivers.BluetoothManager

internal class VoicemailFragmentAudioRouteListener constructor (
    private val fragment: VoicemailFragment
    ): View.OnClickListener {
    override fun onClick(v: View) {
        val bm = BluetoothManager.getInstance()
        // With Bluetooth available there are more than two routes, so a picker sheet is shown;
        // otherwise the route just toggles.
        if (bm.isBluetoothAvailable()) {
            val iconView = fragment.routeButton
            val context = fragment.requireActivity()

            // Runs when a row in the sheet is picked; it stores the route and redraws the icon.
            val onItemSelected: (AudioRouteType, BottomSheetDialog) -> Unit = { audioRouteType, dialog ->
                fragment.audioRoute = audioRouteType
                fragment.updateRouteIcon(audioRouteType, iconView)
            }

            // One dialog instance is shared by every row, so the handler of any row receives this
            // same sheet.
            val dialog = BottomSheetDialog(context)
            val binding = AudioTypeBottomSheetBinding.inflate(LayoutInflater.from(context))
            val layout = binding.layout

            // Clears the inflated layout so only the rows added below appear.
            layout.removeAllViews()
            // Keeps only routes usable now: Bluetooth when connected, earpiece when the device has
            // one, speaker always.
            val availableRouteTypes = AudioRouteType.entries.filter { type ->
                when (type) {
                    // The when is exhaustive over the enum, so a new AudioRouteType entry will not
                    // compile until it gets a branch here.
                    AudioRouteType.BLUETOOTH -> BluetoothManager.getInstance().isBluetoothAvailable()
                    AudioRouteType.EARPIECE -> {
                        val am = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        // The output devices are queried each time the sheet opens, so a device
                        // without a built-in earpiece never gets an EARPIECE row.
                        val devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                        devices.any { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
                    }

                    AudioRouteType.SPEAKER -> true
                }
            }
            // Rows keep the declaration order of AudioRouteType.entries.
            for (type in availableRouteTypes) {
                // Inflated against the layout for its layout params but not attached (false), so
                // addView below attaches each row exactly once.
                val itemBinding =
                    ItemAudioTypeBottomSheetBinding.inflate(LayoutInflater.from(context), layout, false)
                val name = itemBinding.txtName
                val iconItem = itemBinding.imgIcon
                val container = itemBinding.root

                // Label and icon come from the enum's textResId and iconResId, so a new route
                // needs only those resources plus its filter branch.
                name.text = context.getString(type.textResId)
                iconItem.setImageDrawable(
                    AppCompatResources.getDrawable(context, type.iconResId)
                )
                // Every icon gets the same iconColor tint, so the current route is not marked out
                // in the sheet.
                iconItem.imageTintList = ColorStateList.valueOf(context.getColor(R.color.iconColor))

                iconItem.imageTintList = ColorStateList.valueOf(context.getColor(R.color.iconColor))

                // Each row passes its own route type and the shared dialog to the selection
                // handler.
                container.setOnClickListener(DialogActionListener(onItemSelected, type, dialog, 0))
                layout.addView(container)

            }
            // The content is set only after all rows have been added; no row is preselected.
            dialog.setContentView(binding.root)
            dialog.show()
        } else {
            // Without Bluetooth, flips between speaker and earpiece; any other current route
            // becomes speaker.
            fragment.audioRoute = if (fragment.audioRoute == AudioRouteType.SPEAKER) AudioRouteType.EARPIECE
            else AudioRouteType.SPEAKER
            // updateRouteIcon gets the value just written, so the icon matches audioRoute at once.
            fragment.updateRouteIcon(fragment.audioRoute, fragment.routeButton)
        }
    }
}
