/*
 * Declares a bottom-sheet contact row binding: a ContactDetailsBinding row model, a bottom-sheet
 * click handler and eleven view references stored from constructor arguments. Subclasses supply
 * the two abstract setters.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsBottomSheetFragment;
import com.lanralin.snapmobileandroid.objects.ContactDetailsBinding;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ItemContactDetailsBottomSheetBinding extends ViewDataBinding {
    // variables
    public ContactDetailsBinding mContactDetails;
    /**
     * Public and non-final, unlike the view fields, so it can change after construction.
     */
    public ContactDetailsBottomSheetFragment.ContactDetailClickHandler mClickHandler;
    // views
    public final ImageView callIcon;
    public final ImageView messageIcon;
    public final ImageView emailIcon;
    public final ImageView mapIcon;
    public final CircleImageView chatButton;
    public final RelativeLayout headerLayout;
    public final CircleImageView avatarImage;
    public final TextView nameText;
    public final TextView subtitleText;
    public final ImageView numberText;
    public final CircleImageView videoIcon;

    /**
     * Each view argument is stored as given in the final field of the same name. This class does
     * no view lookup of its own.
     */
    public ItemContactDetailsBottomSheetBinding(View rootView
        , ImageView callIcon
        , ImageView messageIcon
        , ImageView emailIcon
        , ImageView mapIcon
        , CircleImageView chatButton
        , RelativeLayout headerLayout
        , CircleImageView avatarImage
        , TextView nameText
        , TextView subtitleText
        , ImageView numberText
        , CircleImageView videoIcon
    ) {
        // Passes a null binding component and a local field count of 0, so no observable fields
        // are tracked.
        super((Object) null, rootView, 0);
        this.callIcon = callIcon;
        this.messageIcon = messageIcon;
        this.emailIcon = emailIcon;
        this.mapIcon = mapIcon;
        this.chatButton = chatButton;
        this.headerLayout = headerLayout;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.subtitleText = subtitleText;
        this.numberText = numberText;
        this.videoIcon = videoIcon;
    }

    /**
     * Abstract, so the concrete binding decides how a new handler is stored and whether views are
     * rebound.
     */
    public abstract void setClickHandler(ContactDetailsBottomSheetFragment.ContactDetailClickHandler clickHandler);

    public abstract void setContactDetails(ContactDetailsBinding contactDetails);
}
