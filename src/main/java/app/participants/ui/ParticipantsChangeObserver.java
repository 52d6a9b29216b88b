/*
 * Relays observed changes into a ViewParticipantsFragment, with one class serving two observers
 * through a mode number chosen at construction. Mode 0 receives an OnAddParticipantsClicked and
 * stores it on the fragment. Any other mode receives a Boolean and dismisses the fragment when it
 * is true.
 */
package app.participants.ui;

import androidx.lifecycle.Observer;

import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.objects.OnAddParticipantsClicked;

/**
 * Observer for the participants fragment; the class id picks which observed value is handled.
 */
public final class ParticipantsChangeObserver implements Observer {
    /**
     * 0 selects the click-listener case; every other value selects the dismiss case.
     */
    public final int $r8$classId;
    public final ViewParticipantsFragment f$0;

    public ParticipantsChangeObserver(ViewParticipantsFragment viewParticipantsFragment, int i) {
        this.$r8$classId = i;
        this.f$0 = viewParticipantsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.$r8$classId) {
            case 0:
                OnAddParticipantsClicked onAddParticipantsClicked = (OnAddParticipantsClicked) obj;
                ViewParticipantsFragment viewParticipantsFragment = this.f$0;
                // A null value leaves the fragment's stored listener unchanged; getClass only
                // touches the reference.
                if (onAddParticipantsClicked != null) {
                    viewParticipantsFragment.onAddParticipantsClicked = onAddParticipantsClicked;
                    return;
                } else {
                    viewParticipantsFragment.getClass();
                    return;
                }
            default:
                // The value is unboxed to a primitive. false leaves the fragment open.
                if (((Boolean) obj).booleanValue()) {
                    this.f$0.dismiss();
                    return;
                }
                return;
        }
    }
}
