/*
 * Typed handle for the audio-type bottom sheet layout, exposing its root LinearLayout; inflate
 * builds the concrete binding through DataBindingUtil.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.R;

public abstract class AudioTypeBottomSheetBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;

  @NonNull
  public final LinearLayout layout;

  static {
    DEFAULT_VALUE = 0;
  }

  public AudioTypeBottomSheetBinding(View _root, LinearLayout layout) {
    // The null binding component and zero observed fields fit a layout that binds no data.
    super((Object) null, _root, 0);
    this.layout = layout;
  }

  @NonNull
  public static AudioTypeBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent and the false attach flag leave it to the caller to place the returned root
    // view.
    return DataBindingUtil.inflate(inflater, R.layout.audio_type_bottom_sheet, null, false);
  }
}
