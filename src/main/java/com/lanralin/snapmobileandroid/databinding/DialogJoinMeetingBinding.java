/*
 * Base binding for the join-meeting dialog. It exposes the cancel and join buttons and the
 * access-code field, so callers can read the input and attach handlers.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class DialogJoinMeetingBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button joinButton;

  @NonNull
  public final EditText accessCodeInput;

  static {
    DEFAULT_VALUE = 0;
  }

  public DialogJoinMeetingBinding(View _root,
      Button cancelButton, Button joinButton, EditText accessCodeInput) {
    // Zero observed fields: this binding only holds view references and binds no data.
    super((Object) null, _root, 0);
    this.cancelButton = cancelButton;
    this.joinButton = joinButton;
    this.accessCodeInput = accessCodeInput;
  }
}
