/*
 * Looks up the avatar child views by resource ID once, so the ContactAvatar helpers can update
 * them.
 */
package org.linphone.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

class ContactAvatarHolder {
    public final ImageView contactPicture;
    public final ImageView securityIcon;
    public final TextView generatedAvatar;
    public final ImageView border;

    public ContactAvatarHolder(View view) {
        // Each field is null when the view has no child with that ID.
        contactPicture = view.findViewById(R.id.contact_picture);
        ImageView mask = view.findViewById(R.id.mask);
        securityIcon = view.findViewById(R.id.security_level);
        generatedAvatar = view.findViewById(R.id.generated_avatar);
        border = view.findViewById(R.id.border);
    }
}
