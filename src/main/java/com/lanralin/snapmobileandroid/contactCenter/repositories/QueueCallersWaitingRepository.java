/*
 * Holds the shared QueueCallersWaitingHelper, creating it only while
 * QueueCallersWaitingHelper.instance is null, so every repository built afterwards and every other
 * user of that static share one helper and its data.
 */
package com.lanralin.snapmobileandroid.contactCenter.repositories;

import com.lanralin.snapmobileandroid.contactCenter.helpers.QueueCallersWaitingHelper;

public class QueueCallersWaitingRepository {
    public final QueueCallersWaitingHelper helper;

    public static QueueCallersWaitingRepository instance;

    public QueueCallersWaitingRepository() {
        if (QueueCallersWaitingHelper.instance == null)
            QueueCallersWaitingHelper.instance = new QueueCallersWaitingHelper();

        helper = QueueCallersWaitingHelper.instance;
    }
}
