/*
 * Builds and shows a bottom-sheet picker with work, home and mobile buttons. Each button reports
 * its type and then closes the sheet, so a sheet delivers at most one choice. In add mode, buttons
 * for types the contact already holds are hidden, leaving only empty slots to choose.
 */
package com.lanralin.snapmobileandroid.helpers

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanralin.snapmobileandroid.R
import com.lanralin.snapmobileandroid.databinding.NumberTypeDialogBinding
import com.lanralin.snapmobileandroid.models.Contact
import com.lanralin.snapmobileandroid.utilities.helpers.Log

/**
 * Shows a bottom sheet of number types and passes the chosen NumberType to callback.
 */
fun Context.showNumberTypeDialog(
    contact: Contact?,
    addMode: Boolean,
    callback: (NumberType) -> Unit
) {
    val dialog = BottomSheetDialog(this)
    val binding = NumberTypeDialogBinding.inflate(LayoutInflater.from(this))
    dialog.setContentView(binding.root)

    binding.workNumber.setOnClickListener {
        // The choice is delivered before dismiss, so the callback runs while the sheet is still
        // showing.
        callback(NumberType.WORK_NUMBER)
        dialog.dismiss()
    }
    binding.homeNumber.setOnClickListener {
        callback(NumberType.HOME_NUMBER)
        dialog.dismiss()
    }
    binding.mobileNumber.setOnClickListener {
        callback(NumberType.MOBILE_NUMBER)
        dialog.dismiss()
    }

    // Outside add mode all three buttons keep their layout visibility, so a type can be picked
    // even if it already has a number.
    if (addMode) {

        // Only offer the number types the contact does not have yet
        binding.workNumber.isVisible = contact?.workNumber?.trim().isNullOrEmpty()
        // trim makes a blank number count as empty; for example "  " keeps the button visible, and
        // a null contact shows all three.
        binding.homeNumber.isVisible = contact?.homeNumber?.trim().isNullOrEmpty()
        binding.mobileNumber.isVisible = contact?.cellNumber?.trim().isNullOrEmpty()

        // Logs the inverse of each visibility flag, true for each number type that is hidden.
        Log.d("BottomSheetDialog", ("TEST\n" +
                    "                    |(!contact?.homeNumber?.trim().isNullOrEmpty()) : ${!contact?.homeNumber?.trim().isNullOrEmpty()}\n" +
                    "                    |(!contact?.workNumber?.trim().isNullOrEmpty()) : ${!contact?.workNumber?.trim().isNullOrEmpty()}\n" +
                    "                    |(!contact?.cellNumber?.trim().isNullOrEmpty()) : ${!contact?.cellNumber?.trim().isNullOrEmpty()}\n" +
                    "                ").trimMargin())
    }

    // A transparent window background means only the inflated layout's own background is drawn.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.window?.setGravity(Gravity.BOTTOM)
    dialog.show()
}
