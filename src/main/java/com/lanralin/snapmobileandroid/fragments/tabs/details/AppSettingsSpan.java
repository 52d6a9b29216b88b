/*
 * Clickable text span that opens the system app-details settings screen for this app, letting the
 * user reach the contacts permission from the empty-state prompt; it is drawn without an
 * underline.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import org.linphone.LinphoneActivity;

class AppSettingsSpan extends ClickableSpan {

    private final CallHistoryDetailsFragment fragment;

    public AppSettingsSpan(CallHistoryDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(@NonNull View widget) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            // The "package" scheme with this app's package name points the settings screen at this
            // app; a detached fragment or a failing cast lands in the catch below.
            Uri uri = Uri.fromParts("package",
                    ((LinphoneActivity) fragment.getActivity()).getPackageName(), null);

            intent.setData(uri);

            ((LinphoneActivity) fragment.getActivity()).startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // Keeps the link colour applied by the superclass and only drops the underline.
        ds.setUnderlineText(false);
    }

}
