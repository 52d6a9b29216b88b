/*
 * Backs the contact center screen by sharing one MyQueueRepository and one MyStatsRepository
 * through their static instances, each created only when still null. It sends the agent read
 * request and turns a numeric status choice into calls on the queue helper: preset statuses change
 * the agent's entry option, set a subscriber message from a string resource and write an agent
 * log. Any other status is sent as a custom status to all of the agent's queues in one delete
 * request. Each result goes back through the shared queue helper, passed to VolleyUtility as all
 * three callbacks.
 */
package com.lanralin.snapmobileandroid.contactCenter.viewModels;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.repositories.MyQueueRepository;
import com.lanralin.snapmobileandroid.contactCenter.repositories.MyStatsRepository;
import com.lanralin.snapmobileandroid.models.User;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.helpers.Log;

import java.util.HashMap;

public class ContactCenterViewModel extends AndroidViewModel {
    public final MyQueueRepository queueRepository;
    public final MyStatsRepository statsRepository;

    /**
     * Uses the same repository instances as MyQueuesViewModel, MyStatsViewModel and
     * QueueDetailsViewModel, so queue and stats data loaded here are seen there too.
     */
    public ContactCenterViewModel(Application application) {
        super(application);
        if (MyQueueRepository.instance == null) {
            MyQueueRepository.instance = new MyQueueRepository(application);
        }
        queueRepository = MyQueueRepository.instance;
        if (MyStatsRepository.instance == null) {
            MyStatsRepository.instance = new MyStatsRepository();
        }
        statsRepository = MyStatsRepository.instance;
    }

    /**
     * Asks for the agent record of this device, given as extension@domain, and passes 1 to
     * sendRequest where MyQueueRepository.loadQueues passes 0.
     */
    public void loadAgents(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("object", "agent");
        map.put("action", "read");
        map.put("domain", User.getDomain());
        map.put("device", User.getExtension() + "@" + User.getDomain());
        map.put("format", "json");
        VolleyUtility.sendRequest(context, User.user.getApiHostName(), map, queueRepository.helper,
                queueRepository.helper, queueRepository.helper, 1, null);
    }
    /**
     * Codes 0 and 1 go through the repository, which sets immediate or manual entry, clears the
     * subscriber message and logs Auto or Manual. Codes 2 to 6 and 9 set manual entry with a
     * resource message and their own log label, and 7 uses make_av. Code 8 and every code outside
     * 0 to 7 and 9 take the custom branch, which needs customStatusCode.
     */
    public void setAgentStatus(int status, Context ctx, String customStatusCode) {
        switch (status){
            case 0:
                queueRepository.setImmediateStatus(ctx, null);
                break;
            case 1:
                queueRepository.setManualStatus(ctx, null);
                break;
            case 2:
                // Codes 2 to 6 run the same three calls in the same order, differing only in the
                // message resource and the log label.
                queueRepository.helper.updateAgentEntryOption(ctx, "manual", "make_ma");
                queueRepository.helper.updateSubscriberMessage(ctx, ctx.getString(R.string.lunch));
                queueRepository.helper.createAgentLog(ctx, "Lunch");
                break;
            case 3:
                queueRepository.helper.updateAgentEntryOption(ctx, "manual", "make_ma");
                queueRepository.helper.updateSubscriberMessage(ctx, ctx.getString(R.string.on_break));
                queueRepository.helper.createAgentLog(ctx, "Break");
                break;
            case 4:
                queueRepository.helper.updateAgentEntryOption(ctx, "manual", "make_ma");
                queueRepository.helper.updateSubscriberMessage(ctx, ctx.getString(R.string.web));
                queueRepository.helper.createAgentLog(ctx, "Web");
                break;
            case 5:
                queueRepository.helper.updateAgentEntryOption(ctx, "manual", "make_ma");
                queueRepository.helper.updateSubscriberMessage(ctx, ctx.getString(R.string.other));
                queueRepository.helper.createAgentLog(ctx, "Other");
                break;
            case 6:
                queueRepository.helper.updateAgentEntryOption(ctx, "manual", "make_ma");
                queueRepository.helper.updateSubscriberMessage(ctx, ctx.getString(R.string.meeting));
                queueRepository.helper.createAgentLog(ctx, "Meeting");
                break;
            case 7:
                // The only preset that sends make_av rather than make_ma; it is logged as
                // Manual-avail.
                queueRepository.helper.updateAgentEntryOption(ctx, "manual", "make_av");
                queueRepository.helper.updateSubscriberMessage(ctx, ctx.getString(R.string.single_call_mode));
                queueRepository.helper.createAgentLog(ctx, "Manual-avail");
                break;
            // Writes the same Manual log as code 1, but with the logged-out message instead of an
            // empty one.
            case 9:
                queueRepository.helper.updateAgentEntryOption(ctx, "manual", "make_ma");
                queueRepository.helper.updateSubscriberMessage(ctx, ctx.getString(R.string.logged_out));
                queueRepository.helper.createAgentLog(ctx, "Manual");
                break;
            default: {
                // custom status, applied to all queues of the agent at once
                HashMap<String, String> map = new HashMap<>();
                // The value looked up from the custom code is sent both in the parameter map and
                // as the last path segment.
                String valueOfCustomStatusFromKey = User.getValueOfCustomStatusFromKey(customStatusCode);
                Log.d("MyQueuesHelper", "setCustomAgentStatusAllInOne: status: " + valueOfCustomStatusFromKey);
                map.put("domain", User.getDomain());
                map.put("callqueue-agent-id", User.getExtension() + "@" + User.getDomain());
                map.put("status", valueOfCustomStatusFromKey);
                // The host name is joined with no separator; for domain example, extension 101 and
                // value X, the path ends in
                // v2/domains/example/callqueues/all/agents/101@example/X, and customStatusCode is
                // passed as the last argument.
                VolleyUtility.deleteRequest(ctx,
                        User.user.getApiHostName() + "v2/domains/" + User.getDomain() + "/callqueues/all/agents/"
                                + User.getExtension() + "@" + User.getDomain() + "/" + valueOfCustomStatusFromKey,
                        map, queueRepository.helper, queueRepository.helper, queueRepository.helper, customStatusCode);
                break;
            }
        }
    }

    /**
     * Hands the text straight to the shared queue helper's postStatusMessage.
     */
    public void setCustomStatus(String status) {
        queueRepository.helper.postStatusMessage(status);
    }
}
