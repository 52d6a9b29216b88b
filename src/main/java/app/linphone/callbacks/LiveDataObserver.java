/*
 * LiveData observer that handles one of three streams, chosen by mode. Mode 0 stores the
 * meeting-room details body from a Pair of ApiState and body in encrypted preferences for
 * LinphoneActivity. Mode 1 fills the incoming-call screen's name and number from a looked-up
 * ServerContact. Any other mode turns a meeting-list response into MeetingModel objects for
 * MeetingRoom and drives its refresh indicator. Branches on ApiState compare the constant's
 * ordinal, so they depend on the enum's declaration order.
 */
package app.linphone.callbacks;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.security.crypto.EncryptedSharedPreferences;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DetailsUiRunnable;
import com.lanralin.snapmobileandroid.iotumVideo.fragments.MeetingRoom;
import com.lanralin.snapmobileandroid.iotumVideo.manager.ApiState;
import com.lanralin.snapmobileandroid.iotumVideo.models.MeetingModel;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.SharedPreferencesUtility;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.call.CallIncomingActivity;

public final class LiveDataObserver implements Observer {

    public final int mode;
    public final Object target;

    public LiveDataObserver(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object object) {

        switch (this.mode) {
            case 0:
                LinphoneActivity linphoneActivity = (LinphoneActivity) this.target;
                Pair<ApiState, String> pair = (Pair<ApiState, String>) object;
                // A null pair is ignored, which leaves the stored details untouched.
                if (pair != null) {
                    String body = pair.getSecond();
                    ApiState state = pair.getFirst();
                    int ordinal = state.ordinal();
                    // Ordinal 1 saves the body, 2 logs it as a failure and 3 only logs the state;
                    // 0 or any higher ordinal does nothing.
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal == 3) {
                                Log.d("LinphoneActivity", "processVolleyNetworkResponse : requestType : My Meeting Room Details | response Status: " + state);
                            }
                        } else {
                            Log.d("LinphoneActivity", "processVolleyFailure : requestType :  My Meeting Room Details | error : " + body);
                        }
                    } else {
                        try {
                            EncryptedSharedPreferences preferences = SharedPreferencesUtility.getEncryptedPreferences(linphoneActivity);
                            Log.d("GsonUtility", "saveMyMeetingRoomDetailsToEncryptedSharedPreferences");
                            SharedPreferences.Editor editor = preferences.edit();
                            // The raw response body is stored unparsed under myMeetingRoomDetails,
                            // and apply writes it asynchronously.
                            editor.putString("myMeetingRoomDetails", body);
                            editor.apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("LinphoneActivity", "Saved Preferences : requestType : My Meeting Room Details");
                    }
                }
                return;
            case 1:
                CallIncomingActivity callIncomingActivity = (CallIncomingActivity) this.target;
                ServerContact serverContact = (ServerContact) object;
                // The local contact lookup runs whether or not a server contact arrived. It uses
                // the SIP number parsed and formatted in the same way as the displayed number.
                Contact findContact = com.lanralin.snapmobileandroid.utilities.ContactUtility.findContact(FormatPhoneNumber.format(Contact.parseSipNumber(callIncomingActivity.number)));

                // Picks the first available name: the server contact's whole name, then the local
                // contact's name, then the callername extra from the launching intent, and finally
                // the formatted number itself.
                String displayName = serverContact != null ? serverContact.getWholeName(callIncomingActivity) :
                        findContact != null ? findContact.getWholeName(callIncomingActivity) :
                                callIncomingActivity.getIntent().getExtras().containsKey("callername") ? callIncomingActivity.getIntent().getExtras().getString("callername") : FormatPhoneNumber.format(callIncomingActivity.number);

                callIncomingActivity.contactNameView.setText(displayName);
                // The number line always shows the formatted number, even when the same value also
                // fills the name.
                callIncomingActivity.contactNumberView.setText(FormatPhoneNumber.format(callIncomingActivity.number));
                return;
            default:
                MeetingRoom meetingRoom = (MeetingRoom) this.target;
                Pair<ApiState, String> pair2 = (Pair<ApiState, String>) object;
                String tag = meetingRoom.tag;
                if (pair2 != null) {
                    String body2 = pair2.getSecond();
                    ApiState state2 = pair2.getFirst();
                    int ordinal2 = state2.ordinal();
                    // Ordinal 0 posts a DetailsUiRunnable with true, and 1 parses the list.
                    // Ordinals 2 and 3 post it with false and stop the refresh spinner, differing
                    // only in what they log.
                    if (ordinal2 != 0) {
                        if (ordinal2 != 1) {
                            if (ordinal2 != 2) {
                                if (ordinal2 == 3) {
                                    Log.d(tag, "processVolleyNetworkResponse: Today's Meeting List : " + new Gson().toJson(body2));
                                    meetingRoom.requireActivity().runOnUiThread(new DetailsUiRunnable(meetingRoom, false, 4));
                                    meetingRoom.binding.swipeRefreshLayout.setRefreshing(false);
                                }
                            } else {
                                meetingRoom.requireActivity().runOnUiThread(new DetailsUiRunnable(meetingRoom, false, 4));
                                meetingRoom.binding.swipeRefreshLayout.setRefreshing(false);
                                Log.d(tag, "processVolleyFailure: Today's Meeting List : " + body2);
                            }
                        } else {
                            // The list is built before parsing so the finally block can hand over
                            // whatever was collected.
                            ArrayList meetings = new ArrayList();
                            meetingRoom.binding.swipeRefreshLayout.setRefreshing(false);
                            try {
                                JSONObject json = new JSONObject(body2);
                                Gson gson = new Gson();
                                Iterator<String> keys = json.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // Each object-valued key becomes one MeetingModel, the domain
                                    // key is kept as a string, and other keys are skipped. For
                                    // example, {"a":{...},"b":{...},"count":2} yields two meetings
                                    // and skips count.
                                    if (json.get(key) instanceof JSONObject) {
                                        meetings.add((MeetingModel) gson.fromJson(json.getJSONObject(key).toString(), MeetingModel.class));
                                    } else if (key.equals("iotum_domain")) {
                                        meetingRoom.iotumDomain = json.getString(key);
                                    }
                                }
                                Log.d(tag, "processSuccessResponse: Meeting List : \n" + gson.toJson(meetings));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // This runs even when the JSON fails to parse, so a malformed body
                                // still updates the list with the meetings read before the error,
                                // possibly none.
                                meetingRoom.updateMeetingList(meetings);
                            }
                            Log.d(tag, "processVolleyResponse: requestTypeMeetingList Called : ");
                        }
                    } else {
                        meetingRoom.requireActivity().runOnUiThread(new DetailsUiRunnable(meetingRoom, true, 4));
                    }
                }
                return;
        }
    }
}
