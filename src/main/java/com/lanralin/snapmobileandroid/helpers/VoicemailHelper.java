/*
 * Fetches, parses and changes the signed-in user's voicemails through the HTTP API, and keeps a
 * shared count of new voicemails for the voicemail tab badge. The fetch, forward and update
 * methods each build a parameter map, send it through VolleyUtility with a numeric request type
 * and register this helper as all three callbacks. The callbacks route on that type: 0 goes to
 * processVoicemails, 1 to parseRefreshedVoicemails, 4 to updateUnreadCount, and 2 and 3 are only
 * logged. Parsed entries become Voicemail objects handed to the voicemail fragment's view model,
 * and the fragment is then told which folder to reload. The static voicemailCount is shared by
 * every path: -1 means unknown, and both the folder parse and the unread-count parse write it.
 */
package com.lanralin.snapmobileandroid.helpers;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.VoicemailFragment;
import com.lanralin.snapmobileandroid.models.Contact;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.models.Voicemail;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.viewModels.VoicemailViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import app.util2.LogHelper;

/**
 * Receives the success, failure and raw-response callbacks for every request it sends; the int
 * requestType passed back is the same one given to postRequestWithCode and is the only thing that
 * tells the callbacks which operation finished.
 */
public class VoicemailHelper implements VolleyUtility.OnVolleySuccess, VolleyUtility.OnVolleyFailure, VolleyUtility.OnVolleyNetworkResponse {

    /**
     * Shared instance created on first use by getInstance; the static fetchNewVoicemails uses it
     * as its callback target.
     */
    public static VoicemailHelper instance;

    /**
     * Gives true only for a positive count, so both the unknown value -1 and 0 give false.
     */
    synchronized public static boolean hasNewVoicemails() {
        return voicemailCount > 0;
    }

    /**
     * Starts at -1 (unknown). It is reset to -1 before a new-folder fetch, set to a key count by
     * updateUnreadCount, incremented per parsed new entry in processVoicemails, and set to 0 on
     * empty or failed parses.
     */
    static public int voicemailCount = -1;

    /**
     * Creates the instance lazily on the first call and returns the same object afterwards.
     */
    public static VoicemailHelper getInstance() {
        if (instance == null) {
            instance = new VoicemailHelper();
        }
        return instance;
    }

    /**
     * Fetches a unread/new voicemail list
     *
     * @param context - the screen context
     */
    public static void fetchNewVoicemails(Context context) {

        // Without a context no request is sent and voicemailCount keeps its current value.
        if (context == null) {
            return;
        }

        final Context deviceContext = context;
        VoicemailHelper voicemailHelper = VoicemailHelper.getInstance();

        final String new_track = "vmail/new";    // used to select particular voicemail folder

        // Integer.MAX_VALUE widened to long, so the limit sent is "2147483647" and the whole new
        // folder is asked for in one page.
        final long voicemailLimit = Integer.MAX_VALUE;

        final HashMap voicemailReadQueryParams = LogHelper.newHashMap(
            "object", "audio",
            "action", "read");

        voicemailReadQueryParams.put("format", "json");
        voicemailReadQueryParams.put("domain", User.getDomain());
        voicemailReadQueryParams.put("user", User.getExtension());
        voicemailReadQueryParams.put("type", new_track);
        voicemailReadQueryParams.put("start", "0");
        voicemailReadQueryParams.put("limit", Long.toString(voicemailLimit));

        // Holds only the track; request type 4 reads index 0 of this list back when the response
        // arrives.
        final ArrayList<String> optionalArgs = new ArrayList<String>();
        optionalArgs.add(new_track);

        // Set before the request is queued, so hasNewVoicemails reports false until
        // updateUnreadCount replaces the value.
        voicemailCount = -1;    // "uninitialized/unknown" value

        // The request is sent from the executor thread rather than the caller's; the parameter map
        // and list are final so the Runnable can capture them.
        LinphoneActivity.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String hostname = User.user.getApiHostName();

                // Request type 4 routes the response to updateUnreadCount, which sets
                // voicemailCount and the tab badge instead of filling the list.
                VolleyUtility.postRequestWithCode
                    (deviceContext, hostname, voicemailReadQueryParams,
                        voicemailHelper, voicemailHelper, voicemailHelper,
                        4, optionalArgs);
            }
        });
    }

    /**
     * Fetches voicemail list
     *
     * @param context    - the screen context
     * @param track      - the track for the voicemails to pull
     * @param recency    - whether the voicemails are fetched from the newest
     * @param limitCount - the start offset used when recency is "true"
     */
    public void fetchVoicemails(Context context, final String track, final String recency, final int limitCount) {
        // A null context sends nothing, and voicemailCount is left as it was even for the new
        // track.
        if (context == null) {
            return;
        }
        final Context deviceContext = context;
        // recency must be non-null; only the exact string "true" turns on paging, any other value
        // starts at 0.
        boolean recent = recency.equals("true");
        final HashMap voicemailReadQueryParams = LogHelper.newHashMap(
                "object", "audio",
                "action", "read");
        voicemailReadQueryParams.put("format", "json");
        voicemailReadQueryParams.put("domain", User.getDomain());
        voicemailReadQueryParams.put("user", User.getExtension());
        voicemailReadQueryParams.put("type", track);
        String start = "0";
        // With recency "true" and limitCount 50 the request sends start "50" and limit "50", so it
        // asks for the entries after the first 50; otherwise it always asks from 0.
        if (recent) {
            start = Integer.toString(limitCount);
            voicemailReadQueryParams.put("start", Integer.toString(limitCount));
        } else {
            voicemailReadQueryParams.put("start", "0");
        }

        // Limit to your max
        String limit = Integer.toString(50);
        // Each page is capped at 50 entries regardless of limitCount.
        voicemailReadQueryParams.put("limit", limit);

        // Order matters: index 0 is the track and index 1 the recency string, both read back by
        // processVolleyResponse for request type 0; index 2 records the start offset sent.
        final ArrayList<String> optionalArgs = new ArrayList<String>();
        optionalArgs.add(track);
        optionalArgs.add(recency);
        optionalArgs.add(start);

        // Only a fetch of new voicemails recounts them; the saved and trash folders keep the count.
        if ("vmail/new".equals(track)) {
            voicemailCount = -1;    // "uninitialized/unknown" value
        }

        // As in fetchNewVoicemails, the request leaves the caller's thread and is sent from the
        // shared executor.
        LinphoneActivity.executorService.submit(new Runnable() {
            @Override
            public void run() {
                Log.log("VoicemailHelper - fetch", voicemailReadQueryParams.toString() + " - optional " + optionalArgs.toString());

                String hostname = User.user.getApiHostName();

                // Request type 0 routes the response to processVoicemails with the track taken
                // from optionalArgs.
                VolleyUtility.postRequestWithCode
                        (deviceContext, hostname, voicemailReadQueryParams,
                                VoicemailHelper.this, VoicemailHelper.this, VoicemailHelper.this,
                                0, optionalArgs);
            }
        });
    }

    /**
     * Handles request type 1 responses: like processVoicemails but without the contact-name lookup
     * or counting, and it reloads only the folder matching the track.
     */
    public synchronized void parseRefreshedVoicemails(String voicemails, String track) {
        // parse and place each voicemail object in its place

        // make sure the bundle and voicemails are valid
        if (voicemails != null && !voicemails.isEmpty()) {
            // With no fragment there is no view model to fill, so the response is dropped.
            if (VoicemailFragment.getInstance() == null) {
                return;
            }
            try {
                JSONObject voicemailParentObj = new JSONObject(voicemails);
                // The response is a JSON object whose keys each map to one voicemail entry; each
                // key is passed to the Voicemail constructor.
                Iterator<String> iter = voicemailParentObj.keys();

                List<Voicemail> theVoicemail = new ArrayList<>();

                while (iter.hasNext()) {
                    // Errors are caught per entry, so one malformed entry is skipped and the rest
                    // are still added.
                    try {
                        String key = iter.next();
                        JSONObject value = voicemailParentObj.getJSONObject(key);

                        String name = "";
                        String phoneNum = "";
                        String time = "";
                        String caller_name = "";
                        if (value.has("FromName")) {
                            caller_name = value.getString("FromName");
                        }
                        if (value.has("FromUser")) {
                            phoneNum = value.getString("FromUser");
                        }
                        if (value.has("RecordTime")) {
                            time = value.getString("RecordTime");
                        }
                        if (value.has("transcription")) {
                            name = value.getString("transcription");
                        }

                        // A missing or whitespace-only transcription is replaced with the
                        // localized unavailable text, or the literal English text when no fragment
                        // exists.
                        if (name.trim().equals("")) {
                            if (VoicemailFragment.getInstance() != null) {
                                name = VoicemailFragment.getInstance().getString(R.string.transcript_unavailable);
                            } else {
                                name = "Transcript unavailable";
                            }
                        }


                        // Format time appropriately
                        time = normalizeTime(time);

                        // length and remotepath are read with getString, so an entry lacking
                        // either throws and is skipped by the per-entry catch.
                        String duration = value.getString("length");
                        String filePath = value.getString("remotepath");
                        // Only the presence of the VmailForwarded key matters; its value is not
                        // read.
                        boolean voicemailForwarded = value.has("VmailForwarded");
                        theVoicemail.add(new Voicemail(caller_name, time, duration, filePath, phoneNum, name, key, voicemailForwarded, track));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The whole batch is added in one call, and only when both the fragment and its
                // view model exist.
                if (VoicemailFragment.getInstance() != null) {
                    VoicemailViewModel viewModel = VoicemailFragment.getInstance().getViewModel();
                    if (viewModel != null) {
                        viewModel.addVoicemail(theVoicemail);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Read back from database
            switch (track) {
                // Folder numbers passed to loadVoicemails are 0 for new, 1 for saved and 2 for
                // trash; any other track reloads nothing.
                case ("vmail/new"):
                    VoicemailFragment.getInstance().loadVoicemails(0);
                    break;
                case ("vmail/save"):
                    VoicemailFragment.getInstance().loadVoicemails(1);
                    break;
                case ("trash"):
                    VoicemailFragment.getInstance().loadVoicemails(2);
                    break;
                default:
                    break;
            }
        } else {
            // Nothing to parse; any track other than new or saved is shown as trash
            VoicemailFragment.getInstance().loadVoicemails(!track.contentEquals("vmail/new") ? track.contentEquals("vmail/save") ? 1 : 2 : 0);
        }
    }

    /**
     * Parses the response of a folder fetch (request type 0) into Voicemail objects, adds them to
     * the view model, and counts the new ones in voicemailCount.
     */
    public synchronized void processVoicemails(String incomingVoicemails, String track) {

        // Stays 0 for any track not matched below, so the error path treats an unknown track like
        // the new folder.
        int trackValue = 0;
        Fragment fragment = VoicemailFragment.getInstance();

        Log.log("VoicemailHelper", "processVoicemails: type: " + track);

        // Without the fragment nothing is parsed and voicemailCount is not touched.
        if (fragment == null) {
            return;
        }

        // Same track-to-folder numbering as loadVoicemails uses: new 0, saved 1, trash 2.
        switch (track) {

            case ("vmail/new"):
                trackValue = 0;
                break;
            case ("vmail/save"):
                trackValue = 1;
                break;
            case ("trash"):
                trackValue = 2;
                break;
            default:
                break;
        }

        Log.log("VoicemailHelper", "processVoicemails: Getting voicemails for type: " + trackValue);

        if(incomingVoicemails != null){
            Log.log("VoicemailHelper", "processVoicemails: response is not null " + incomingVoicemails);
        } else{
            Log.log("VoicemailHelper", "processVoicemails: response is null ");
        }

        try {
            // The API answers an empty folder with "[]", which the JSONObject constructor would
            // reject; starting from an empty object makes that case a loop with no entries.
            JSONObject voicemailParentObj = new JSONObject();
            if (!Objects.equals(incomingVoicemails, "[]")) {
                // the object is null / has no voicemails if it was returned as "[]"
                voicemailParentObj = new JSONObject(incomingVoicemails);
            }

            // Each key is one voicemail entry; an empty object gives no iterations and an empty
            // list.
            Iterator<String> iter = voicemailParentObj.keys();

            List<Voicemail> theVoicemail = new ArrayList<>();
            // fetchVoicemails leaves -1 ("unknown"); counting starts from 0
            if (voicemailCount == -1) {
                // Any other value is kept, so entries parsed here add to a count already set by
                // updateUnreadCount or an earlier parse.
                voicemailCount = 0;
            }

            while (iter.hasNext()) {
                try {
                    String key = iter.next();
                    JSONObject value = voicemailParentObj.getJSONObject(key);

                    String callerName = "";
                    String phoneNum = "";
                    String timeVmReceived = "";
                    String transcription = "";
                    if (value.has("FromName")) {
                        callerName = value.getString("FromName");
                    }
                    if (value.has("FromUser")) {
                        phoneNum = value.getString("FromUser");
                    }
                    if (value.has("RecordTime")) {
                        timeVmReceived = value.getString("RecordTime");
                    }
                    if (value.has("transcription")) {
                        transcription = value.getString("transcription");
                    }

                    // Find contact from contact list and use its name
                    Contact contact = ContactUtility.findContact(FormatPhoneNumber.formatNumber(phoneNum));
                    // A matching contact's full name replaces the server's FromName; the number is
                    // formatted with FormatPhoneNumber.formatNumber before the lookup.
                    if (contact != null) {
                        callerName = contact.getWholeName(fragment.getContext());
                    }

                    // The inner try keeps the literal English default if reading the string
                    // resource throws.
                    if (transcription.trim().equals("")) {
                        // Default to "Transcript unavailable" if no transcription from voicemails API, trimmed w/ spaces
                        transcription = "Transcript unavailable";
                        try {
                            if (VoicemailFragment.getInstance() != null) {
                                transcription = VoicemailFragment.getInstance().getString(R.string.transcript_unavailable);
                            } else {
                                transcription = "Transcript unavailable";
                            }
                        } catch (Exception ignored) {
                            // keep the default text
                        }
                    }
                    // normalizeTime throws on strings under six characters, including an empty or
                    // missing RecordTime; the per-entry catch then skips that voicemail.
                    timeVmReceived = normalizeTime(timeVmReceived);
                    // A missing length or remotepath throws here, and the entry is dropped without
                    // being counted.
                    String vmLength = value.getString("length");
                    String remotePath = value.getString("remotepath");
                    boolean voicemailForwarded = value.has("VmailForwarded");

                    theVoicemail.add
                            (new Voicemail
                                    (callerName, timeVmReceived, vmLength,
                                            remotePath, phoneNum, transcription, key,
                                            voicemailForwarded, track));
                    // Only entries from the new folder count toward voicemailCount, and only after
                    // they were added to the list.
                    if ("vmail/new".equals(track)) {
                        voicemailCount++;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The parsed batch goes to the view model before the reloads below so they can read
            // the new entries.
            if (VoicemailFragment.getInstance() != null) {
                VoicemailViewModel viewModel = VoicemailFragment.getInstance().getViewModel();
                if (viewModel != null) {
                    viewModel.addVoicemail(theVoicemail);
                }
            }

            // All three folders are reloaded whatever track was fetched.
            VoicemailFragment.getInstance().loadVoicemails(0);
            VoicemailFragment.getInstance().loadVoicemails(1);
            VoicemailFragment.getInstance().loadVoicemails(2);

        } catch (Exception e) {
            // Reached when the whole response cannot be parsed as a JSON object (entry errors are
            // caught inside the loop); the screen is switched to empty for the requested folder.
            e.printStackTrace();

            Log.i("VoicemailHelper", "The object is null, do whatever to display 'no voicemails'");

            // If we find no voicemails, empty the screen
            switch (trackValue) {
                // Every branch sets voicemailCount to 0, including the saved and trash folders,
                // and marks only the matching folder empty.
                case (0):
                    voicemailCount = 0;
                    VoicemailFragment.newVoicemailsEmpty = true;
                    VoicemailFragment.getInstance().loadVoicemails(trackValue);
                    break;
                case (1):
                    voicemailCount = 0;
                    VoicemailFragment.savedVoicemailsEmpty = true;
                    VoicemailFragment.getInstance().loadVoicemails(trackValue);
                    break;
                case (2):
                    voicemailCount = 0;
                    VoicemailFragment.trashVoicemailsEmpty = true;
                    VoicemailFragment.getInstance().loadVoicemails(trackValue);
                    break;
                // Unknown tracks kept trackValue 0 from above, so this branch marks the new folder
                // empty and reloads folder 0.
                default:
                    voicemailCount = 0;
                    // Default: New Voicemail Fetched
                    VoicemailFragment.newVoicemailsEmpty = true;
                    VoicemailFragment.getInstance().loadVoicemails(trackValue);
                    break;
            }
        }
    }

    /**
     * Normalize vm time parameter (ensure there are always two colons)
     */
    public static String normalizeTime(String time){
        // Leading and trailing spaces are removed first so the colon checks look at the real end
        // of the time.
        String t = time.trim();

        // The colons are checked at fixed distances from the end; t must have at least six
        // characters or charAt throws.
        boolean secondsColon = (t.charAt(t.length() - 3) == ':');
        boolean minutesColon = (t.charAt(t.length() - 6) == ':');

        // For "Mon 10:30" (length 9) index 6 is ':' but index 3 is ' ', so ":00" is appended to
        // give "Mon 10:30:00"; "Mon 10:30:15" has colons at both places and is returned unchanged.
        if (!(secondsColon && minutesColon)) {
            t += ":00";
        }

        return t;
    }

    /**
     * Forward function
     *
     * @param context       - the screen context
     * @param voicemailData - the voicemail data to forward
     * @param folder        - the destination to forward the voicemail to
     * @param track         - whether the voicemail is from SAVED/NEW/TRASH
     */

    public void forwardVoicemail(Context context, Voicemail voicemailData, String folder, String track) {

        // Unlike the delete path this request asks for JSON format and sets a forward target
        // rather than a move or delete action.
        final HashMap voicemailUpdatePostParams = LogHelper.newHashMap(
                "object", "audio",
                "action", "update");
        voicemailUpdatePostParams.put("format", "json");
        voicemailUpdatePostParams.put("owner_domain", User.getDomain());
        voicemailUpdatePostParams.put("owner", User.getExtension());
        voicemailUpdatePostParams.put("index", voicemailData.index);

        // Both the short name "new" and the full track name select the new folder; every other
        // track, trash included, is sent as vmail/save.
        if (track.equals("new") || track.equals("vmail/new")) {
            voicemailUpdatePostParams.put("type", "vmail/new");
        } else {
            // Default: saved voicemails
            voicemailUpdatePostParams.put("type", "vmail/save");
        }

        // The destination passed by the caller goes unchanged in the forward parameter.
        voicemailUpdatePostParams.put("forward", folder);

        Log.log("VoicemailHelper - forward", voicemailUpdatePostParams.toString());

        // Sent directly on the caller's thread, not through the executor, and with no null-context
        // check; request type 2 success is only logged.
        VolleyUtility.postRequestWithCode(context, User.user.getApiHostName(), voicemailUpdatePostParams, VoicemailHelper.this, VoicemailHelper.this, VoicemailHelper.this, 2, new ArrayList<String>());
    }

    /**
     * Delete function
     *
     * @param context       - the screen context
     * @param voicemailData - the voicemail data to be placed to another folder or delete
     * @param folder        - the API action to perform on the voicemail
     * @param track         - whether the voicemail is from TRASH/NEW/SAVED
     */

    public void updateDeleteVoicemail(Context context, Voicemail voicemailData, String folder, String track) {
        // A null context sends nothing.
        if (context == null) {
            return;
        }
        // The caller's folder value becomes the API action itself, so it picks between moving and
        // deleting; the track is sent unchanged as the type.
        final HashMap voicemailUpdatePostParams = LogHelper.newHashMap(
                "object", "audio",
                "action", folder);
        // No format parameter is added here, unlike the fetch and forward requests.
        voicemailUpdatePostParams.put("type", track);
        voicemailUpdatePostParams.put("owner_domain", User.getDomain());
        voicemailUpdatePostParams.put("owner", User.getExtension());

        // Indicate which item to delete/move with the "index" parameter
        voicemailUpdatePostParams.put("index", voicemailData.index);

        Log.log("VoicemailHelper - updateDelete", voicemailUpdatePostParams.toString());

        // Request type 3 success is only logged; the list is not reloaded from this helper.
        VolleyUtility.postRequestWithCode
                (context, User.user.getApiHostName(), voicemailUpdatePostParams,
                        VoicemailHelper.this, VoicemailHelper.this, VoicemailHelper.this,
                        3, new ArrayList<String>());
    }

    /**
     * The unchecked casts below rely on every request type that reads obj having been sent with an
     * ArrayList<String> of optional arguments.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void processVolleyResponse(String response, int requestType, Object obj) {
        switch (requestType) {
            case 0:
                if (response != null) {
                    Log.log("VoicemailHelper", "Volley Response Get Voicemail is not null, calling processVoicemails");
                    try {
                        // For type 0 the list comes from fetchVoicemails; a missing index 1 or a
                        // wrong type throws and is caught below, so the response is dropped.
                        ArrayList<String> optional = (ArrayList<String>) obj;

                        boolean isRecency = optional.get(1).equals("true");
                        String track = optional.get(0);
                        // A null response never reaches processVoicemails, so voicemailCount stays
                        // at -1 in that case.
                        processVoicemails(response, track);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.log("VoicemailHelper", "Volley Response Voicemails is empty");
                }
                break;

            case 4:
                if (response != null) {
                    Log.log("VoicemailHelper", "Volley Response Get Voicemail is not null, calling processVoicemails");
                    try {
                        ArrayList<String> optional = (ArrayList<String>) obj;
                        String track = optional.get(0);
                        // updateUnreadCount rethrows JSON errors as RuntimeException; the catch
                        // here stops that from escaping the callback.
                        updateUnreadCount(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.log("VoicemailHelper", "Volley Response Voicemails is empty");
                }
                break;
            // Types 2 and 3 only log that a body came back; they change no local state.
            case 3:
                if (response != null) {
                    Log.print("Volley Response Update/Delete Voicemail is not null");
                }
                break;
            case 2:
                if (response != null) {
                    Log.print("Volley Response Forward Voicemail is not null");
                }
                break;
            case 1:
                if (response != null) {
                    Log.print("Volley Response Refresh Voicemail is not null");
                    try {
                        ArrayList<String> optional = (ArrayList<String>) obj;
                        String track = optional.get(0);

                        // Type 1 responses go to the refresh parser, which reloads only the folder
                        // matching the track.
                        this.parseRefreshedVoicemails(response, track);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The badge shows the number of keys in the response, e.g. three voicemail entries give 3;
     * "[]" (no new voicemails) removes it.
     */
    public static void updateUnreadCount(String response) {
        // "[]" is the API's empty answer and would not parse as an object, so it is handled
        // separately as zero unread.
        if(!Objects.equals(response, "[]")) {
            try {
                JSONObject voicemailObject = new JSONObject(response);
                AtomicInteger unreadVoicemails = new AtomicInteger();
                // Keys are counted one by one; an AtomicInteger is used because a lambda cannot
                // change a local int.
                voicemailObject.keys().forEachRemaining(s -> {
                    unreadVoicemails.getAndIncrement();
                });
                voicemailCount = unreadVoicemails.get();
                TabFragment.updateTabBadge(0, unreadVoicemails.get(), LinphoneActivity.instance);
            } catch (JSONException e) {
                // Malformed JSON is rethrown unchecked, leaving voicemailCount and the badge
                // unchanged.
                throw new RuntimeException(e);
            }
        } else {
            voicemailCount = 0;
            TabFragment.updateTabBadge(0, 0, LinphoneActivity.instance);
        }
    }

    @Override
    public void processVolleyFailure(VolleyError volleyError, int requestType, Object obj) {
        // Only folder reads (types 0 and 1) change the screen; forward and update failures are
        // only logged.
        VoicemailFragment f = VoicemailFragment.getInstance();
        // A failed folder read switches the voicemail screen to its empty-data display before the
        // error is logged.
        if (f != null && requestType <= 1) f.loadVoicemails(VoicemailFragment.NULL_DATA);    // Null data display

        // Each case logs the response headers when present, otherwise only the message; nothing is
        // logged when there is no network response.
        switch (requestType) {
            case 0:
                // A null error or a failure with no network response passes through without
                // logging.
                if (volleyError != null) {
                    NetworkResponse error = volleyError.networkResponse;
                    if (error != null) {
                        Map data = error.headers;
                        if (data != null) {
                            LogHelper.logVolleyError(volleyError, new StringBuilder(), " ", data, "Volley Error Voicemails"); // Print the entire data Map
                        } else {
                            // If extra data is not present, print just the error message
                            if (volleyError.getMessage() != null) {
                                Log.d("Volley error voicemails", volleyError.getMessage());
                            }
                        }
                        Log.d("VoicemailHelper", "Volley error voicemails" + volleyError.getMessage());
                    }
                }
                break;

            case 1:
                if (volleyError != null) {
                    NetworkResponse error = volleyError.networkResponse;
                    if (error != null) {
                        Map data = error.headers;
                        if (data != null) {
                            LogHelper.logVolleyError(volleyError, new StringBuilder(), " ", data, "Volley Error Refresh Voicemail");
                        } else {
                            // If extra data is not present, print just the error message
                            if (volleyError.getMessage() != null) {
                                Log.d("Volley error refresh voicemail", volleyError.getMessage());
                            }
                        }
                        Log.d("VoicemailHelper", "Volley error refresh voicemail" + volleyError.getMessage());
                    }
                }
                break;

            // Forward and update failures skip the final message log that types 0 and 1 write.
            case 2:
                if (volleyError != null) {
                    NetworkResponse error = volleyError.networkResponse;
                    if (error != null) {
                        Map data = error.headers;
                        if (data != null) {
                            LogHelper.logVolleyError(volleyError, new StringBuilder(), " ", data, "Volley Error Forward Voicemail");
                        } else {
                            // If extra data is not present, print just the error message
                            if (volleyError.getMessage() != null) {
                                Log.d("Volley error forward voicemail", volleyError.getMessage());
                            }
                        }
                    }
                }
                break;

            case 3:
                if (volleyError != null) {
                    NetworkResponse error = volleyError.networkResponse;
                    if (error != null) {
                        Map data = error.headers;
                        if (data != null) {
                            LogHelper.logVolleyError(volleyError, new StringBuilder(), " ", data, "Volley Error Update/Delete Voicemail");
                        } else {
                            // If extra data is not present, print just the error message
                            if (volleyError.getMessage() != null) {
                                Log.d("Volley error update/delete voicemail", volleyError.getMessage());
                            }
                        }
                    }
                }
                break;

            // Type 4 failures (the unread count) land here, so nothing is logged and
            // voicemailCount stays -1.
            default:
                break;
        }
    }

    @Override
    public void processVolleyNetworkResponse(NetworkResponse networkResponse, int requestType, Object obj) {
        // The status code is concatenated with the header map's string form, so the log line reads
        // like "200{...}".
        Log.log("Volley response code", networkResponse.statusCode + networkResponse.headers.toString());
    }
}
