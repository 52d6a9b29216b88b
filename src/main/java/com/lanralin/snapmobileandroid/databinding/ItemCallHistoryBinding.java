package com.lanralin.snapmobileandroid.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.models.CallHistory;

/**
 * Base binding for one row in the call history list, holding the call and the fragment that the
 * click handler needs.
 */
public abstract class ItemCallHistoryBinding extends ViewDataBinding {
  /**
   * The image in the call card, which displays an icon indicating the call type.
   */
  public final ImageView imgCallType;

  /**
   * The date in the call card, which displays the time of the call.
   */
  public final TextView txtDate;

  /**
   * The name in the call card.
   */
  public final TextView txtName;

  /**
   * The image in the call card, which dials the call's number when clicked.
   */
  public final ImageView btnInfo;

  /**
   * The duration in the call card.
   */
  public final TextView txtDuration;

  /**
   * The number in the call card.
   */
  public final TextView txtNumber;

  /**
   * The call shown in the card.
   */
  public CallHistory callHistory;

  /**
   * The surrounding fragment.
   */
  public CallHistoryFragment fragment;

  public ItemCallHistoryBinding(View view, ImageView imgCallType, TextView txtDate, TextView txtName,
      ImageView btnInfo, TextView txtDuration, TextView txtNumber) {
    // 0 is the count of observable fields; the row observes nothing.
    super((Object) null, view, 0);
    this.imgCallType = imgCallType;
    this.txtDate = txtDate;
    this.txtName = txtName;
    this.btnInfo = btnInfo;
    this.txtDuration = txtDuration;
    this.txtNumber = txtNumber;
  }
}
