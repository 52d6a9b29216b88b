/*
 * Keeps the user's call-queue agent state for the contact center: a list of queues with their
 * agent entries, an overall availability flag and a status message, each exposed as
 * MutableLiveData. Update methods change the cached queues first and then send an agent, agentlog
 * or subscriber request through VolleyUtility, with this object as the success, failure and
 * network-response callback. The int code passed with each request routes its answer in
 * processVolleyResponse. Queue-list and agent-status answers rebuild or patch the cached queues,
 * post the derived availability, and post "ONLINE" or "OFFLINE" when it flips. Local changes to a
 * queue with an agent also raise ContactCenterFragment's ignore counter, so
 * ContactCenterFragment.getInstance() must return an instance at that point.
 */
package com.lanralin.snapmobileandroid.contactCenter.helpers;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lanralin.snapmobileandroid.contactCenter.fragments.ContactCenterFragment;
import com.lanralin.snapmobileandroid.contactCenter.models.CallQueueAgent;
import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;
import com.lanralin.snapmobileandroid.contactCenter.persistance.MyQueueDao;
import com.lanralin.snapmobileandroid.contactCenter.persistance.MyQueueDatabase;
import com.lanralin.snapmobileandroid.fragments.tabs.details.DispatchRunnable;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQueuesHelper implements VolleyUtility.OnVolleySuccess, VolleyUtility.OnVolleyFailure, VolleyUtility.OnVolleyNetworkResponse {
    // Fields
    public static MyQueuesHelper instance;

    // Utility
    public final MutableLiveData<List<MyQueue>> queuesLiveData;
    /**
     * True when the user counts as available in at least one queue, meaning an agent status of
     * "available" or an entry option of "immediate".
     */
    public final MutableLiveData<Boolean> agentStatusLiveData;
    /**
     * Latest agent status message: a server value, a message saved through
     * updateSubscriberMessage, "ONLINE" or "OFFLINE" when availability flips, or "SINGLE-CALL".
     */
    public final MutableLiveData<String> statusMessageLiveData;
    public int pendingCount = 0;
    public int offset;

    // Database
    public final MyQueueDao queueDao;

    // Methods
    public MyQueuesHelper(Application application) {
        queuesLiveData = new MutableLiveData<>();
        agentStatusLiveData = new MutableLiveData<>();
        statusMessageLiveData = new MutableLiveData<>();

        MyQueueDatabase.getDatabase(application);
        queueDao = MyQueueDatabase.getDatabase(application).getQueueDao();
        // Seeds the list with whatever the DAO's queue LiveData holds at construction, which can
        // be null, and the list methods below treat null as no queues.
        queuesLiveData.setValue(queueDao.getQueues().getValue());
    }

    /**
     * Sends an agentlog create request for the current user, identified as extension@domain, with
     * the given mode, and the answer is only logged under CreateAgentLogEntry.
     */
    public void createAgentLog(Context context, String mode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "agentlog");
        params.put("action", "create");

        params.put("id", User.getExtension() + "@" + User.getDomain());
        params.put("user", User.getExtension());
        params.put("domain", User.getDomain());
        params.put("mode", mode);
        params.put("format", "json");
        VolleyUtility.get(context, User.user.getApiHostName(), params, this, this, this, OnSuccessNetworks.CreateAgentLogEntry, null);
    }

    public void updateSubscriberMessage(Context context, String message){
        HashMap<String, String> params = new HashMap<>();
        params.put("object", "subscriber");
        params.put("action", "update");

        params.put("user", User.getExtension());
        params.put("domain", User.getDomain());
        params.put("id", User.getExtension() + "@" + User.getDomain());
        params.put("message", message);
        params.put("noAuditLog", "yes");
        params.put("first_name", User.getFirstName());
        params.put("last_name", User.getLastName());
        params.put("format", "json");

        // The message travels as the request's extra object so processVolleyResponse can publish
        // it once the update succeeds, and the status message does not change before that.
        VolleyUtility.get(context, User.user.getApiHostName(), params, this, this, this, OnSuccessNetworks.ChangeAgentStatusMessage, message);
    }

    /**
     * Returns true as soon as one queue's agent is "available" or on "immediate" entry, and an
     * empty or unset list gives false. An agent with a null status or entry option throws here.
     */
    public boolean areAnyQueuesAvailable() {
        boolean isAvailable = false;
        List<MyQueue> queues = queuesLiveData.getValue();
        if (queues != null) {
            for (MyQueue queue : queues) {
                if (queue.agent != null && (queue.agent.status.equalsIgnoreCase("available") || queue.agent.entryOption.equalsIgnoreCase("immediate"))) {
                    isAvailable = true;
                    break;
                }
            }
        }
        Log.d("CALL_CENTER", "checkUserAvailabilityInAllQueues: " + isAvailable);
        return isAvailable;
    }

    /**
     * Only the entry option counts here, so a queue whose agent is "available" but on "manual"
     * entry does not make this true.
     */
    public boolean hasImmediateQueue() {
        List<MyQueue> queues = queuesLiveData.getValue();
        if (queues != null) {
            for (MyQueue queue : queues) {
                if (queue.agent != null && queue.agent.entryOption.equalsIgnoreCase("immediate")) return true;
            }
        }
        return false;
    }

    public void updateAgentEntryOption(Context context, String entryOption, String entryAction) {
        HashMap<String, String> params = new HashMap<>();
        // The request carries only the first cached queue's name, or an empty string when the list
        // is unset or empty, while the local change below covers every queue.
        String queueName = (queuesLiveData.getValue() != null && !queuesLiveData.getValue().isEmpty()) ? queuesLiveData.getValue().get(0).queueName : "";

        // Local state changes before the request is sent. "immediate" always marks every queue
        // available, and any other option is available only with entryAction "make_av": ("manual",
        // "make_av") gives available, while ("manual", anything else) gives unavailable.
        if (entryOption.equalsIgnoreCase("immediate")) {
            changeStatusInAllQueues(entryOption, true);
            postAgentStatus(true);
        } else {
            if (entryAction.equalsIgnoreCase("make_av")) {
                changeStatusInAllQueues(entryOption, true);
                postAgentStatus(true);
            } else {
                changeStatusInAllQueues(entryOption, false);
                postAgentStatus(false);
            }
        }

        params.put("object", "agent");
        params.put("action", "update");
        params.put("device", User.getExtension() + "@" + User.getDomain());
        params.put("queue", queueName);
        params.put("domain", User.getDomain());
        params.put("entry_option", entryOption);
        params.put("toAsQueue", "no");
        params.put("entry_action", entryAction);
        params.put("format", "json");
        VolleyUtility.get(context, User.user.getApiHostName(), params, this, this, this, OnSuccessNetworks.UpdateQueueAgent, null);
    }

    public void updateAgentQueueEntry(Context context, String queueName, String entryOption, String entryAction) {
        HashMap<String, String> params = new HashMap<>();
        // Uses the same availability rule as updateAgentEntryOption, applied only to the named
        // queue. Passing true for shouldIncreaseIgnore lets changeStatusInQueue raise the ignore
        // counter and post "ONLINE" or "OFFLINE" if overall availability flips.
        boolean isAvailableInQueue = entryOption.equalsIgnoreCase("immediate") || entryAction.equalsIgnoreCase("make_av");
        changeStatusInQueue(isAvailableInQueue, queueName, true);

        params.put("object", "agent");
        params.put("action", "update");
        params.put("device", User.getExtension() + "@" + User.getDomain());
        params.put("queue", queueName);
        params.put("domain", User.getDomain());
        params.put("entry_option", entryOption);
        params.put("toAsQueue", "yes");
        params.put("entry_action", entryAction);
        params.put("format", "json");
        VolleyUtility.get(context, User.user.getApiHostName(), params, this, this, this, OnSuccessNetworks.UpdateQueueAgent, null);
    }

    public void postStatusMessage(String message) {
        // setValue must run on the main thread, unlike postAgentStatus, whose postValue can be
        // called from any thread.
        statusMessageLiveData.setValue(message);
    }

    public void postAgentStatus(boolean status) {
        agentStatusLiveData.postValue(status);
        Log.d("CALL_CENTER", "changeUserAgentStatus: Changed to: "  + status);
    }

    public void changeStatusInAllQueues(String entryOption, boolean availability) {
        if (queuesLiveData.getValue() != null) {
            List<MyQueue> queues = queuesLiveData.getValue();
            for (MyQueue queue : queues) {
                if (queue.agent == null) continue;
                // Every queue with an agent gets the same status and entry option, and the ignore
                // counter rises once per such queue, so three queues with agents raise it by
                // three.
                queue.agent.status = (availability) ? "available" : "unavailable";
                queue.agent.entryOption = entryOption;
                ContactCenterFragment.getInstance().incrementIgnoreNodeUpdateTimes();
            }
            // The same list object, changed in place, is posted again so observers are notified.
            queuesLiveData.postValue(queues);
        }
        Log.d("CALL_CENTER", "changeUserStatusInAllQueues: Changed to: " + availability);
    }

    public void changeStatusInQueue(boolean availability, String queueName, boolean shouldIncreaseIgnore) {
        if (queuesLiveData.getValue() != null) {
            // Availability across all queues is read before the change so that a flip can be
            // detected afterwards.
            boolean wasUserAvailableInQueue = areAnyQueuesAvailable();

            boolean isUserAvailableInQueue = false;
            List<MyQueue> queues = queuesLiveData.getValue();
            for (MyQueue queue : queues) {
                if (queue.agent == null) continue;
                if (queue.queueName.equals(queueName)) {
                    queue.agent.status = (availability) ? "available" : "unavailable";
                    // The entry option follows availability here, "immediate" when available and
                    // "manual" when not, whatever option the caller sent to the server.
                    queue.agent.entryOption = (availability) ? "immediate" : "manual";
                    Log.d("CALL_CENTER", "changeUserStatusInQueue from helper: " + queueName + " Changed to: " + availability);
                    if (shouldIncreaseIgnore) {
                        ContactCenterFragment.getInstance().incrementIgnoreNodeUpdateTimes();
                    }
                }

                // Every queue with an agent, changed or not, feeds the new overall availability.
                if (queue.agent.status.equalsIgnoreCase("available") || queue.agent.entryOption.equalsIgnoreCase("immediate")) {
                    isUserAvailableInQueue = true;
                }
            }
            postAgentStatus(isUserAvailableInQueue);

            // Messages are posted only for local changes (shouldIncreaseIgnore true) and only on a
            // flip. Going from no available queue to one gives "ONLINE", going from one to none
            // gives "OFFLINE", and no flip posts nothing.
            if (wasUserAvailableInQueue != isUserAvailableInQueue && shouldIncreaseIgnore) {
                if (isUserAvailableInQueue) {
                    postStatusMessage("ONLINE");
                } else {
                    postStatusMessage("OFFLINE");
                }
            }

            queuesLiveData.postValue(queues);
        }
    }

    @Override
    public void processVolleyFailure(VolleyError error, int snId, Object obj) {
        com.lanralin.snapmobileandroid.utilities.helpers.Log.i("NetworkError", "processVolleyFailure: MyQueuesHelper error");
        // When the error's response has headers, the status code and headers are logged and the
        // method returns. The error message is logged only for a response without headers, and an
        // error with no response logs just the first line.
        if (error != null) {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                Map<String, String> headers = networkResponse.headers;
                if (headers != null) {
                    com.lanralin.snapmobileandroid.utilities.helpers.Log.i("MyQueuesHelper", "Volley Error MyQueuesHelper " + networkResponse.statusCode + " " + headers);
                    return;
                }
                if (error.getMessage() != null) {
                    com.lanralin.snapmobileandroid.utilities.helpers.Log.d("MyQueuesHelper", "Volley error MyQueues " + error.getMessage());
                }
            }
        }
    }

    @Override
    public void processVolleyNetworkResponse(NetworkResponse networkResponse, int snId, Object obj) {
        // Only logs the status code and headers of each raw response.
        com.lanralin.snapmobileandroid.utilities.helpers.Log.i("MyQueuesHelper", "Volley response MyQueuesHelper " + networkResponse.statusCode + networkResponse.headers.toString());
    }

    @Override
    public void processVolleyResponse(String response, int snId, Object receivedObject) {
        // A null response is ignored, and snId is the OnSuccessNetworks code given when the
        // request was sent.
        if (response == null) return;
        switch (snId) {
            case OnSuccessNetworks.GetMyQueues:
                try {
                    // Read before the cached list is replaced, so the comparison further down can
                    // detect a change in overall availability.
                    boolean isUserInitiallyInQueue = areAnyQueuesAvailable(); // Check if is user available in at least one queue
                    JSONArray jsonArray = new JSONArray(response);
                    com.lanralin.snapmobileandroid.utilities.helpers.Log.i("MyQueuesHelper", "processMyQueues: Num of queues from the response: " + jsonArray.length());

                    boolean isUserInQueue = false;
                    // The cached list is rebuilt from the JSON and replaced as a whole rather than
                    // merged.
                    List<MyQueue> queues = new ArrayList<>();
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject queueJson = jsonArray.getJSONObject(index);
                        MyQueue myQueue = MyQueue.fromJson(queueJson); // 1 Create new MyQueue instance

                        if (myQueue.agent != null) {
                            if (myQueue.agent.status.equalsIgnoreCase("available") || myQueue.agent.entryOption.equalsIgnoreCase("immediate")) {
                                isUserInQueue = true;
                            }
                        }

                        // 3 Update data in db and existing list
                        MyQueueDatabase.executor.execute(new DispatchRunnable(18, this, myQueue));
                        queues.add(myQueue);
                    }
                    postAgentStatus(isUserInQueue);

                    if (isUserInitiallyInQueue != isUserInQueue) {
                        if (isUserInQueue) {
                            postStatusMessage("ONLINE");
                        } else {
                            postStatusMessage("OFFLINE");
                        }
                    }

                    // 4. Process list
                    queuesLiveData.postValue(queues);
                } catch (Exception e) {
                    // An error on any entry abandons the rest: no availability, message or list is
                    // posted, though queues already handed to the executor are still written.
                    e.printStackTrace();
                }
                break;
            case OnSuccessNetworks.UpdateQueueAgent:
                com.lanralin.snapmobileandroid.utilities.helpers.Log.i("MyQueuesHelper", "processUpdateEntryOptionAndAction: response: " + response);
                break;
            case OnSuccessNetworks.GetAgentStatus:
                Log.d("CALL_CENTER", "processAgentInformation: response: " + response);
                try {
                    JSONArray agentsDataJsonArray = new JSONArray(response);
                    String userStatusMessage = null;
                    boolean isUserInQueue = false;
                    for (int index = 0; index < agentsDataJsonArray.length(); index++) {
                        // Each agent record patches the cached queue of the same name through
                        // changeStatusInQueue with shouldIncreaseIgnore false, so these server
                        // updates raise no ignore counter and post no "ONLINE" or "OFFLINE"
                        // message. A record whose queue is not cached changes nothing.
                        CallQueueAgent agent = CallQueueAgent.fromJson(agentsDataJsonArray.getJSONObject(index));
                        boolean isUserAvailable = agent.status.equalsIgnoreCase("available");
                        if (isUserAvailable || agent.entryOption.equalsIgnoreCase("immediate")) {
                            changeStatusInQueue(true, agent.queueName, false);
                            Log.d("CALL_CENTER", "processAgentInformation: User is available in queue: " + agent.queueName);
                            isUserInQueue = true;
                        } else {
                            changeStatusInQueue(false, agent.queueName, false);
                            Log.d("CALL_CENTER", "processAgentInformation: User is unavailable in queue: " + agent.queueName);
                        }

                        // Only the first record supplies the status message. An empty message on
                        // "manual" entry with status "available" becomes "SINGLE-CALL", and a null
                        // message posts nothing.
                        if (index == 0) {
                            userStatusMessage = agent.statusMessage;
                            if (userStatusMessage != null && userStatusMessage.equals("") && agent.entryOption.equalsIgnoreCase("manual") && isUserAvailable) { // Assign status for single call
                                userStatusMessage = "SINGLE-CALL";
                            }
                        }
                    }

                    // This final post uses only the records in this response, after each
                    // changeStatusInQueue call has posted its own value from the whole cached
                    // list.
                    postAgentStatus(isUserInQueue);
                    if (userStatusMessage!= null)
                        postStatusMessage(userStatusMessage);
                } catch (JSONException e) {
                    Log.d("CALL_CENTER", "processAgentInformation: Error: While processing agent information") ;
                    e.printStackTrace();
                }
                break;
            case OnSuccessNetworks.CreateAgentLogEntry:
                com.lanralin.snapmobileandroid.utilities.helpers.Log.i("MyQueuesHelper", "processCreateAgentLogEntry: response: " + response);
                break;
            case OnSuccessNetworks.ChangeAgentStatusMessage:
                String statusMessage = (String) receivedObject;
                // convertedMessage is only logged, and the raw message sent with the request is
                // what gets posted.
                String convertedMessage = User.getKeyOfCustomStatusFromValue(statusMessage);
                com.lanralin.snapmobileandroid.utilities.helpers.Log.i("MyQueuesHelper", "processChangeAgentStatusMessage: response: " + response + " Message: " + statusMessage + "| Status: " + convertedMessage);
                postStatusMessage(statusMessage);
                break;
        }
    }

    // Inner enum class containing network call identification codes
    public enum OnSuccessNetworks {;
        /**
         * OnSuccessNetworks has no constants and only holds these int request codes. Each request
         * passes one as snId and processVolleyResponse switches on it, so every code must stay
         * unique.
         */
        public static final int GetMyQueues = 0;
        public static final int GetAgentStatus = 1;
        public static final int UpdateQueueAgent = 2;
        public static final int ChangeAgentStatusMessage = 3;
        public static final int CreateAgentLogEntry = 4;
    }
}
