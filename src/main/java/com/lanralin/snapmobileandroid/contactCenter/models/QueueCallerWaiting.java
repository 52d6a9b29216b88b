/*
 * Describes one caller waiting in a queue: caller and called numbers, queue and agent ids,
 * position, status, domain and wait start time, all set directly on public fields after the no-arg
 * constructor. Identity rests on callerId, agentId and queueId alone.
 */
package com.lanralin.snapmobileandroid.contactCenter.models;

import java.io.Serializable;
import java.util.Objects;

public class QueueCallerWaiting implements Serializable {

    public String callerName;
    public String callerNumber;
    public String calledNumber;

    public String queueId;
    public String agentId;
    public int position;
    public String callerId;
    public String status;
    public String domain;
    public long waitStartTime;


    public QueueCallerWaiting() {
    }
    /**
     * Two entries are equal when callerId, agentId and queueId all match null-safely; position,
     * status and wait time are ignored, so the same caller with an updated position compares
     * equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof QueueCallerWaiting) {
            QueueCallerWaiting other = (QueueCallerWaiting) obj;
            return Objects.equals(callerId, other.callerId)
                    && Objects.equals(agentId, other.agentId)
                    && Objects.equals(queueId, other.queueId);
        }
        return false;
    }

    /**
     * Hashes the same three fields that equals compares, so equal entries hash alike and behave
     * consistently as keys in hash-based collections.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(callerId, agentId, queueId);
    }

}
