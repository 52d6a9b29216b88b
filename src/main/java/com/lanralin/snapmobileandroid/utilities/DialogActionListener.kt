/*
 * Generic click listener that applies a picker action to one row and then closes its sheet.
 */
package com.lanralin.snapmobileandroid.utilities

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Click on a row of a bottom-sheet picker: hands the row's item and the sheet to the action, then
 * closes the sheet. Mode 0 is the only mode.
 */
class DialogActionListener<T>(
    private val action: (T, BottomSheetDialog) -> Unit,
    private val item: T,
    private val dialog: BottomSheetDialog,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The action runs before dismiss, so it can still use the open dialog.
        action(item, dialog)
        dialog.dismiss()
    }
}
