/*
 * Abstract binding that holds the views of one conversation row, plus the row's Context and
 * ConversationsList entry; the setters for those two are left to subclasses.
 */
package com.lanralin.snapmobileandroid.databinding;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.objects.ConversationsList;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ItemChatandsmsBinding extends ViewDataBinding {
  public final CircleImageView imgAvatar;

  public final ImageView imgStatus;

  public final ImageView imgCallIcon;

  public final TextView txtName;

  public final TextView txtTime;

  public final AppCompatImageView imgMessageType;

  public final TextView txtMessage;

  public final CircleImageView imgBadge;

  /**
   * Set through setContext, which marks it dirty; a direct write alone does not trigger a rebind.
   */
  public Context mContext;

  public ConversationsList mConversation;

  public ItemChatandsmsBinding(View view, CircleImageView imgAvatar, ImageView imgStatus,
      ImageView imgCallIcon, TextView txtName, TextView txtTime, AppCompatImageView imgMessageType,
      TextView txtMessage, CircleImageView imgBadge) {
    // Passes no binding component and zero observed local fields; each view arrives already found
    // and is stored as given.
    super((Object) null, view, 0);
    this.imgAvatar = imgAvatar;
    this.imgStatus = imgStatus;
    this.imgCallIcon = imgCallIcon;
    this.txtName = txtName;
    this.txtTime = txtTime;
    this.imgMessageType = imgMessageType;
    this.txtMessage = txtMessage;
    this.imgBadge = imgBadge;
  }

  public abstract void setConversation(ConversationsList conversation);

  public abstract void setContext(Context context);
}
