package org.linphone.utils;

/**
 * Base of the call screens.
 */
public abstract class LinphoneGenericActivity extends ThemableActivity {
}
