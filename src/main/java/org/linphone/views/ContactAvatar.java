/*
 * Static helpers that fill an avatar layout (contact picture, initials text, security icon,
 * border) whose views are found through ContactAvatarHolder. Each setter first resets visibility,
 * hiding the security icon and the border. It then decides from the generate_text_avatar boolean
 * resource whether the initials text shows. getInitials supplies the text for both name-based
 * setters. The security variants switch the security icon back on afterwards and pick its
 * drawable.
 */
package org.linphone.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import org.linphone.contacts.LinphoneContact;
import org.linphone.core.ChatRoom;

public abstract class ContactAvatar {
    public static void setAvatar(View view, String displayedName) {
        // A null name or view makes this a no-op. The view must contain security_level and border
        // children, because this method does not check them for null.
        if (displayedName == null || view == null) {
            return;
        }

        ContactAvatarHolder avatarHolder = new ContactAvatarHolder(view);
        ImageView contactPicture = avatarHolder.contactPicture;
        contactPicture.setVisibility(View.VISIBLE);

        TextView generatedAvatar = avatarHolder.generatedAvatar;
        generatedAvatar.setVisibility(View.VISIBLE);

        ImageView imageView = avatarHolder.securityIcon;
        imageView.setVisibility(View.GONE); // Hidden until positive

        ImageView border = avatarHolder.border;
        border.setVisibility(View.GONE);

        boolean generateWithContact =
                view.getContext().getResources().getBoolean(R.bool.generate_text_avatar);

        String initials;
        // A name starting with "+" gets no initials. An all-blank name yields empty initials and
        // hides the text.
        if (!displayedName.startsWith("+") && generateWithContact) {

            initials = getInitials(displayedName);
            if (initials != null && initials.length() > 0) {
                generatedAvatar.setText(initials);

                generatedAvatar.setVisibility(View.VISIBLE);
            } else {
                generatedAvatar.setVisibility(View.GONE);
            }
        } else {
            generatedAvatar.setVisibility(View.GONE);
        }

        // Restore security icon
        imageView.setVisibility(View.GONE);
    }

    public static void setContactAvatar(LinphoneContact contact, View view) {
        if (contact == null || view == null) {
            return;
        }

        ContactAvatarHolder avatarHolder = new ContactAvatarHolder(view);
        ImageView contactPicture = avatarHolder.contactPicture;
        contactPicture.setVisibility(View.VISIBLE);

        TextView generatedAvatar = avatarHolder.generatedAvatar;
        generatedAvatar.setVisibility(View.VISIBLE);

        ImageView imageView = avatarHolder.securityIcon;
        if (imageView != null) {
            imageView.setVisibility(View.GONE); // Hidden until positive
        }

        ImageView border = avatarHolder.border;
        border.setVisibility(View.GONE);

        boolean generateWithContact =
                view.getContext().getResources().getBoolean(R.bool.generate_text_avatar);

        String fullName;

        // A missing full name still yields initials: "null null" gives "NN".
        fullName = contact.fullName != null ? contact.fullName : "null null";

        generatedAvatar.setText(getInitials(fullName));

        // Restore avatar text and picture
        generatedAvatar.setVisibility(View.GONE);
        contactPicture.setVisibility(View.VISIBLE);

        // Restore security icon
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        if (generateWithContact) {
            fullName = contact.fullName != null ? contact.fullName : "null null";

            String initials = getInitials(fullName);
            generatedAvatar.setText(initials);
            generatedAvatar.setVisibility(View.VISIBLE);
        }
    }

    public static void setContactAvatarWithSecurity(LinphoneContact contact, boolean secure, RelativeLayout avatarLayout) {
        // The plain avatar is drawn first. The green security icon is added only for secure
        // contacts, and only if the layout has a security_level view.
        setContactAvatar(contact, avatarLayout);
        if (!secure) {
            return;
        }

        ContactAvatarHolder avatarHolder = new ContactAvatarHolder(avatarLayout);
        ImageView imageView = avatarHolder.securityIcon;

        if (imageView == null) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.security_toogle_icon_green);
    }

    /**
     * displayedName must be non-null. Splitting on single spaces leaves empty pieces for repeated
     * spaces, and those are skipped: "ana  maria lopez" gives "AML".
     */
    public static String getInitials(String displayedName) {
        String initials;
        String[] initialsArray = displayedName.split(" ");
        StringBuilder initialsBuilder = new StringBuilder();
        for (String s : initialsArray)
            if (s != null && s.length() > 0) initialsBuilder.append(s.charAt(0));
        initials = initialsBuilder.toString();
        return initials.toUpperCase();
    }

    public static void setSecurityLevelIcon(ChatRoom.SecurityLevel level, RelativeLayout avatarLayout) {
        ContactAvatarHolder avatarHolder = new ContactAvatarHolder(avatarLayout);
        ImageView imageView = avatarHolder.securityIcon;

        if (imageView == null) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        // Any level other than Safe or Encrypted shows the alert indicator.
        switch (level) {
            case Safe:
                imageView.setImageResource(R.drawable.security_2_indicator);
                break;

            case Encrypted:
                imageView.setImageResource(R.drawable.security_1_indicator);
                break;

            default:
                imageView.setImageResource(R.drawable.security_alert_indicator);
        }
    }
}
