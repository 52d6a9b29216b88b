/*
 * Backs the queue details screen with the shared agents and callers-waiting helpers from
 * QueueDetailsRepository and the shared MyQueueRepository. Counts are derived LiveData that
 * recompute whenever the helpers' lists change, and the login and logout calls pass the queue name
 * as the custom status value, so they change only that queue's entry.
 */
package com.lanralin.snapmobileandroid.contactCenter.viewModels;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.lanralin.snapmobileandroid.contactCenter.models.CallQueueAgent;
import com.lanralin.snapmobileandroid.contactCenter.models.QueueCallerWaiting;

import com.lanralin.snapmobileandroid.contactCenter.repositories.MyQueueRepository;
import com.lanralin.snapmobileandroid.contactCenter.repositories.QueueDetailsRepository;

import java.util.List;

import kotlin.jvm.functions.Function1;

public class QueueDetailsViewModel extends AndroidViewModel {
    public final QueueDetailsRepository detailsRepository;
    public final MyQueueRepository queueRepository;

    public QueueDetailsViewModel(Application app) {
        super(app);
        if (QueueDetailsRepository.instance == null) {
            QueueDetailsRepository.instance = new QueueDetailsRepository();
        }
        detailsRepository = QueueDetailsRepository.instance;
        if (MyQueueRepository.instance == null) {
            MyQueueRepository.instance = new MyQueueRepository(app);
        }
        queueRepository = MyQueueRepository.instance;
    }

    /** Loads the first page of the queue's agents into the shared agents helper. */
    public void getAgents(Context ctx, String queueName) {
        detailsRepository.agentsHelper.fetch(ctx, queueName, true);
    }

    /** Number of loaded agents that are available for calls. */
    public LiveData<Integer> getQueueNumOfActiveAgents() {
        // Each call returns a new mapped LiveData, so callers should keep the one they observe;
        // agent states of 0, 2 and 0 give a count of 2.
        return Transformations.map(detailsRepository.agentsHelper.agents, (Function1<List<CallQueueAgent>, Integer>) agents -> {
            int active = 0;
            for (CallQueueAgent agent : agents) if (agent.state == 0) active++;
            return active;
        });
    }

    public LiveData<Integer> getQueueWaitingCalls() {
        // The count is the size of the helper's callers list and updates each time that list is
        // set.
        return Transformations.map(detailsRepository.callersWaitingHelper.callers, (Function1<List<QueueCallerWaiting>, Integer>) List::size);
    }

    /** Logs the user out of this one queue (manual entry). */
    public void userManualLogout(Context ctx, String queueName) {
        // The repository sets this queue's entry to manual and writes a Manual log only when no
        // immediate queue is left afterwards.
        queueRepository.setManualStatus(ctx, queueName);
    }

    /** Logs the user in to this one queue (immediate entry). */
    public void userImmediateLogin(Context ctx, String queueName) {
        // The repository checks for an immediate queue before the update, so an Auto log is
        // written only when none existed before.
        queueRepository.setImmediateStatus(ctx, queueName);
    }

}
