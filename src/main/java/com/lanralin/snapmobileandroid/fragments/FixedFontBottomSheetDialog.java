/*
 * Only the inflater the fragment hands to onCreateView is replaced, so a subclass gets fixed-size
 * text without changing its own code.
 */
package com.lanralin.snapmobileandroid.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet whose text keeps its size whatever the system font scale is, so a fixed layout
 * such as the dial pad still fits. Its views are inflated in the sheet's theme at font scale 1.
 */
public class FixedFontBottomSheetDialog extends BottomSheetDialogFragment {
    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        TypedValue value = new TypedValue();
        // Theme choice: the fragment's own theme if set, else the bottomSheetDialogTheme attribute
        // of the context's theme, else the design library's light bottom sheet theme.
        int theme = getTheme() != 0 ? getTheme()
                : requireContext().getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, value, true) ? value.resourceId
                : R.style.Theme_Design_Light_BottomSheetDialog;
        // A copy, so only the font scale changes and the configuration of the shared resources is
        // left untouched.
        Configuration configuration = new Configuration(requireContext().getResources().getConfiguration());
        configuration.fontScale = 1f;
        ContextThemeWrapper context = new ContextThemeWrapper(requireContext(), theme);
        // Must be called before the wrapper's resources are first used, or it throws.
        context.applyOverrideConfiguration(configuration);
        // The clone keeps the inflater's factories but inflates against the fixed-scale, themed
        // context.
        return inflater.cloneInContext(context);
    }
}
