/*
 * Fetches the user's call detail records from the API with Volley, paging backwards through 60-day
 * windows, turns each JSON row into a CallHistory value, and binds those values to list and detail
 * views. getCallHistoryTask builds a request from static paging state (startDate, endDate,
 * runningCount) and sends it. processVolleyResponse passes the body to processCallHistory, which
 * parses the rows and queues a non-empty list for the repository on a background executor. It then
 * slides the window when a batch is short and may call getCallHistoryTask again. Static helpers
 * fill views for one record, and resetCallHistories clears the list and reverts the paging state
 * so the next fetch starts from now.
 */
package com.lanralin.snapmobileandroid.models;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.navigation.NavController;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.android.material.transition.MaterialSharedAxis;
import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.CallHistoryFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DispatchRunnable;
import com.lanralin.snapmobileandroid.repositories.CallHistoryRepository;
import com.lanralin.snapmobileandroid.utilities.FormatPhoneNumber;
import com.lanralin.snapmobileandroid.utilities.GsonUtility;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;
import com.lanralin.snapmobileandroid.utilities.helpers.TimestampHelper;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;
import com.lanralin.snapmobileandroid.viewModels.CallHistoryViewModel;

import app.util2.LogHelper;
import app.util.MiscUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

/**
 * Serves as both one call record and the Volley callback target for a fetch. Serializable so
 * setInfoButton can put a record into a navigation Bundle.
 */
public class CallHistory implements VolleyUtility.OnVolleySuccess,
        VolleyUtility.OnVolleyFailure,
        VolleyUtility.OnVolleyNetworkResponse,
        Serializable {


    /**
     * Type codes used in the type field and by setCallType and getReadableType. processCallHistory
     * swaps the server's raw codes 0 and 1 before storing them.
     */
    public static final int INCRECIEVED = 0;
    public static final int OUTRECIEVED = 1;
    public static final int INCMISSED = 2;
    public static final int OUTMISSED = 3;

    private static final String TAG = "CallHistory";
    /**
     * totalCount adds up every batch size since the last reset, and eachBatchCount holds the size
     * of the latest batch only.
     */
    public static int totalCount = 0;
    public static int eachBatchCount = 0;
    /**
     * Offset inside the current date window, sent as the "start" parameter. It grows by each
     * paging batch and drops to 0 when the window slides back.
     */
    public static int runningCount = 0;
    /**
     * Counts automatic re-fetches made by processCallHistory after an empty result. It is reset to
     * 0 on failure, on a finished load and in resetCallHistories.
     */
    private static int timesRun = 0;


    public Contact contact;
    /**
     * Lazily created shared object returned by getInstance.
     */
    private static CallHistory instance;
    private String byAction;
    private String byDomain;
    private String bySub;
    private String origDomain;
    public String number;
    public String name;
    private String queueName;
    private String time;
    private int duration;
    private int type;
    public String domain;
    /**
     * True for refresh mode ("1" passed to getCallHistoryTask), where the query covers the last 60
     * days up to now in ascending order and leaves the paging window alone.
     */
    private boolean isRefreshed;
    /**
     * End of the refresh-mode query range, set by getCallHistoryTask and read back by
     * getVolleyHeadersDataRequest.
     */
    private Date currentDate;
    /**
     * 60 days × 86,400,000 ms per day = 5,184,000,000 ms.
     */
    private static final long DATE_INCREMENT = 5184000000L; // 2 months
    private static final int MIN_CALL_HISTORY_ITEMS = 15;
    /**
     * Shared paging window, initially [now − 60 days, now]. processCallHistory mutates these Date
     * objects in place with setTime, and revertDates replaces them.
     */
    private static Date endDate = new Date(System.currentTimeMillis());
    private static Date startDate = new Date(endDate.getTime() - DATE_INCREMENT);
    /**
     * Page size sent as "limit". A paging batch with fewer rows than this means the current window
     * is exhausted.
     */
    private static final int CDR_LIMIT = 20; // default

    private static Future<?> future;

    public CallHistory() {}

    /**
     * Creates the shared object on first call and returns the same one afterwards.
     */
    public static CallHistory getInstance() {
        return instance != null ? instance : (instance = new CallHistory());
    }

    /**
     * Two records are equal when time, duration, name, number and type all match.
     * processCallHistory uses this through List.contains to drop repeated rows within one batch.
     */
    public boolean equals(Object object) {
        if (!(object instanceof CallHistory)) return false;

        if (Objects.equals(getTime(), ((CallHistory) object).getTime()) &&
                Integer.valueOf(getDuration()).equals(((CallHistory) object).getDuration()) &&
                Objects.equals(getName(), ((CallHistory) object).getName()) &&
                Objects.equals(getNumber(), ((CallHistory) object).getNumber()) &&
                Integer.valueOf(getType()).equals(((CallHistory) object).getType())) {
            return true;
        } else return false;
    }

    /**
     * Sends one CDR read request with this object as the success, failure and network-response
     * listener. It returns without sending when the list fragment or its context is gone.
     * stringRefreshed must be non-null, and only "1" selects refresh mode.
     */
    public void getCallHistoryTask(String stringRefreshed){
        CallHistoryFragment instance = (CallHistoryFragment) CallHistoryFragment.instance;
        if (instance == null || instance.getContext() == null) return;
        this.isRefreshed = stringRefreshed.contentEquals("1");

        // Request dates are sent as UTC strings in this pattern, whichever zone the device uses.
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        final Date currentDate = new Date(System.currentTimeMillis());
        final Date refreshStartDate = new Date(currentDate.getTime() - DATE_INCREMENT);

        // Stored on the object because getVolleyHeadersDataRequest reads this.currentDate as the
        // refresh end date instead of taking it as a parameter.
        this.currentDate = currentDate;

        HashMap<String, String> data = getVolleyHeadersDataRequest(format, refreshStartDate);

        VolleyUtility.sendRequest(instance.getContext(),
                User.user.getApiHostName(),
                data, this, this, this);
    }


    /**
     * Keeps the user part between "sip:" and "@". Percent-encoded parts are URL-decoded, and all
     * others are stripped to digits, so "sip:+1-555-0100@host" becomes "15550100". Input without
     * "sip:" makes the split index fail, and the exception returns it unchanged, so "5001" stays
     * "5001". A null input also comes back as null.
     */
    private static String formatNumber(String number){
        String formattedNumber = number;
        try {
            String userPart = number.split("@")[0].split("sip:")[1];
            if (userPart.contains("%")) {
                formattedNumber =
                        URLDecoder.decode(userPart,
                                StandardCharsets.UTF_8.name());
            } else
                formattedNumber = userPart
                        .replaceAll("\\D", "");

        } catch (Exception e){
        }
        return formattedNumber;
    }

    /**
     * A null body is ignored here, so the fragment's onLoadFinished is not called on this path.
     */
    @Override
    public void processVolleyResponse(String response, int responseWhat, Object tag) {
        if (response != null){
            Log.info(TAG, "Volley Response CallHistory is not null, calling processCallHistory");
            processCallHistory(response,
                    CallHistoryFragment.instance,
                    this.isRefreshed);
        }
    }

    /**
     * Builds one record from a parsed row. The contact field stays null, and findContactName's
     * result is stored as name instead.
     */
    public CallHistory(
            final int duration,
            final String time,
            final int type,
            final String number,
            final String contactName,
            final boolean isRefreshed,
            final String byAction,
            final String byDomain,
            final String bySub,
            final String queueName,
            final String domain,
            final String origDomain) {
        this.duration = duration;
        this.time = time;
        this.type = type;
        this.number = number;
        this.name = contactName;
        this.isRefreshed = isRefreshed;
        this.byAction = byAction;
        this.byDomain = byDomain;
        this.bySub = bySub;
        this.queueName = queueName;
        this.domain = domain;
        this.origDomain = origDomain;
    }

    /**
     * Ends the loading state first, whatever the error, and resets timesRun so a later load may
     * again make one automatic re-fetch. Logging happens only when the error carries a network
     * response.
     */
    @Override
    public void processVolleyFailure(VolleyError error, int responseWhatSent, Object tag) {
        CallHistoryFragment fragment = CallHistoryFragment.instance;
        if (fragment != null) {
            fragment.onLoadFinished();
        }
        timesRun = 0;
        if (error == null) return;
        if (error.networkResponse == null) return;
        if (error.networkResponse.headers != null){
            LogHelper.logError(error, new StringBuilder(), " ", error.networkResponse.headers, "Volley Error CallHistory");
        } else if (error.getMessage() != null) {
            Log.d("Volley error callhistory", error.getMessage());
        }
    }

    /**
     * Logs status code and headers for every response that reaches this callback.
     */
    @Override
    public void processVolleyNetworkResponse(NetworkResponse networkResponse, int responseWhat, Object tag) {
        if (networkResponse != null){
            Log.info("Volley response code", networkResponse.statusCode + networkResponse.headers.toString());
        }
    }

    /**
     * Chooses an icon and tint per call type; both missed types use red. Type values outside the
     * four codes leave the view unchanged, as does a view without a context.
     */
    public static void setCallType(final ImageView callType, int typeValue){
        if (callType.getContext() != null) {

            final Context context = callType.getContext();

            switch (typeValue) {
                case INCRECIEVED:

                    callType.setImageResource(2131231091);
                    callType.setColorFilter(
                            ContextCompat.getColor(context, R.color.incoming_call_chat_color),
                            android.graphics.PorterDuff.Mode.SRC_ATOP
                    );

                    break;
                case OUTRECIEVED:

                    callType.setImageResource(2131231088);
                    callType.setColorFilter(
                            ContextCompat.getColor(context, R.color.green),
                            android.graphics.PorterDuff.Mode.SRC_ATOP
                    );

                    break;
                case INCMISSED:

                    callType.setImageResource(2131231089);
                    callType.setColorFilter(
                            ContextCompat.getColor(context, R.color.red),
                            android.graphics.PorterDuff.Mode.SRC_ATOP
                    );

                    break;
                case OUTMISSED:

                    callType.setImageResource(2131231090);
                    callType.setColorFilter(
                            ContextCompat.getColor(context, R.color.red),
                            android.graphics.PorterDuff.Mode.SRC_ATOP
                    );

                    break;
            }

        }
    }

    /**
     * A queue call with a queue name shows the headset icon, "via" and the queue name. Because &&
     * binds tighter than ||, the formatted number is shown when the contact has a non-empty whole
     * name or when the view has no context. Every other case shows the "unknown" string.
     */
    public static void setNumber(final TextView number, CallHistory call) {
        if (call == null) return;

        final String queueName = call.getQueueName();
        if (call.isQueueCall() && queueName != null){
            number.setText(getQueueNameSpannedString(
                    queueName,
                    number.getContext()
            ));
        } else if (call.contact != null && call.contact.getWholeName(number.getContext()) != null && !call.contact.getWholeName(number.getContext()).equals("")
                        || number.getContext() == null) {
            number.setText(FormatPhoneNumber.format(call.number));
        } else {
            number.setText(number.getContext().getString(R.string.unknown));
        }
    }

    /**
     * The text starts with two spaces. The span over index 0 to 1 draws the icon in place of the
     * first space, and the second space separates the icon from the label.
     */
    private static Spanned getQueueNameSpannedString(
            final String queueName,
            final Context context
    ) {
        final ImageSpan queueIcon = new ImageSpan(context, R.drawable.ic_headset_mic_call_history);

        final SpannableString ss1 = new SpannableString("  " + context.getString(R.string.via) + " " + queueName);
        ss1.setSpan(queueIcon, 0, 1, 0);

        return ss1;
    }

    /**
     * Builds the form fields for the cdr2 read. For example, after one full paging batch of 20,
     * runningCount is 20, so "start"=20 asks for the next page of the same window. At offset 0,
     * "start" is omitted.
     */
    private HashMap<String, String> getVolleyHeadersDataRequest(
            final DateFormat format,
            final Date refreshStartDate) {
        HashMap<String, String> data = LogHelper.createParamMap(
                "object", "cdr2",
                "format", "json");
        data.put("action", "read");
        data.put("uid", User.getUid());
        data.put("limit", Integer.toString(CDR_LIMIT));
        if (runningCount > 0) {
            data.put("start", Integer.toString(runningCount));
        }
        // Refresh mode always queries the fixed last-60-days range. Paging mode uses the shared
        // window that processCallHistory moves backwards.
        data.put("start_date", format.format(this.isRefreshed ? refreshStartDate : startDate));
        data.put("end_date", format.format(this.isRefreshed ? this.currentDate : endDate));
        data.put("raw", "yes");
        // Only refresh requests ask for ascending order; paging requests leave ordering to the
        // server default.
        if (this.isRefreshed) data.put("is_asc", "true");

        android.util.Log.d(TAG, "getVolleyHeadersDataRequest: getCallHistoryTask : \n" +
                "Params : " + new Gson().toJson(data));
        return data;
    }

    /**
     * Looks for orig_to_user inside a nested CdrR object when one exists, otherwise on the row
     * itself. Any JSON error yields false.
     */
    private boolean hasOrigToUserValue(JSONObject jsonObject) {
        boolean toReturn = false;
        try {
            if (containsCdrrValue(jsonObject)) {
                toReturn = jsonObject.getJSONObject("CdrR")
                        .has("orig_to_user");
            } else {
                toReturn = jsonObject.has("orig_to_user");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }
    
    /**
     * Reports whether the row has a CdrR member, with false on any exception.
     */
    private boolean containsCdrrValue(JSONObject jsonObject) {
        boolean toReturn = false;
        try {
            toReturn = jsonObject.has("CdrR");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }
    
    /**
     * Parses one response array into records, then decides whether to fetch again. Rows without
     * orig_to_user take their type, start time and number directly from the row. Rows with it
     * derive these from orig_sub, term_to_uri and time_answer, and rows whose orig_to_user is
     * "MoveMyCall" are skipped. index is declared outside the try so the re-fetch check below can
     * see how far parsing got.
     */
    private void processCallHistory(String response, CallHistoryFragment instance, boolean isRefreshed) {
        int index = 0;
        try {
            JSONArray jsonCallHistory = new JSONArray(response);
            Calendar currentEndDate = Calendar.getInstance();
            currentEndDate.setTime(endDate);
            Log.info("processCallHistory", "size of elements: " + jsonCallHistory.length() + ", all elements: " + jsonCallHistory);
            ArrayList<CallHistory> callHistoryList = new ArrayList<>();
            // Only paging batches advance the offset, since refresh requests never send "start".
            if (!isRefreshed) runningCount += jsonCallHistory.length();
            eachBatchCount = jsonCallHistory.length();
            totalCount += eachBatchCount;
            for (index = 0; index < jsonCallHistory.length(); index++) {
                JSONObject jsonObject = jsonCallHistory.getJSONObject(index);
                if (!jsonObject.has("orig_to_user")) {
                    String number = "";
                    String time = "";
                    int timeStart = -1;
                    int type = -1;
                    String potentialName = jsonObject.getString("name");
                    if ("null".equals(potentialName)) {
                    }
                    // Raw 0 becomes 1 and raw 1 becomes 0. Missed codes 2 and 3 pass through
                    // unchanged.
                    int originalType = Integer.parseInt(jsonObject.getString("type"));
                    type = originalType;
                    // answered inbound and outbound types are swapped
                    if (originalType == INCRECIEVED) {
                        type = 1;
                    } else if (originalType == OUTRECIEVED) {
                        type = 0;
                    }

                    // time_start is in epoch seconds, and the 1000L makes the multiplication long.
                    // An int product such as 1,700,000,000 × 1000 would overflow.
                    timeStart = Integer.parseInt(jsonObject.getString("time_start"));
                    // Creating date from the start time in seconds
                    Date result = new Date(timeStart * 1000L);
                    // Formatted as a GMT string in the same pattern that getReadableTime parses
                    // later.
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    time = formatter.format(result);
                    // Checked after the swap: outbound records take the dialled party from
                    // orig_to_uri, and inbound records take it from number.
                    if (type == OUTMISSED || type == OUTRECIEVED) {
                        number = jsonObject.getString("orig_to_uri");
                    } else {
                        number = jsonObject.getString("number");
                    }

                    JSONObject jsonCdr = jsonObject.has("CdrR") ? jsonObject.getJSONObject("CdrR") : null;
                    // The queue name comes from the fragment, looked up by the CdrR by_sub value,
                    // or by null when there is no CdrR.
                    final String queueName = CallHistoryFragment.instance.resolveQueueName(getCallQueueExtension(jsonCdr));
                    final String byAction = jsonCdr != null ? jsonCdr.getString("by_action") : null;
                    final String byDomain = jsonCdr != null ? jsonCdr.getString("by_domain") : null;
                    final String bySub = jsonCdr != null ? jsonCdr.getString("by_sub") : null;
                    final String origDomain = jsonCdr != null ? jsonCdr.getString("orig_domain") : null;

                    number = formatNumber(number);

                    // A number that ends up empty or the text "null" after formatNumber drops the
                    // whole row.
                    if (number != null && !number.equals("") && !number.equals("null")) {
                        Log.info("CallHistory", "Queue name is " + queueName + " for CdrR " + jsonCdr);
                        CallHistory callHistory = new CallHistory(
                                jsonObject.getInt("duration"),
                                time,
                                type,
                                number,
                                findContactName(
                                        number,
                                        potentialName,
                                        contact,
                                        instance.getString(R.string.voicemail),
                                        instance.getContext()),
                                isRefreshed,
                                byAction,
                                byDomain,
                                bySub,
                                queueName,
                                jsonObject.getString("domain"),
                                origDomain
                        );
                        findContactName(number,
                                potentialName,
                                contact,
                                instance.getString(R.string.voicemail),
                                instance.getContext());

                        // Duplicates are detected only within this batch; rows already stored by
                        // earlier batches are not compared here.
                        if (!callHistoryList.contains(callHistory)) {
                            callHistoryList.add(callHistory);
                        }
                    }
                } else if (!jsonObject.getString("orig_to_user").equals("MoveMyCall")) {
                    int type = -1;
                    String number;
                    String callerName;

                    // The call counts as outgoing when orig_sub equals the signed-in user's
                    // extension.
                    boolean isOutgoingCall = jsonObject.getString("orig_sub").contentEquals(User.getExtension());
                    if (isOutgoingCall) {
                        // An outgoing call counts as missed when it ended at "VMail" or
                        // time_answer is "0".
                        boolean isOutgoingCallToVoicemail =
                                jsonObject.getString("term_to_uri").contentEquals("VMail") || jsonObject.getString("time_answer").contentEquals("0");
                        type = isOutgoingCallToVoicemail ? OUTMISSED : OUTRECIEVED;
                        callerName = jsonObject.getString("orig_to_user");
                        // For outgoing rows the dialled user is both the display name candidate
                        // and the number passed to formatNumber.
                        number = callerName;
                    } else {
                        // An incoming call counts as missed when it went to "VMail" or time_answer
                        // is empty, the all-zero timestamp or "0".
                        boolean isIncomingCallMissed =
                                jsonObject.getString("term_to_uri").contentEquals("VMail") ||
                                        jsonObject.getString("time_answer").contentEquals("") ||
                                        jsonObject.getString("time_answer").contentEquals("0000-00-00 00:00:00") ||
                                        jsonObject.getString("time_answer").contentEquals("0");
                        type = isIncomingCallMissed ? INCMISSED : INCRECIEVED;
                        number = jsonObject.getString("orig_from_uri");
                        callerName = jsonObject.getString("orig_from_name");
                    }

                    String name = jsonObject.getString("name");

                    JSONObject jsonCdr = jsonObject.has("CdrR") ? jsonObject.getJSONObject("CdrR") : null;
                    String queueName = CallHistoryFragment.instance.resolveQueueName(getCallQueueExtension(jsonCdr));
                    Log.info(TAG, "Queue name is " + queueName + " for CdrR " + jsonCdr);

                    final String byAction = jsonCdr != null ? jsonCdr.getString("by_action") : null;
                    final String byDomain = jsonCdr != null ? jsonCdr.getString("by_domain") : null;
                    final String bySub = jsonCdr != null ? jsonCdr.getString("by_sub") : null;
                    final String origDomain = jsonCdr != null ? jsonCdr.getString("orig_domain") : null;

                    // Rows whose caller name is empty or "null" are dropped. Unlike the first
                    // layout, time is stored as the raw time_start string.
                    if (callerName != null && !callerName.equals("") && !callerName.equals("null")) {
                        CallHistory callHistory = new CallHistory(
                                jsonObject.getInt("duration"),
                                jsonObject.getString("time_start"),
                                type,
                                formatNumber(number),
                                findContactName(
                                        callerName,
                                        name,
                                        contact,
                                        instance.getString(R.string.voicemail),
                                        instance.getContext()),
                                isRefreshed,
                                byAction,
                                byDomain,
                                bySub,
                                queueName,
                                jsonObject.getString("domain"),
                                origDomain
                        );

                        if (!callHistoryList.contains(callHistory)) {
                            callHistoryList.add(callHistory);
                        }
                    }
                }
            }
            // A short paging batch (fewer than CDR_LIMIT rows) means the current window is exhausted, so
            // both shared bounds slide back one DATE_INCREMENT and paging restarts at offset 0; a
            // full batch keeps the window and advances the offset via runningCount.
            if (!isRefreshed && jsonCallHistory.length() < CDR_LIMIT) {
                endDate.setTime(endDate.getTime() - DATE_INCREMENT);
                startDate.setTime(endDate.getTime() - DATE_INCREMENT);
                runningCount = 0;
            }
            // Only a non-empty list is handed over, and only while the fragment still has a view
            // model. The repository work runs on LinphoneActivity.backgroundExecutor, not on the
            // calling thread.
            if (!callHistoryList.isEmpty()) {
                CallHistoryViewModel viewModel = instance.viewModel;
                if (viewModel != null) {
                    CallHistoryRepository repository = viewModel.callHistoryRepository;
                    LinphoneActivity.backgroundExecutor.execute(new DispatchRunnable(1, repository, callHistoryList));
                    callHistoryList.size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Re-fetch rule, always in paging mode. First clause: parsing never passed row 0 and no
        // automatic re-fetch has happened yet. Second clause: the batch was empty while startDate
        // is still within two years. Example: an empty batch with timesRun 0 re-fetches, and the
        // window has already slid back because 0 < 20. A second empty batch fails the first
        // clause, since timesRun is 1. It still re-fetches through the second clause until
        // startDate passes two years ago, then finishes loading.
        boolean timesRunLessThanOne = timesRun < 1;
        if ((index == 0 && timesRunLessThanOne && !isRefreshed) || (eachBatchCount == 0 && shouldDecrementDate())) {
            getCallHistoryTask("0");
            timesRun++;
        } else {
            if (instance != null) {
                instance.onLoadFinished();
            }
            timesRun = 0;
        }
    }
    
    /**
     * Picks a display name in order: empty string for a missing number, the voicemail label for
     * "5001", then the contact's non-empty whole name, then the server name unless empty or
     * "null", and finally the number itself.
     */
    private static String findContactName(String number, String potentialName, Contact contact, String voicemailTag, Context context) {
        String contactValue;
        if (number == null || number.equals("") || number.equals("null")) {
            contactValue = "";
        } else if (number.equals("5001")) {
            contactValue = voicemailTag;
        } else if (contact != null && contact.getWholeName(context) != null && !contact.getWholeName(context).equals("")) {
            contactValue = contact.getWholeName(context);
        } else {
            if (potentialName != null && !potentialName.equals("") && !potentialName.equals("null")) {
                contactValue = potentialName;
            } else {
                contactValue = number;
            }
        }
        return contactValue;
    }

    /**
     * With no contact, a null or "null" name is passed through FormatPhoneNumber.format; any other
     * name is shown as is.
     */
    public static void setName(final TextView name, Contact contact, String contactName) {
        if (contact == null) {
            if (contactName == null  || contactName.equals("null")) {
                name.setText(FormatPhoneNumber.format(contactName));
            } else {
                name.setText(contactName);
            }
        } else {
            name.setText(contact.getWholeName(name.getContext()));
        }
    }

    /**
     * TimestampHelper does the formatting when the view has a context; otherwise the fixed "Just
     * now" text is shown.
     */
    public static void setDate(final TextView time, String dateToFormat) {
        if (time.getContext() != null) {
            time.setText(TimestampHelper.formatTimestamp(
                    time.getContext(),
                    dateToFormat
            ));
        } else {
            time.setText("Just now");
        }
    }

    public static void setDuration(
            final TextView duration,
            String durationString) {
        duration.setText(durationString);
    }

    /**
     * The click puts the whole record into the Bundle as a Serializable, with the clicked view's
     * transition name, and sets X-axis shared-axis exit and re-enter transitions. Navigation runs
     * only when the current destination defines the details action, because NavController.navigate
     * throws for an action the destination lacks.
     */
    public static void setInfoButton(CardView info, final CallHistory callHistory) {

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CallHistoryFragment.instance != null) {
                    Log.info(TAG, "Number: " + callHistory.number + ", Contact: " + ((callHistory.contact != null) ?
                            callHistory.contact.getWholeName(info.getContext()) :
                            "null"));
                    Bundle args = new Bundle();
                    args.putSerializable("call_history", callHistory);
                    args.putString("transition_name", ViewCompat.getTransitionName(v));
                    CallHistoryFragment.instance.setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
                    CallHistoryFragment.instance.setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));

                    NavController controller = ((LinphoneActivity) CallHistoryFragment.instance.requireActivity()).getNavController();

                    if (controller.getCurrentDestination() != null && controller.getCurrentDestination().getAction(R.id.navigateToCallHistoryDetailsFragment) != null)
                        controller.navigate(R.id.navigateToCallHistoryDetailsFragment, args);
                }
            }
        });
    }

    /**
     * Compares records by their time strings only; a null on either side gives false.
     */
    public boolean isSameCallHistory(CallHistory callHistory) {
        if (callHistory == null) return false;
        if (callHistory.time == null) return false;
        if (this.time == null) return false;
        return callHistory.time.equals(time);
    }


    /**
     * Falls back to fixed English labels when no context is given. Both outbound types share one
     * label, and type values outside the four codes give an empty string.
     */
    public String getReadableType(Context context) {
        switch (type) {
            case INCRECIEVED:
                if (context == null) return "Inbound Call";
                return context.getString(R.string.inbound_call);
            case INCMISSED:
                if (context == null) return "Missed Call";
                return context.getString(R.string.missed_call);
            case OUTRECIEVED:
                if (context == null) return "Outbound Call";
                return context.getString(R.string.outbound_call);
            case OUTMISSED:
                if (context == null) return "Outbound Call";
                return context.getString(R.string.outbound_call);
        }
        return "";
    }

    /**
     * Parses time with the device's default zone, moves the instant forward by that zone's raw
     * offset, and adds its DST offset when the moved instant falls in daylight time. It then
     * formats the result as weekday, month, day, year and 12-hour time. If parsing fails, cal
     * keeps the current time it was created with.
     */
    public String getReadableTime() {

        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        java.util.Calendar cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        java.util.Calendar.getInstance().getTimeZone();
        // date_: time zone id of the device
        String date_ = TimeZone.getDefault().getID();
        try {
            cal.setTime(sdf.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeInMilli = cal.getTime().getTime();

        // add time zone offset
        timeInMilli += TimeZone.getTimeZone(date_).getRawOffset();

        java.util.Calendar localCalendar = java.util.Calendar
                .getInstance(TimeZone.getTimeZone(date_));
        localCalendar.setTimeInMillis(timeInMilli);

        // add daylight savings if day light savings is on
        if (TimeZone.getTimeZone(date_).inDaylightTime(
                localCalendar.getTime())) {
            timeInMilli += localCalendar.get(java.util.Calendar.DST_OFFSET);
        }

        Date currentTime = new Date(timeInMilli);

        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' hh:mm aaa");
        try {
            return formatter.format(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Splits duration seconds into parts: 3725 gives 3725 % 60 = 5 seconds, (3725 / 60) % 60 = 2
     * minutes and 3725 / 3600 = 1 hour. Zero parts are left out, a value of 1 uses the singular
     * label, and a zero duration returns an empty string.
     */
    public String getReadableDurationForCallHistoryDetails(final Context context) {
        int currentTime = duration;

        int seconds = currentTime % 60;
        int minutes = (currentTime / 60) % 60;
        int hours = (currentTime / 60) / 60;

        String convertedDurationTime = "";

        if (hours > 0) {
            String hourLabel = (hours == 1) ? context.getString(R.string.hour_singular) : context.getString(R.string.hour_plural);
            convertedDurationTime = MiscUtils.appendTwo(new StringBuilder().append(hours).append(" "), hourLabel, ", ");
        }
        if (minutes > 0) {
            String minutesLabel = (minutes == 1) ? context.getString(R.string.minute_singular) : context.getString(R.string.minute_plural);
            convertedDurationTime = MiscUtils.appendTwo(new StringBuilder().append(convertedDurationTime).append(minutes).append(" "), minutesLabel, ", ");
        }
        if (seconds > 0) {
            String secondsLabel = (seconds == 1) ? context.getString(R.string.second_singular) : context.getString(R.string.second_plural);
            convertedDurationTime = convertedDurationTime + (seconds + " ") + secondsLabel;
        }
        return convertedDurationTime;
    }

    /**
     * Uses the same split as the details version. Seconds under 10 get a "0" prefix, and minutes
     * get one only when hours are shown. So 125 seconds gives minutes 2 unpadded with seconds 5
     * prefixed, and the hours part appears only when it is above 0.
     */
    public String getReadableDuration() {
        int currentTime = duration;

        int seconds = currentTime % 60;
        int minutes = (currentTime / 60) % 60;
        int hours = (currentTime / 60) / 60;

        String secondsPrefix = "";
        String minutesPrefix = "";

        if (seconds < 10) secondsPrefix = "0";
        String modifiedSeconds = MiscUtils.appendInt(seconds, secondsPrefix);

        if (minutes < 10 && hours > 0) minutesPrefix = "0";
        String modifiedMinutes = MiscUtils.appendInt(minutes, minutesPrefix);

        String convertedDurationTime = "";

        if (hours > 0) {
            convertedDurationTime = hours + ":" + modifiedMinutes + ":" + modifiedSeconds;
        } else {
            convertedDurationTime = MiscUtils.concatThree(
                    modifiedMinutes,
                    ":",
                    modifiedSeconds);
        }
        return convertedDurationTime;
    }


    public String getByAction() {
        return byAction;
    }

    public void setByAction(String byAction) {
        this.byAction = byAction;
    }

    public String getByDomain() {
        return byDomain;
    }

    public void setByDomain(String byDomain) {
        this.byDomain = byDomain;
    }

    public String getBySub() {
        return bySub;
    }

    public void setBySub(String bySub) {
        this.bySub = bySub;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    /**
     * A queue call needs by_sub and by_domain that are non-empty and not "null" in any case.
     * by_action must contain "queue" case-insensitively.
     */
    public boolean isQueueCall() {
        return
                bySub != null && !bySub.equals("") && !bySub.equalsIgnoreCase("null") &&
                byDomain != null && !byDomain.equals("") && !byDomain.equalsIgnoreCase("null") &&
                byAction != null && !byAction.equals("") &&
                byAction.toLowerCase().contains("queue");
    }

    public String getTime() {
        return time;
    }

    public int getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getName() { return this.name; }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getOrigDomain() {
        return origDomain;
    }

    public void setOrigDomain(String origDomain) {
        this.origDomain = origDomain;
    }

    /**
     * Loads the stored user first when none is in memory. It compares the user's domain with
     * orig_domain, falling back to by_domain and then to domain, whichever is first non-null.
     */
    public boolean isInSameDomainAsCurrentDomain(final Context context) {
        if (User.user == null) User.user = GsonUtility.getStoredUser(context);

        final String appropriateDomain = (origDomain != null) ? origDomain :
                (byDomain != null) ? byDomain :
                    domain;

        Log.info("CallHistory", "Current domain is " + User.getDomain() + ", call history domain is " + appropriateDomain + ", returning " + appropriateDomain.equals(User.getDomain()));

        return appropriateDomain.equals(User.getDomain());
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the CdrR by_sub value, or null when there is no CdrR or the field is missing.
     */
    public String getCallQueueExtension(JSONObject cdr) {
        if (cdr == null) return null;

        try { return cdr.getString("by_sub"); } catch (Exception e) { return null; }
    }

    public boolean isRefreshed() { return isRefreshed; }

    public void setRefreshed(boolean refreshed) { isRefreshed = refreshed; }

    public Date getCurrentDate() { return currentDate; }

    public void setCurrentDate(Date currentDate) { this.currentDate = currentDate; }

    /**
     * Stays true while the paging window starts no earlier than two years before now. This is what
     * eventually stops processCallHistory's empty-batch re-fetches.
     */
    public static boolean shouldDecrementDate() {
        return startDate.getTime() >= calculateTwoYearsPast().getTime();
    }

    /**
     * Replaces the window Date objects with a fresh [now − 60 days, now] range and zeroes all
     * three batch counters.
     */
    private static void revertDates() {

        endDate = new Date(System.currentTimeMillis());
        startDate = new Date(endDate.getTime() - DATE_INCREMENT);
        runningCount = 0;
        eachBatchCount = 0;
        totalCount = 0;
    }


    private static Date calculateTwoYearsPast() {
        Calendar instance = Calendar.getInstance(Locale.getDefault());
        instance.add(Calendar.YEAR, -2);
        return new Date(instance.getTimeInMillis());
    }

    /**
     * Clears the list adapter when the fragment and its list exist, ignoring any exception from
     * that step. It then reverts the paging window and timesRun so the next getCallHistoryTask
     * starts from the newest records.
     */
    public static void resetCallHistories() {
        CallHistoryFragment fragment = CallHistoryFragment.instance;
        if (fragment != null) {
            try {
                LazyListView listView = fragment.listView;
                if (listView != null) {
                    listView.resetAdapterData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CallHistory.revertDates();
        CallHistory.timesRun = 0;
    }
}
