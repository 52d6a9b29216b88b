/*
 * Turns an inflated binding layout into its binding class. getDataBinder checks the layout id
 * against LAYOUTS and the root view's tag, then builds the matching Impl. getLayoutId runs the
 * same table backwards from a tag, and convertBrIdToString maps BR ids to names.
 * collectDependencies returns the library's base adapters mapper, so that mapper is pulled in as
 * well.
 */
package com.lanralin.snapmobileandroid;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanralin.snapmobileandroid.databinding.AudioTypeBottomSheetBindingImpl;
import com.lanralin.snapmobileandroid.databinding.BluetoothDeviceItemBindingImpl;
import com.lanralin.snapmobileandroid.databinding.DialogJoinMeetingBindingImpl;
import com.lanralin.snapmobileandroid.databinding.FragmentMeetingRoomBindingImpl;
import com.lanralin.snapmobileandroid.databinding.FragmentVoicemailDetailsBindingImpl;
import com.lanralin.snapmobileandroid.databinding.ItemAudioTypeBottomSheetBindingImpl;
import com.lanralin.snapmobileandroid.databinding.ItemCallHistoryBindingImpl;
import com.lanralin.snapmobileandroid.databinding.ItemChatandsmsBindingImpl;
import com.lanralin.snapmobileandroid.databinding.ItemContactBindingImpl;
import com.lanralin.snapmobileandroid.databinding.ItemContactDetailsBindingImpl;
import com.lanralin.snapmobileandroid.databinding.ItemContactDetailsBottomSheetBindingImpl;
import com.lanralin.snapmobileandroid.databinding.ItemTodayMeetingBindingImpl;
import com.lanralin.snapmobileandroid.databinding.ItemVoicemailBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the app's binding layouts to their binding classes. An inflated binding layout carries the
 * root tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps a layout id to its layout name. Both the tag check and the reverse lookup in getLayoutId
   * read it, so a new binding layout needs an entry here and a case in the switch.
   */
  private static final SparseArray<String> LAYOUTS = new SparseArray<>();

  // Indexed by the ids in BR.
  private static final String[] BR_NAMES = {"_all", "callable", "clickHandler", "contact", "contactDetails",
      "context", "conversation", "detailsBinding", "duration", "extension", "fromName", "fromNumber", "iotumClick",
      "sortingLetterVisible", "sortingPosition", "starVisibility", "title", "voicemail"};

  static {
    // Filled once when the class loads. SparseArray keeps its keys sorted, so getLayoutId scans in
    // id order, not in this order.
    LAYOUTS.put(R.layout.audio_type_bottom_sheet, "audio_type_bottom_sheet");
    LAYOUTS.put(R.layout.bluetooth_device_item, "bluetooth_device_item");
    LAYOUTS.put(R.layout.dialog_join_meeting, "dialog_join_meeting");
    LAYOUTS.put(R.layout.fragment_meeting_room, "fragment_meeting_room");
    LAYOUTS.put(R.layout.fragment_voicemail_details, "fragment_voicemail_details");
    LAYOUTS.put(R.layout.item_audio_type_bottom_sheet, "item_audio_type_bottom_sheet");
    LAYOUTS.put(R.layout.item_call_history, "item_call_history");
    LAYOUTS.put(R.layout.item_chatandsms, "item_chatandsms");
    LAYOUTS.put(R.layout.item_contact, "item_contact");
    LAYOUTS.put(R.layout.item_contact_details, "item_contact_details");
    LAYOUTS.put(R.layout.item_contact_details_bottom_sheet, "item_contact_details_bottom_sheet");
    LAYOUTS.put(R.layout.item_today_meeting, "item_today_meeting");
    LAYOUTS.put(R.layout.item_voicemail, "item_voicemail");
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    String name = LAYOUTS.get(layoutId);
    // A layout that is not in the table gives null rather than an error.
    if (name == null) {
      return null;
    }
    Object tag = view.getTag();
    // Once the layout id is known to be one of the app's, a missing tag is an error, not a null
    // result.
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    // E.g. for item_contact the tag must equal "layout/item_contact_0"; any other tag throws.
    if (!tag.equals("layout/" + name + "_0")) {
      throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
    }
    switch (layoutId) {
      case R.layout.audio_type_bottom_sheet: return new AudioTypeBottomSheetBindingImpl(component, view);
      case R.layout.bluetooth_device_item: return new BluetoothDeviceItemBindingImpl(component, view);
      case R.layout.dialog_join_meeting: return new DialogJoinMeetingBindingImpl(component, view);
      case R.layout.fragment_meeting_room: return new FragmentMeetingRoomBindingImpl(component, view);
      case R.layout.fragment_voicemail_details: return new FragmentVoicemailDetailsBindingImpl(component, view);
      case R.layout.item_audio_type_bottom_sheet: return new ItemAudioTypeBottomSheetBindingImpl(component, view);
      case R.layout.item_call_history: return new ItemCallHistoryBindingImpl(component, view);
      case R.layout.item_chatandsms: return new ItemChatandsmsBindingImpl(component, view);
      case R.layout.item_contact: return new ItemContactBindingImpl(component, view);
      case R.layout.item_contact_details: return new ItemContactDetailsBindingImpl(component, view);
      case R.layout.item_contact_details_bottom_sheet: return new ItemContactDetailsBottomSheetBindingImpl(component, view);
      case R.layout.item_today_meeting: return new ItemTodayMeetingBindingImpl(component, view);
      case R.layout.item_voicemail: return new ItemVoicemailBindingImpl(component, view);
      // Reached only if LAYOUTS holds an id that the switch lacks.
      default: return null;
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No binding layout of the app has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Linear scan; a null tag skips the loop. E.g. "layout/item_voicemail_0" returns
    // R.layout.item_voicemail.
    for (int i = 0; tag != null && i < LAYOUTS.size(); i++) {
      if (tag.equals("layout/" + LAYOUTS.valueAt(i) + "_0")) {
        return LAYOUTS.keyAt(i);
      }
    }
    // 0 means that no layout of this app matches the tag.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // E.g. 3 gives "contact"; a negative id, or 18 and up, gives null.
    return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<>(1);
    // Listed as a dependency, so its layouts and BR ids are consulted too.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
