/*
 * Binds a Contact and six other row variables to the contact list item views. Each setter stores
 * its value, ORs in a dirty bit, notifies the property and requests a rebind. executeBindings()
 * then takes and clears the bits under the lock and calls a static Contact binding adapter only
 * when a bit it depends on is set. The bits are 0x1 star visibility, 0x2 contact, 0x8 callable,
 * 0x10 sorting letter visible, 0x20 context, 0x40 extension, 0x80 sorting position and 0x100 full
 * rebind. mIsExtensionVisible is read but marks no bit.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.lanralin.snapmobileandroid.BR;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.models.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

public class ItemContactBindingImpl extends ItemContactBinding  {

    /**
     * Maps three views without binding expressions to slots 10 to 12 of the 13-slot bindings
     * array.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at 0; the mapping constructor sets the full-rebind bit through invalidateAll().
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.call_history_details_circle_image_layout, 10);
        sViewsWithIds.put(R.id.contact_item_circle_image, 11);
        sViewsWithIds.put(R.id.contact_item_image_initials, 12);
    }

    public ItemContactBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private ItemContactBindingImpl(View root, Object[] bindings) {
        // Reorders the array slots into the superclass's parameter order; for example slot 0, the
        // root RelativeLayout, becomes itemLayout.
        this(root, (CircleImageView) bindings[3], (ImageView) bindings[4], (ImageView) bindings[6],
                (RelativeLayout) bindings[0], (TextView) bindings[7], (TextView) bindings[8],
                (TextView) bindings[1], (ImageView) bindings[2], (TextView) bindings[9],
                (CircleImageView) bindings[5]);
        // Slots 0 to 9 are the root and the bound views, which carry the layout's binding tags.
        for (int i = 0; i < 10; i++) {
            ((View) bindings[i]).setTag(null);
        }
        setRootTag(root);
        // Sets 0x100 so the first pass runs every adapter.
        invalidateAll();
    }

    /**
     * Takes the views directly and, unlike the mapping constructor, neither clears tags nor
     * invalidates, so nothing binds until a setter or invalidateAll() runs.
     */
    public ItemContactBindingImpl(View root, CircleImageView callCircle, ImageView callAvailability,
            ImageView chatAvailability, RelativeLayout itemLayout, TextView displayName, TextView extensionText,
            TextView sortingLetter, ImageView sortingStar, TextView statusMessage, CircleImageView chatCircle) {
        super(root, callCircle, callAvailability, chatAvailability, itemLayout, displayName, extensionText,
                sortingLetter, sortingStar, statusMessage, chatCircle);
    }

    /**
     * True while any dirty bit is set.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void setContact(Contact contact) {
        this.mObjContact = contact;
        synchronized(this) {
            // Each setter marks its own bit, then notifies the change and requests a rebind
            // pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.contact);
        requestRebind();
    }

    /**
     * Bit 0x8 re-runs only the extension adapter.
     */
    @Override
    public final void setCallable(boolean isCallable) {
        this.mIsCallable = isCallable;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.callable);
        requestRebind();
    }

    /**
     * Bit 0x10 re-runs only the sorting-letter adapter.
     */
    @Override
    public final void setSortingLetterVisible(boolean isSortingLetterVisible) {
        this.mIsSortingLetterVisible = isSortingLetterVisible;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.sortingLetterVisible);
        requestRebind();
    }

    /**
     * Bit 0x40 re-runs both the display-name and extension adapters.
     */
    @Override
    public final void setExtension(String extension) {
        this.mExtension = extension;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.extension);
        requestRebind();
    }

    /**
     * Bit 0x1 re-runs only the sorting-star adapter.
     */
    @Override
    public final void setStarVisibility(int starVisibility) {
        this.mStarVisibility = starVisibility;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.starVisibility);
        requestRebind();
    }

    /**
     * Bit 0x20 re-runs only the display-name adapter, since the whole name is looked up through
     * the context.
     */
    @Override
    public final void setContext(Context context) {
        this.mContext = context;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.context);
        requestRebind();
    }

    /**
     * Bit 0x80 re-runs only the sorting-letter adapter.
     */
    @Override
    public final void setSortingPosition(int sortingPosition) {
        this.mSortingPosition = sortingPosition;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.sortingPosition);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Fields are read once, so every adapter in this pass sees the same values.
        int starVisibility = mStarVisibility;
        Contact contact = mObjContact;
        boolean isExtensionVisible = mIsExtensionVisible;
        boolean isCallable = mIsCallable;
        boolean isSortingLetterVisible = mIsSortingLetterVisible;
        Context context = mContext;
        String extension = mExtension;
        int sortingPosition = mSortingPosition;
        // dirty bits that each binding adapter below depends on
        long starFlags = 0x103L & dirtyFlags;
        // Reads isStarred() only when the star mask is dirty and a contact is set; otherwise
        // false, so a star-visibility change with a null contact passes false.
        boolean isStarred = (0x1ffL & dirtyFlags) != 0L && starFlags != 0L && contact != null ? contact.isStarred() : false;
        // Bit 0x4 is in this mask, but no setter in this class sets it.
        long extensionFlags = 0x14eL & dirtyFlags;
        long sortingLetterFlags = dirtyFlags & 0x192L;
        long nameFlags = dirtyFlags & 0x162L;
        // Computed only when the name adapter will run; null when there is no contact.
        String wholeName = nameFlags != 0L && contact != null ? contact.getWholeName(context) : null;

        // Only a contact change or a full rebind refreshes these five contact-driven views.
        if ((dirtyFlags & 0x102L) != 0L) {
            Contact.setCallCircle(this.callCircle, contact);
            Contact.setCallAvailability(this.callAvailability, contact);
            Contact.setChatAvailability(this.chatAvailability, contact);
            Contact.setStatusMessage(this.statusMessage, contact);
            Contact.setChatCircle(this.chatCircle, contact);
        }
        if (nameFlags != 0L) {
            Contact.setContactDisplayName(this.displayName, wholeName, extension);
        }
        if (extensionFlags != 0L) {
            Contact.setContactExtension(this.extensionText, contact, extension, isCallable, isExtensionVisible);
        }
        if (sortingLetterFlags != 0L) {
            Contact.setSortingLetter(this.sortingLetter, contact, isSortingLetterVisible, sortingPosition);
        }
        if (starFlags != 0L) {
            Contact.setSortingStarVisibility(this.sortingStar, isStarred, starVisibility);
        }
    }

    /**
     * Replaces all bits with 0x100, which every mask in executeBindings() includes.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    /**
     * Returns false for unknown ids; a wrong type throws ClassCastException, and a null Boolean or
     * Integer throws NullPointerException when unboxed.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (BR.contact == variableId) {
            setContact((Contact) variable);
        } else if (BR.callable == variableId) {
            setCallable((Boolean) variable);
        } else if (BR.sortingLetterVisible == variableId) {
            setSortingLetterVisible((Boolean) variable);
        } else if (BR.extension == variableId) {
            setExtension((String) variable);
        } else if (BR.starVisibility == variableId) {
            setStarVisibility((Integer) variable);
        } else if (BR.context == variableId) {
            setContext((Context) variable);
        } else if (BR.sortingPosition == variableId) {
            setSortingPosition((Integer) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * No observable fields are tracked, so field changes never mark this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
