package org.linphone.utils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's own screens; the theme comes from the manifest.
 */
public abstract class ThemableActivity extends AppCompatActivity {
}
