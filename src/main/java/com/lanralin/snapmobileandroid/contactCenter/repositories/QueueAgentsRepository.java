/*
 * Holds the shared QueueAgentsHelper, creating it only while QueueAgentsHelper.instance is null,
 * so every repository and caller works on one helper and its data.
 */
package com.lanralin.snapmobileandroid.contactCenter.repositories;

import com.lanralin.snapmobileandroid.contactCenter.helpers.QueueAgentsHelper;

public class QueueAgentsRepository {
    public final QueueAgentsHelper helper;

    public static QueueAgentsRepository instance;

    public QueueAgentsRepository() {
        if (QueueAgentsHelper.instance == null)
            QueueAgentsHelper.instance = new QueueAgentsHelper();

        helper = QueueAgentsHelper.instance;
    }
}
