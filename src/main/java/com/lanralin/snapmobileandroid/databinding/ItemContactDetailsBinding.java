/*
 * Declares the binding for a contact details item: fifteen view references fixed by the
 * constructor, plus public fields for a click handler, a title and a ContactDetailsBinding object.
 * A subclass supplies the three setters that store these variables and rebind the views.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ContactDetailsBinding;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ItemContactDetailsBinding extends ViewDataBinding {
    /**
     * The three variables are public and non-final, so they can be assigned directly without
     * calling a setter.
     */
    public ContactDetailsFragment.ContactDetailClickHandler clickHandler;
    public String title;
    public ContactDetailsBinding detailsBinding;
    /**
     * The view fields are final and keep the references given to the constructor for the binding's
     * lifetime.
     */
    public final ImageView callIcon;
    public final ImageView chatIcon;
    public final ImageView videoIcon;
    public final ImageView favoriteIcon;
    public final LinearLayout historyLayout;
    public final CircleImageView photoCircle;
    public final RelativeLayout headerLayout;
    public final CircleImageView imgContactPicture;
    public final TextView phoneType;
    public final TextView phoneValue;
    public final ImageView starIcon;
    public final LinearLayout starRelativeLayout;
    public final ImageView stateRouteShareImageButton;
    public final CircleImageView textViewName;
    public final LinearLayout linImgContainer;

    public ItemContactDetailsBinding(View root
        , ImageView callIcon
        , ImageView chatIcon
        , ImageView videoIcon
        , ImageView favoriteIcon
        , LinearLayout historyLayout
        , CircleImageView photoCircle
        , RelativeLayout headerLayout
        , CircleImageView imgContactPicture
        , TextView phoneType
        , TextView phoneValue
        , ImageView starIcon
        , LinearLayout starRelativeLayout
        , ImageView stateRouteShareImageButton
        , CircleImageView textViewName
        , LinearLayout linImgContainer
        ) {
        // Passes no binding component and zero observed local fields to ViewDataBinding.
        super((Object) null, root, 0);
        this.callIcon = callIcon;
        this.chatIcon = chatIcon;
        this.videoIcon = videoIcon;
        this.favoriteIcon = favoriteIcon;
        this.historyLayout = historyLayout;
        this.photoCircle = photoCircle;
        this.headerLayout = headerLayout;
        this.imgContactPicture = imgContactPicture;
        this.phoneType = phoneType;
        this.phoneValue = phoneValue;
        this.starIcon = starIcon;
        this.starRelativeLayout = starRelativeLayout;
        this.stateRouteShareImageButton = stateRouteShareImageButton;
        this.textViewName = textViewName;
        this.linImgContainer = linImgContainer;
    }

    /**
     * The handler type is nested in ContactDetailsFragment, which ties this binding to that
     * fragment class.
     */
    public abstract void setClickHandler(ContactDetailsFragment.ContactDetailClickHandler clickHandler);

    public abstract void setTitle(String title);

    public abstract void setDetailsBinding(ContactDetailsBinding detailsBinding);
}
