/*
 * Click listener for a bottom-sheet choice of number type: choice 0 gives WORK_NUMBER, 1 gives
 * HOME_NUMBER and any other value gives MOBILE_NUMBER.
 */
package app.rules;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.helpers.NumberType;

import kotlin.jvm.functions.Function1;

public final class NumberTypeSelector implements View.OnClickListener {
    private final BottomSheetDialog dialog;
    private final Function1 callback;
    private final int choice;

    public NumberTypeSelector(BottomSheetDialog dialog, Function1 callback, int i) {
        choice = i;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (choice) {
            case 0: {
                // In each case the dialog is dismissed before the callback is invoked, so a
                // callback that throws still leaves the sheet closed.
                dialog.dismiss();
                NumberType numberType = NumberType.WORK_NUMBER;
                callback.invoke(numberType);
                return;
            }
            case 1: {
                dialog.dismiss();
                NumberType numberType = NumberType.HOME_NUMBER;
                callback.invoke(numberType);
                return;
            }
            // Any value other than 0 or 1, negatives included, falls through to the mobile choice.
            default: {
                dialog.dismiss();
                NumberType numberType = NumberType.MOBILE_NUMBER;
                callback.invoke(numberType);
                return;
            }
        }
    }
}
