/*
 * Holds the ten view references of one contact list row and public fields for its eight variables,
 * while a subclass supplies the seven setters and the view updates. The views are final and fixed
 * at construction; the variable fields are what a rebind reads.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.models.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ItemContactBinding extends ViewDataBinding {
    /**
     * The variable fields are public and non-final, so direct writes skip the setters and so skip
     * the dirty marking a setter does.
     */
    public Contact mObjContact;
    public boolean mIsCallable;
    public Context mContext;
    public boolean mIsSortingLetterVisible;
    public String mExtension;
    public boolean mIsExtensionVisible;
    /**
     * mIsExtensionVisible has no setter here, so only direct writes to the field change it.
     */
    public int mSortingPosition;
    /**
     * Handed, together with the contact's starred state, to the sorting-star adapter by the
     * implementation.
     */
    public int mStarVisibility;
    public final CircleImageView callCircle;
    public final ImageView callAvailability;
    public final ImageView chatAvailability;
    public final RelativeLayout itemLayout;
    public final TextView displayName;
    public final TextView extensionText;
    public final TextView sortingLetter;
    public final ImageView sortingStar;
    public final TextView statusMessage;
    public final CircleImageView chatCircle;

    public ItemContactBinding(View root
        , CircleImageView callCircle
        , ImageView callAvailability
        , ImageView chatAvailability
        , RelativeLayout itemLayout
        , TextView displayName
        , TextView extensionText
        , TextView sortingLetter
        , ImageView sortingStar
        , TextView statusMessage
        , CircleImageView chatCircle
        ) {
        // Passes no binding component and zero observed local fields to ViewDataBinding.
        super((Object) null, root, 0);
        this.callCircle = callCircle;
        this.callAvailability = callAvailability;
        this.chatAvailability = chatAvailability;
        this.itemLayout = itemLayout;
        this.displayName = displayName;
        this.extensionText = extensionText;
        this.sortingLetter = sortingLetter;
        this.sortingStar = sortingStar;
        this.statusMessage = statusMessage;
        this.chatCircle = chatCircle;
    }

    /**
     * Each setter is abstract; the implementation chooses the dirty bit it marks and the views it
     * refreshes.
     */
    public abstract void setContact(Contact contact);

    public abstract void setCallable(boolean isCallable);

    public abstract void setSortingLetterVisible(boolean isSortingLetterVisible);

    public abstract void setExtension(String extension);

    public abstract void setStarVisibility(int starVisibility);

    public abstract void setContext(Context context);

    public abstract void setSortingPosition(int sortingPosition);
}
