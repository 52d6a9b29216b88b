/*
 * Base binding for a Bluetooth device row. It holds the name text, the clickable container and the
 * icon, together with the connection, device and click listener that the implementation reads
 * while binding and when clicked.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.OnBluetoothDeviceClicked;

public abstract class BluetoothDeviceItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView nameView;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final ImageView iconView;

  /**
   * These three fields are assigned directly, because setVariable accepts no ids. After changing
   * mDevice, call invalidateAll so the next pass reads it.
   */
  public MyConnection mConnection;

  public BluetoothDevice mDevice;

  public OnBluetoothDeviceClicked mListener;

  public BluetoothDeviceItemBinding(View _root,
      TextView nameView, RelativeLayout containerLayout, ImageView iconView) {
    super((Object) null, _root, 0);
    this.nameView = nameView;
    this.containerLayout = containerLayout;
    this.iconView = iconView;
  }
}
