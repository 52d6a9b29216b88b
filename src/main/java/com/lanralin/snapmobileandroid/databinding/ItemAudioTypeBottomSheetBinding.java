/*
 * Abstract binding for one audio-type row that holds the row's root layout, icon and name views;
 * inflate() builds a concrete binding from R.layout.item_audio_type_bottom_sheet through
 * DataBindingUtil.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.R;

public abstract class ItemAudioTypeBottomSheetBinding extends ViewDataBinding {
  public static final int ZERO;

  public final ConstraintLayout layout;

  /**
   * Icon that represents the audio type.
   */
  public final ImageView imgIcon;

  public final TextView txtName;

  static {
    ZERO = 0;
  }

  public ItemAudioTypeBottomSheetBinding(View view, ConstraintLayout layout, ImageView imgIcon,
      TextView txtName) {
    // No binding component and zero observed local fields are passed, since the row watches
    // nothing.
    super((Object) null, view, 0);
    this.layout = layout;
    this.imgIcon = imgIcon;
    this.txtName = txtName;
  }

  public static ItemAudioTypeBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.item_audio_type_bottom_sheet, root, attachToRoot);
  }
}
