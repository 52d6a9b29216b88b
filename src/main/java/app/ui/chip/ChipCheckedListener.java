/*
 * Relays a chip's checked-state change to the two listeners stored on the chip, skipping whichever
 * is null: the MaterialCheckable listener first, which is given the chip itself, then the
 * CompoundButton listener, which is given the original button view.
 */
package app.ui.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.internal.MaterialCheckable;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MaterialCheckable.OnCheckedChangeListener onCheckedChangeListenerInternal = this.chip.l;
        if (onCheckedChangeListenerInternal != null) {
            onCheckedChangeListenerInternal.a(this.chip, isChecked);
        }
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = this.chip.k;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
