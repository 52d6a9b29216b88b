/*
 * Gives one object both the agents helper and the callers-waiting helper of a queue. Each comes
 * from its class's static instance, created first if null, so these are the same helpers that
 * QueueAgentsRepository and QueueCallersWaitingRepository hold.
 */
package com.lanralin.snapmobileandroid.contactCenter.repositories;

import com.lanralin.snapmobileandroid.contactCenter.helpers.QueueAgentsHelper;
import com.lanralin.snapmobileandroid.contactCenter.helpers.QueueCallersWaitingHelper;

public class QueueDetailsRepository {
    public final QueueAgentsHelper agentsHelper;
    public final QueueCallersWaitingHelper callersWaitingHelper;

    public static QueueDetailsRepository instance;

    public QueueDetailsRepository() {
        if (QueueAgentsHelper.instance == null)
            QueueAgentsHelper.instance = new QueueAgentsHelper();
        agentsHelper = QueueAgentsHelper.instance;
        if (QueueCallersWaitingHelper.instance == null)
            QueueCallersWaitingHelper.instance = new QueueCallersWaitingHelper();
        callersWaitingHelper = QueueCallersWaitingHelper.instance;
    }
}
