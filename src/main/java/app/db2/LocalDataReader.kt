/*
 * Maps an integer kind to one database job behind a single callback signature. The jobs are
 * reading a whole table into model objects, deleting every row of a table, stepping a statement
 * handed in by the caller, or collecting the integers in a statement's first column. Each table
 * job prepares its own statement from the connection passed as the argument, resolves column
 * positions once, steps through the rows, converts each column by its stored form and closes the
 * statement in a finally block. The type of the argument and of the result depend on kind alone,
 * so a caller must pass the matching object and cast the returned Any? itself. Instances hold no
 * state beyond kind.
 */
package app.db2

import android.net.Uri

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue
import com.lanralin.snapmobileandroid.models.CallHistory
import com.lanralin.snapmobileandroid.models.MMSItem
import com.lanralin.snapmobileandroid.models.PhoneContact
import com.lanralin.snapmobileandroid.models.ServerContact
import com.lanralin.snapmobileandroid.models.Voicemail
import com.lanralin.snapmobileandroid.objects.Converters
import com.lanralin.snapmobileandroid.video.models.VideoMeeting

import java.util.Date

/** Shared callback whose work (a table read, a delete or a statement step) is chosen by [kind]. */
class LocalDataReader(
    val kind: Int,
) : (Any?) -> Any? {

    /**
     * Runs the job chosen by kind on p1 and returns its result as Any?. Kinds 1, 3, 4, 6, 8, 11
     * and 12 return a MutableList of models, and kinds 5, 10 and 13 return the changed-row count
     * as an Int. Kinds 7 and 9 return null, kinds 2 and 14 return a Boolean, and every other kind
     * returns a Set of Int. In every branch but kind 2, the cast of p1 on the first line fails
     * with an exception when the argument has the wrong type, before any SQL runs.
     */
    override operator fun invoke(p1: Any?): Any? {
        // Every branch returns from inside itself, so the when only dispatches and no code runs
        // after it. A kind outside 1 to 14, including 0 and negative values, falls to the else
        // branch at the end.
        when(kind) {
            1 -> {
                // Kind 1 reads every row of video_meeting_table. The query has no ORDER BY, so the
                // list comes back in whatever order SQLite yields the rows.
                val _stmt: SQLiteStatement = (p1 as SQLiteConnection).prepare("SELECT * FROM video_meeting_table")
                // The try begins only after prepare succeeds. If prepare throws, there is no
                // statement to close and the exception goes straight to the caller.
                try {
                    // Column positions are resolved by name once, before the first step, and
                    // reused for every row. getColumnIndexOrThrow throws if a name is missing from
                    // the result. If a column in the table is renamed without changing the name
                    // here, this branch fails before any row is read, and the finally block still
                    // closes the statement.
                    val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "start")
                    val _columnIndexOfStartInstanceTime: Int = getColumnIndexOrThrow(_stmt, "startInstance")
                    val _columnIndexOfCapacity: Int = getColumnIndexOrThrow(_stmt, "capacity")
                    val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
                    val _columnIndexOfAttendeeCount: Int = getColumnIndexOrThrow(_stmt, "attendeeCount")
                    val _columnIndexOfHideViewersList: Int = getColumnIndexOrThrow(_stmt, "hideViewersList")
                    val _columnIndexOfAllowPublicWithId: Int = getColumnIndexOrThrow(_stmt, "allowPublicWithId")
                    val _columnIndexOfEnableChat: Int = getColumnIndexOrThrow(_stmt, "enableChat")
                    val _columnIndexOfPasswordRequired: Int = getColumnIndexOrThrow(_stmt, "passwordRequired")
                    val _columnIndexOfIsRoom: Int = getColumnIndexOrThrow(_stmt, "isRoom")
                    val _columnIndexOfLock: Int = getColumnIndexOrThrow(_stmt, "lock")
                    val _columnIndexOfEnableChatHistory: Int = getColumnIndexOrThrow(_stmt, "enableChatHistory")
                    val _columnIndexOfRecordEnabled: Int = getColumnIndexOrThrow(_stmt, "recordEnabled")
                    val _columnIndexOfIcsSequence: Int = getColumnIndexOrThrow(_stmt, "icsSequence")
                    val _columnIndexOfWaitForHost: Int = getColumnIndexOrThrow(_stmt, "waitForHost")
                    val _columnIndexOfEnableQa: Int = getColumnIndexOrThrow(_stmt, "enableQa")
                    val _columnIndexOfHostsCanEdit: Int = getColumnIndexOrThrow(_stmt, "hostsCanEdit")
                    // The model's meetingId comes from the column named id. The lookup string must
                    // match the schema, not the property name.
                    val _columnIndexOfMeetingId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_stmt, "domain")
                    val _columnIndexOfTimeZone: Int = getColumnIndexOrThrow(_stmt, "timeZone")
                    val _columnIndexOfLayout: Int = getColumnIndexOrThrow(_stmt, "layout")
                    val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                    val _columnIndexOfChatSessionId: Int = getColumnIndexOrThrow(_stmt, "chatSessionId")
                    val _columnIndexOfInstanceId: Int = getColumnIndexOrThrow(_stmt, "instanceId")
                    val _columnIndexOfIcsUuid: Int = getColumnIndexOrThrow(_stmt, "icsUuid")
                    val _columnIndexOfInstanceIdStart: Int = getColumnIndexOrThrow(_stmt, "instanceIdStart")
                    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                    val _columnIndexOfVideoShare: Int = getColumnIndexOrThrow(_stmt, "videoShare")
                    // updateTimestamp is read as text. The start and startInstance times above are
                    // read as Longs.
                    val _columnIndexOfUpdateTimestamp: Int = getColumnIndexOrThrow(_stmt, "updateTimestamp")
                    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfUser: Int = getColumnIndexOrThrow(_stmt, "user")
                    val _columnIndexOfRrule: Int = getColumnIndexOrThrow(_stmt, "rrule")
                    val _columnIndexOfPresenter: Int = getColumnIndexOrThrow(_stmt, "presenter")
                    val _columnIndexOfPresentationTransferredBy: Int = getColumnIndexOrThrow(_stmt, "presentationTransferredBy")
                    val _columnIndexOfAudioShare: Int = getColumnIndexOrThrow(_stmt, "audioShare")
                    val _columnIndexOfRegistrationId: Int = getColumnIndexOrThrow(_stmt, "registrationId")
                    val _columnIndexOfStartLocal: Int = getColumnIndexOrThrow(_stmt, "startLocal")
                    val _columnIndexOfDialInNumbers: Int = getColumnIndexOrThrow(_stmt, "dialInNumbers")
                    val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                    val _columnIndexOfHostname: Int = getColumnIndexOrThrow(_stmt, "hostname")
                    val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
                    val _columnIndexOfLockAllowed: Int = getColumnIndexOrThrow(_stmt, "lockAllowed")
                    val _result: MutableList<VideoMeeting> = mutableListOf()
                    // Rows are collected until step() returns false. An empty table gives an empty
                    // list, not null.
                    while (_stmt.step()) {
                        val _item: VideoMeeting
                        val _tmpStartTime: Long
                        // Integer columns are read with getLong without a null check. In SQLite, a
                        // NULL read as an integer yields 0, so a missing start time becomes 0
                        // rather than null.
                        _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
                        val _tmpStartInstanceTime: Long
                        _tmpStartInstanceTime = _stmt.getLong(_columnIndexOfStartInstanceTime)
                        val _tmpCapacity: Int
                        // Narrowing with toInt keeps only the low 32 bits of the stored value. For
                        // example, 4294967297 becomes 1 and 3000000000 becomes -1294967296, so
                        // values outside the Int range come back changed without any error.
                        _tmpCapacity = _stmt.getLong(_columnIndexOfCapacity).toInt()
                        val _tmpDuration: Int
                        _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
                        val _tmpAttendeeCount: Int
                        _tmpAttendeeCount = _stmt.getLong(_columnIndexOfAttendeeCount).toInt()
                        val _tmpHideViewersList: Boolean
                        val _tmp: Int
                        // Flags are stored as integers and read back as value != 0 after narrowing
                        // to Int. Both 1 and 2 give true, while 0 and NULL give false. Because the
                        // test runs after toInt, a stored 4294967296 narrows to 0 and reads as
                        // false.
                        _tmp = _stmt.getLong(_columnIndexOfHideViewersList).toInt()
                        _tmpHideViewersList = _tmp != 0
                        val _tmpAllowPublicWithId: Boolean
                        val _tmp_1: Int
                        _tmp_1 = _stmt.getLong(_columnIndexOfAllowPublicWithId).toInt()
                        _tmpAllowPublicWithId = _tmp_1 != 0
                        val _tmpEnableChat: Boolean
                        val _tmp_2: Int
                        _tmp_2 = _stmt.getLong(_columnIndexOfEnableChat).toInt()
                        _tmpEnableChat = _tmp_2 != 0
                        val _tmpPasswordRequired: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _stmt.getLong(_columnIndexOfPasswordRequired).toInt()
                        _tmpPasswordRequired = _tmp_3 != 0
                        val _tmpIsRoom: Boolean
                        val _tmp_4: Int
                        _tmp_4 = _stmt.getLong(_columnIndexOfIsRoom).toInt()
                        _tmpIsRoom = _tmp_4 != 0
                        val _tmpLock: Boolean
                        val _tmp_5: Int
                        _tmp_5 = _stmt.getLong(_columnIndexOfLock).toInt()
                        _tmpLock = _tmp_5 != 0
                        val _tmpEnableChatHistory: Boolean
                        val _tmp_6: Int
                        _tmp_6 = _stmt.getLong(_columnIndexOfEnableChatHistory).toInt()
                        _tmpEnableChatHistory = _tmp_6 != 0
                        val _tmpRecordEnabled: Boolean
                        val _tmp_7: Int
                        _tmp_7 = _stmt.getLong(_columnIndexOfRecordEnabled).toInt()
                        _tmpRecordEnabled = _tmp_7 != 0
                        val _tmpIcsSequence: Boolean
                        val _tmp_8: Int
                        _tmp_8 = _stmt.getLong(_columnIndexOfIcsSequence).toInt()
                        // icsSequence goes through the same flag rule. A stored 5 arrives as true
                        // and the number itself is not kept.
                        _tmpIcsSequence = _tmp_8 != 0
                        val _tmpWaitForHost: Boolean
                        val _tmp_9: Int
                        _tmp_9 = _stmt.getLong(_columnIndexOfWaitForHost).toInt()
                        _tmpWaitForHost = _tmp_9 != 0
                        val _tmpEnableQa: Boolean
                        val _tmp_10: Int
                        _tmp_10 = _stmt.getLong(_columnIndexOfEnableQa).toInt()
                        _tmpEnableQa = _tmp_10 != 0
                        val _tmpHostsCanEdit: Boolean
                        val _tmp_11: Int
                        _tmp_11 = _stmt.getLong(_columnIndexOfHostsCanEdit).toInt()
                        _tmpHostsCanEdit = _tmp_11 != 0
                        val _tmpMeetingId: String?
                        if (_stmt.isNull(_columnIndexOfMeetingId)) {
                            _tmpMeetingId = null
                        } else {
                            _tmpMeetingId = _stmt.getText(_columnIndexOfMeetingId)
                        }
                        val _tmpDomain: String?
                        if (_stmt.isNull(_columnIndexOfDomain)) {
                            _tmpDomain = null
                        } else {
                            _tmpDomain = _stmt.getText(_columnIndexOfDomain)
                        }
                        val _tmpTimeZone: String?
                        if (_stmt.isNull(_columnIndexOfTimeZone)) {
                            _tmpTimeZone = null
                        } else {
                            _tmpTimeZone = _stmt.getText(_columnIndexOfTimeZone)
                        }
                        val _tmpLayout: String?
                        if (_stmt.isNull(_columnIndexOfLayout)) {
                            _tmpLayout = null
                        } else {
                            _tmpLayout = _stmt.getText(_columnIndexOfLayout)
                        }
                        val _tmpStatus: String?
                        if (_stmt.isNull(_columnIndexOfStatus)) {
                            _tmpStatus = null
                        } else {
                            _tmpStatus = _stmt.getText(_columnIndexOfStatus)
                        }
                        val _tmpChatSessionId: String?
                        if (_stmt.isNull(_columnIndexOfChatSessionId)) {
                            _tmpChatSessionId = null
                        } else {
                            _tmpChatSessionId = _stmt.getText(_columnIndexOfChatSessionId)
                        }
                        val _tmpInstanceId: String?
                        if (_stmt.isNull(_columnIndexOfInstanceId)) {
                            _tmpInstanceId = null
                        } else {
                            _tmpInstanceId = _stmt.getText(_columnIndexOfInstanceId)
                        }
                        val _tmpIcsUuid: String?
                        if (_stmt.isNull(_columnIndexOfIcsUuid)) {
                            _tmpIcsUuid = null
                        } else {
                            _tmpIcsUuid = _stmt.getText(_columnIndexOfIcsUuid)
                        }
                        val _tmpInstanceIdStart: String?
                        if (_stmt.isNull(_columnIndexOfInstanceIdStart)) {
                            _tmpInstanceIdStart = null
                        } else {
                            _tmpInstanceIdStart = _stmt.getText(_columnIndexOfInstanceIdStart)
                        }
                        val _tmpDescription: String?
                        if (_stmt.isNull(_columnIndexOfDescription)) {
                            _tmpDescription = null
                        } else {
                            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                        }
                        val _tmpVideoShare: String?
                        if (_stmt.isNull(_columnIndexOfVideoShare)) {
                            _tmpVideoShare = null
                        } else {
                            _tmpVideoShare = _stmt.getText(_columnIndexOfVideoShare)
                        }
                        val _tmpUpdateTimestamp: String?
                        if (_stmt.isNull(_columnIndexOfUpdateTimestamp)) {
                            _tmpUpdateTimestamp = null
                        } else {
                            _tmpUpdateTimestamp = _stmt.getText(_columnIndexOfUpdateTimestamp)
                        }
                        val _tmpName: String?
                        if (_stmt.isNull(_columnIndexOfName)) {
                            _tmpName = null
                        } else {
                            _tmpName = _stmt.getText(_columnIndexOfName)
                        }
                        val _tmpUser: String?
                        if (_stmt.isNull(_columnIndexOfUser)) {
                            _tmpUser = null
                        } else {
                            _tmpUser = _stmt.getText(_columnIndexOfUser)
                        }
                        val _tmpRrule: String?
                        if (_stmt.isNull(_columnIndexOfRrule)) {
                            _tmpRrule = null
                        } else {
                            _tmpRrule = _stmt.getText(_columnIndexOfRrule)
                        }
                        val _tmpPresenter: String?
                        if (_stmt.isNull(_columnIndexOfPresenter)) {
                            _tmpPresenter = null
                        } else {
                            _tmpPresenter = _stmt.getText(_columnIndexOfPresenter)
                        }
                        val _tmpPresentationTransferredBy: String?
                        if (_stmt.isNull(_columnIndexOfPresentationTransferredBy)) {
                            _tmpPresentationTransferredBy = null
                        } else {
                            _tmpPresentationTransferredBy = _stmt.getText(_columnIndexOfPresentationTransferredBy)
                        }
                        val _tmpAudioShare: String?
                        if (_stmt.isNull(_columnIndexOfAudioShare)) {
                            _tmpAudioShare = null
                        } else {
                            _tmpAudioShare = _stmt.getText(_columnIndexOfAudioShare)
                        }
                        val _tmpRegistrationId: String?
                        if (_stmt.isNull(_columnIndexOfRegistrationId)) {
                            _tmpRegistrationId = null
                        } else {
                            _tmpRegistrationId = _stmt.getText(_columnIndexOfRegistrationId)
                        }
                        val _tmpStartLocal: String?
                        if (_stmt.isNull(_columnIndexOfStartLocal)) {
                            _tmpStartLocal = null
                        } else {
                            _tmpStartLocal = _stmt.getText(_columnIndexOfStartLocal)
                        }
                        val _tmpDialInNumbers: String?
                        if (_stmt.isNull(_columnIndexOfDialInNumbers)) {
                            _tmpDialInNumbers = null
                        } else {
                            _tmpDialInNumbers = _stmt.getText(_columnIndexOfDialInNumbers)
                        }
                        val _tmpType: String?
                        if (_stmt.isNull(_columnIndexOfType)) {
                            _tmpType = null
                        } else {
                            _tmpType = _stmt.getText(_columnIndexOfType)
                        }
                        val _tmpHostname: String?
                        if (_stmt.isNull(_columnIndexOfHostname)) {
                            _tmpHostname = null
                        } else {
                            _tmpHostname = _stmt.getText(_columnIndexOfHostname)
                        }
                        val _tmpPassword: String?
                        if (_stmt.isNull(_columnIndexOfPassword)) {
                            _tmpPassword = null
                        } else {
                            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
                        }
                        val _tmpLockAllowed: String?
                        if (_stmt.isNull(_columnIndexOfLockAllowed)) {
                            _tmpLockAllowed = null
                        } else {
                            _tmpLockAllowed = _stmt.getText(_columnIndexOfLockAllowed)
                        }
                        // The meeting is built with its no-argument constructor and then filled
                        // property by property, so each column maps to a property by name rather
                        // than by argument position. A new column needs its own index lookup, its
                        // own read and its own assignment.
                        _item =
                            VideoMeeting()
                        _item.startTime = _tmpStartTime
                        _item.startInstanceTime = _tmpStartInstanceTime
                        _item.capacity = _tmpCapacity
                        _item.duration = _tmpDuration
                        _item.attendeeCount = _tmpAttendeeCount
                        _item.hideViewersList = _tmpHideViewersList
                        _item.allowPublicWithId = _tmpAllowPublicWithId
                        _item.enableChat = _tmpEnableChat
                        _item.passwordRequired = _tmpPasswordRequired
                        _item.isRoom = _tmpIsRoom
                        _item.lock = _tmpLock
                        _item.enableChatHistory = _tmpEnableChatHistory
                        _item.recordEnabled = _tmpRecordEnabled
                        _item.icsSequence = _tmpIcsSequence
                        _item.waitForHost = _tmpWaitForHost
                        _item.enableQa = _tmpEnableQa
                        _item.hostsCanEdit = _tmpHostsCanEdit
                        _item.meetingId = _tmpMeetingId
                        _item.domain = _tmpDomain
                        _item.timeZone = _tmpTimeZone
                        _item.layout = _tmpLayout
                        _item.status = _tmpStatus
                        _item.chatSessionId = _tmpChatSessionId
                        _item.instanceId = _tmpInstanceId
                        _item.icsUuid = _tmpIcsUuid
                        _item.instanceIdStart = _tmpInstanceIdStart
                        _item.description = _tmpDescription
                        _item.videoShare = _tmpVideoShare
                        _item.updateTimestamp = _tmpUpdateTimestamp
                        _item.name = _tmpName
                        _item.user = _tmpUser
                        _item.rrule = _tmpRrule
                        _item.presenter = _tmpPresenter
                        _item.presentationTransferredBy = _tmpPresentationTransferredBy
                        _item.audioShare = _tmpAudioShare
                        _item.registrationId = _tmpRegistrationId
                        _item.startLocal = _tmpStartLocal
                        _item.dialInNumbers = _tmpDialInNumbers
                        _item.type = _tmpType
                        _item.hostname = _tmpHostname
                        _item.password = _tmpPassword
                        _item.lockAllowed = _tmpLockAllowed
                        // Each row yields a new object, appended in step order. The list order is
                        // therefore the order in which SQLite returned the rows.
                        _result.add(_item)
                    }
                    // Returning inside try still runs the finally block, so the statement is
                    // closed before the caller receives the list.
                    return _result
                } finally {
                    // The close runs on every exit: after a normal return, or after an exception
                    // from a column lookup, a step or a conversion. A failed read therefore does
                    // not leave this prepared statement open.
                    _stmt.close()
                }
            }
            // Kind 2 touches no database. It only reports whether the argument is null: true for
            // null, false for any non-null value whatever its type.
            2 -> return p1 == null
            3 -> {
                // Kind 3 reads every row of my_queue_table into MyQueue objects. It also has no
                // ORDER BY.
                val _stmt: SQLiteStatement = (p1 as SQLiteConnection).prepare("SELECT * FROM my_queue_table")
                try {
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_stmt, "domain")
                    val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                    val _columnIndexOfDefaultUser: Int = getColumnIndexOrThrow(_stmt, "defaultUser")
                    val _columnIndexOfQueueOption: Int = getColumnIndexOrThrow(_stmt, "queueOption")
                    val _columnIndexOfMaxTime: Int = getColumnIndexOrThrow(_stmt, "maxTime")
                    val _columnIndexOfWaitLimit: Int = getColumnIndexOrThrow(_stmt, "waitLimit")
                    val _columnIndexOfLengthLimit: Int = getColumnIndexOrThrow(_stmt, "lengthLimit")
                    val _columnIndexOfAgentRequired: Int = getColumnIndexOrThrow(_stmt, "agentRequired")
                    val _columnIndexOfCallbackMaxHours: Int = getColumnIndexOrThrow(_stmt, "callbackMaxHours")
                    val _columnIndexOfQueuedCallCount: Int = getColumnIndexOrThrow(_stmt, "queuedCallCount")
                    val _columnIndexOfAgentCount: Int = getColumnIndexOrThrow(_stmt, "agentCount")
                    val _columnIndexOfHuntGroupOption: Int = getColumnIndexOrThrow(_stmt, "huntGroupOption")
                    val _columnIndexOfConnectTo: Int = getColumnIndexOrThrow(_stmt, "connectTo")
                    val _columnIndexOfRunStats: Int = getColumnIndexOrThrow(_stmt, "runStats")
                    val _columnIndexOfString1st: Int = getColumnIndexOrThrow(_stmt, "string1st")
                    val _columnIndexOfStringInc: Int = getColumnIndexOrThrow(_stmt, "stringInc")
                    val _columnIndexOfAutoLogout: Int = getColumnIndexOrThrow(_stmt, "autoLogout")
                    val _columnIndexOfAgentsAvailable: Int = getColumnIndexOrThrow(_stmt, "agentsAvailable")
                    val _result: MutableList<MyQueue> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: MyQueue
                        // The queue id is read as nullable text, so a row with a NULL id still
                        // produces an object, with a null id.
                        val _tmpId: String?
                        if (_stmt.isNull(_columnIndexOfId)) {
                            _tmpId = null
                        } else {
                            _tmpId = _stmt.getText(_columnIndexOfId)
                        }
                        val _tmpName: String?
                        if (_stmt.isNull(_columnIndexOfName)) {
                            _tmpName = null
                        } else {
                            _tmpName = _stmt.getText(_columnIndexOfName)
                        }
                        val _tmpDomain: String?
                        if (_stmt.isNull(_columnIndexOfDomain)) {
                            _tmpDomain = null
                        } else {
                            _tmpDomain = _stmt.getText(_columnIndexOfDomain)
                        }
                        val _tmpDescription: String?
                        if (_stmt.isNull(_columnIndexOfDescription)) {
                            _tmpDescription = null
                        } else {
                            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                        }
                        val _tmpDefaultUser: String?
                        if (_stmt.isNull(_columnIndexOfDefaultUser)) {
                            _tmpDefaultUser = null
                        } else {
                            _tmpDefaultUser = _stmt.getText(_columnIndexOfDefaultUser)
                        }
                        val _tmpQueueOption: String?
                        if (_stmt.isNull(_columnIndexOfQueueOption)) {
                            _tmpQueueOption = null
                        } else {
                            _tmpQueueOption = _stmt.getText(_columnIndexOfQueueOption)
                        }
                        // Fields such as maxTime, waitLimit and queuedCallCount are read as text
                        // rather than numbers, so the model holds whatever string SQLite returns.
                        // A stored integer 30 arrives as "30".
                        val _tmpMaxTime: String?
                        if (_stmt.isNull(_columnIndexOfMaxTime)) {
                            _tmpMaxTime = null
                        } else {
                            _tmpMaxTime = _stmt.getText(_columnIndexOfMaxTime)
                        }
                        val _tmpWaitLimit: String?
                        if (_stmt.isNull(_columnIndexOfWaitLimit)) {
                            _tmpWaitLimit = null
                        } else {
                            _tmpWaitLimit = _stmt.getText(_columnIndexOfWaitLimit)
                        }
                        val _tmpLengthLimit: String?
                        if (_stmt.isNull(_columnIndexOfLengthLimit)) {
                            _tmpLengthLimit = null
                        } else {
                            _tmpLengthLimit = _stmt.getText(_columnIndexOfLengthLimit)
                        }
                        val _tmpAgentRequired: String?
                        if (_stmt.isNull(_columnIndexOfAgentRequired)) {
                            _tmpAgentRequired = null
                        } else {
                            _tmpAgentRequired = _stmt.getText(_columnIndexOfAgentRequired)
                        }
                        val _tmpCallbackMaxHours: String?
                        if (_stmt.isNull(_columnIndexOfCallbackMaxHours)) {
                            _tmpCallbackMaxHours = null
                        } else {
                            _tmpCallbackMaxHours = _stmt.getText(_columnIndexOfCallbackMaxHours)
                        }
                        val _tmpQueuedCallCount: String?
                        if (_stmt.isNull(_columnIndexOfQueuedCallCount)) {
                            _tmpQueuedCallCount = null
                        } else {
                            _tmpQueuedCallCount = _stmt.getText(_columnIndexOfQueuedCallCount)
                        }
                        val _tmpAgentCount: String?
                        if (_stmt.isNull(_columnIndexOfAgentCount)) {
                            _tmpAgentCount = null
                        } else {
                            _tmpAgentCount = _stmt.getText(_columnIndexOfAgentCount)
                        }
                        val _tmpHuntGroupOption: String?
                        if (_stmt.isNull(_columnIndexOfHuntGroupOption)) {
                            _tmpHuntGroupOption = null
                        } else {
                            _tmpHuntGroupOption = _stmt.getText(_columnIndexOfHuntGroupOption)
                        }
                        val _tmpConnectTo: String?
                        if (_stmt.isNull(_columnIndexOfConnectTo)) {
                            _tmpConnectTo = null
                        } else {
                            _tmpConnectTo = _stmt.getText(_columnIndexOfConnectTo)
                        }
                        val _tmpRunStats: String?
                        if (_stmt.isNull(_columnIndexOfRunStats)) {
                            _tmpRunStats = null
                        } else {
                            _tmpRunStats = _stmt.getText(_columnIndexOfRunStats)
                        }
                        val _tmpString1st: String?
                        if (_stmt.isNull(_columnIndexOfString1st)) {
                            _tmpString1st = null
                        } else {
                            _tmpString1st = _stmt.getText(_columnIndexOfString1st)
                        }
                        val _tmpStringInc: String?
                        if (_stmt.isNull(_columnIndexOfStringInc)) {
                            _tmpStringInc = null
                        } else {
                            _tmpStringInc = _stmt.getText(_columnIndexOfStringInc)
                        }
                        // autoLogout is the only flag in this table and follows the nonzero rule.
                        // A NULL reads as false.
                        val _tmpAutoLogout: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfAutoLogout).toInt()
                        _tmpAutoLogout = _tmp != 0
                        val _tmpAgentsAvailable: Int
                        // agentsAvailable is the only field in this table read as a number. NULL
                        // becomes 0, and values beyond the Int range are narrowed by toInt.
                        _tmpAgentsAvailable = _stmt.getLong(_columnIndexOfAgentsAvailable).toInt()
                        // MyQueue takes all twenty values by position, so the argument order must
                        // match the constructor's parameter order exactly. Since most of them are
                        // String?, swapping two would still compile and would put values in the
                        // wrong fields without any error.
                        _item =
                            MyQueue(_tmpId, _tmpName, _tmpDomain, _tmpDescription, _tmpDefaultUser, _tmpQueueOption, _tmpMaxTime, _tmpWaitLimit, _tmpLengthLimit, _tmpAgentRequired, _tmpCallbackMaxHours, _tmpQueuedCallCount, _tmpAgentCount, _tmpHuntGroupOption, _tmpConnectTo, _tmpRunStats, _tmpString1st, _tmpStringInc, _tmpAutoLogout, _tmpAgentsAvailable)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            4 -> {
                // Kind 4 reads call_history_table sorted by the time column, descending. That
                // column is read below as text, so the order follows SQLite's comparison of the
                // stored time values.
                val _stmt: SQLiteStatement = (p1 as SQLiteConnection).prepare("SELECT * FROM call_history_table ORDER BY time DESC")
                try {
                    val _columnIndexOfIsRefreshed: Int = getColumnIndexOrThrow(_stmt, "isRefreshed")
                    val _columnIndexOfCurrentDate: Int = getColumnIndexOrThrow(_stmt, "currentDate")
                    val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
                    val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
                    val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "number")
                    val _columnIndexOfDomain: Int = getColumnIndexOrThrow(_stmt, "domain")
                    val _columnIndexOfContact: Int = getColumnIndexOrThrow(_stmt, "contact")
                    val _columnIndexOfQueueName: Int = getColumnIndexOrThrow(_stmt, "queueName")
                    val _columnIndexOfByAction: Int = getColumnIndexOrThrow(_stmt, "byAction")
                    val _columnIndexOfBySub: Int = getColumnIndexOrThrow(_stmt, "bySub")
                    val _columnIndexOfByDomain: Int = getColumnIndexOrThrow(_stmt, "byDomain")
                    val _columnIndexOfOrigDomain: Int = getColumnIndexOrThrow(_stmt, "origDomain")
                    val _result: MutableList<CallHistory> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: CallHistory
                        val _tmpRefreshed: Boolean
                        val _tmp: Int
                        // isRefreshed is stored as an integer flag. NULL and 0 both give false.
                        _tmp = _stmt.getLong(_columnIndexOfIsRefreshed).toInt()
                        _tmpRefreshed = _tmp != 0
                        val _tmpCurrentDate: Date?
                        val _tmp_1: String?
                        if (_stmt.isNull(_columnIndexOfCurrentDate)) {
                            _tmp_1 = null
                        } else {
                            _tmp_1 = _stmt.getText(_columnIndexOfCurrentDate)
                        }
                        // The stored date is text. The raw value, or null when the column is NULL,
                        // is handed to Converters.toDate. Whatever that returns, null included,
                        // becomes currentDate.
                        _tmpCurrentDate = Converters.toDate(_tmp_1)
                        val _tmpDuration: Int
                        _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
                        val _tmpTime: String?
                        if (_stmt.isNull(_columnIndexOfTime)) {
                            _tmpTime = null
                        } else {
                            _tmpTime = _stmt.getText(_columnIndexOfTime)
                        }
                        val _tmpType: Int
                        // type is read as an Int here, whereas the video meeting and voicemail
                        // branches read their type columns as text. A NULL type becomes 0.
                        _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
                        val _tmpName: String?
                        if (_stmt.isNull(_columnIndexOfName)) {
                            _tmpName = null
                        } else {
                            _tmpName = _stmt.getText(_columnIndexOfName)
                        }
                        val _tmpNumber: String?
                        if (_stmt.isNull(_columnIndexOfNumber)) {
                            _tmpNumber = null
                        } else {
                            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
                        }
                        val _tmpDomain: String?
                        if (_stmt.isNull(_columnIndexOfDomain)) {
                            _tmpDomain = null
                        } else {
                            _tmpDomain = _stmt.getText(_columnIndexOfDomain)
                        }
                        val _tmpContact: PhoneContact?
                        val _tmp_2: String?
                        if (_stmt.isNull(_columnIndexOfContact)) {
                            _tmp_2 = null
                        } else {
                            _tmp_2 = _stmt.getText(_columnIndexOfContact)
                        }
                        // The contact is stored as text in this table and turned back into a
                        // PhoneContact by Converters.toPhoneContact. That converter receives null
                        // when the column is NULL.
                        _tmpContact = Converters.toPhoneContact(_tmp_2)
                        val _tmpQueueName: String?
                        if (_stmt.isNull(_columnIndexOfQueueName)) {
                            _tmpQueueName = null
                        } else {
                            _tmpQueueName = _stmt.getText(_columnIndexOfQueueName)
                        }
                        val _tmpByAction: String?
                        if (_stmt.isNull(_columnIndexOfByAction)) {
                            _tmpByAction = null
                        } else {
                            _tmpByAction = _stmt.getText(_columnIndexOfByAction)
                        }
                        val _tmpBySub: String?
                        if (_stmt.isNull(_columnIndexOfBySub)) {
                            _tmpBySub = null
                        } else {
                            _tmpBySub = _stmt.getText(_columnIndexOfBySub)
                        }
                        val _tmpByDomain: String?
                        if (_stmt.isNull(_columnIndexOfByDomain)) {
                            _tmpByDomain = null
                        } else {
                            _tmpByDomain = _stmt.getText(_columnIndexOfByDomain)
                        }
                        val _tmpOrigDomain: String?
                        if (_stmt.isNull(_columnIndexOfOrigDomain)) {
                            _tmpOrigDomain = null
                        } else {
                            _tmpOrigDomain = _stmt.getText(_columnIndexOfOrigDomain)
                        }
                        // CallHistory is filled by property assignment. The isRefreshed column
                        // reaches the isRefreshed property through the local _tmpRefreshed.
                        _item =
                            CallHistory()
                        _item.isRefreshed = _tmpRefreshed
                        _item.currentDate = _tmpCurrentDate
                        _item.duration = _tmpDuration
                        _item.time = _tmpTime
                        _item.type = _tmpType
                        _item.name = _tmpName
                        _item.number = _tmpNumber
                        _item.domain = _tmpDomain
                        _item.contact = _tmpContact
                        _item.queueName = _tmpQueueName
                        _item.byAction = _tmpByAction
                        _item.bySub = _tmpBySub
                        _item.byDomain = _tmpByDomain
                        _item.origDomain = _tmpOrigDomain
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            5 -> {
                // Kind 5 deletes every row of call_history_table and returns the number of rows
                // removed, as an Int.
                val __db: SQLiteConnection = p1 as SQLiteConnection
                val _stmt: SQLiteStatement = __db.prepare("DELETE FROM call_history_table")
                try {
                    val _result: Int
                    // A DELETE yields no result rows, so one step runs the whole statement. The
                    // Boolean that step returns is ignored.
                    _stmt.step()
                    // The count is read after the step on the same connection, so it reflects this
                    // DELETE. Clearing a table of 12 rows returns 12, and an already empty table
                    // returns 0. Running another statement on this connection between the step and
                    // this read would change the number.
                    _result = getTotalChangedRows(__db)
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            6 -> {
                // Kind 6 reads every local contact, sorted by first_name ascending. In SQLite,
                // NULL sorts before any text in ascending order, so contacts with no first name
                // come first.
                val _stmt: SQLiteStatement = (p1 as SQLiteConnection).prepare("SELECT * FROM contact_table ORDER BY first_name ASC")
                try {
                    val _columnIndexOfFirstName: Int = getColumnIndexOrThrow(_stmt, "first_name")
                    val _columnIndexOfLastName: Int = getColumnIndexOrThrow(_stmt, "last_name")
                    val _columnIndexOfWorkNumber: Int = getColumnIndexOrThrow(_stmt, "work_number")
                    val _columnIndexOfHomeNumber: Int = getColumnIndexOrThrow(_stmt, "home_number")
                    val _columnIndexOfCellNumber: Int = getColumnIndexOrThrow(_stmt, "cell_number")
                    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                    val _columnIndexOfIsStarred: Int = getColumnIndexOrThrow(_stmt, "starred")
                    val _columnIndexOfCompanyName: Int = getColumnIndexOrThrow(_stmt, "company_name")
                    val _columnIndexOfCompanyTitle: Int = getColumnIndexOrThrow(_stmt, "company_title")
                    val _columnIndexOfWorkAddress: Int = getColumnIndexOrThrow(_stmt, "work_address")
                    val _columnIndexOfHomeAddress: Int = getColumnIndexOrThrow(_stmt, "home_address")
                    val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
                    val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
                    // The customNumbers property reads the column custom_numbers. Several
                    // properties here use snake_case column names, so each lookup string must
                    // follow the table, not the property.
                    val _columnIndexOfCustomNumbersByPhoneContact: Int = getColumnIndexOrThrow(_stmt, "custom_numbers")
                    val _columnIndexOfExtension: Int = getColumnIndexOrThrow(_stmt, "extension")
                    val _columnIndexOfIsContactUpdated: Int = getColumnIndexOrThrow(_stmt, "isContactUpdated")
                    val _columnIndexOfPresenceString: Int = getColumnIndexOrThrow(_stmt, "presenceString")
                    val _columnIndexOfPresence: Int = getColumnIndexOrThrow(_stmt, "presence")
                    val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
                    val _columnIndexOfChatAvailable: Int = getColumnIndexOrThrow(_stmt, "chatAvailable")
                    val _columnIndexOfCallHistoryFormattedNumber: Int = getColumnIndexOrThrow(_stmt, "callHistoryFormattedNumber")
                    val _result: MutableList<PhoneContact> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: PhoneContact
                        // The contact is created before any column is read and filled field by
                        // field. If a read fails part way through a row, the exception leaves the
                        // loop, so the half-filled object is never added to the list.
                        _item = PhoneContact()
                        if (_stmt.isNull(_columnIndexOfFirstName)) {
                            _item.firstName = null
                        } else {
                            _item.firstName = _stmt.getText(_columnIndexOfFirstName)
                        }
                        if (_stmt.isNull(_columnIndexOfLastName)) {
                            _item.lastName = null
                        } else {
                            _item.lastName = _stmt.getText(_columnIndexOfLastName)
                        }
                        if (_stmt.isNull(_columnIndexOfWorkNumber)) {
                            _item.workNumber = null
                        } else {
                            _item.workNumber = _stmt.getText(_columnIndexOfWorkNumber)
                        }
                        if (_stmt.isNull(_columnIndexOfHomeNumber)) {
                            _item.homeNumber = null
                        } else {
                            _item.homeNumber = _stmt.getText(_columnIndexOfHomeNumber)
                        }
                        if (_stmt.isNull(_columnIndexOfCellNumber)) {
                            _item.cellNumber = null
                        } else {
                            _item.cellNumber = _stmt.getText(_columnIndexOfCellNumber)
                        }
                        // id is read without a null check, as a Long narrowed to Int, so a NULL
                        // gives 0. Kind 11 reads the same column of this table as text instead.
                        _item.id = _stmt.getLong(_columnIndexOfId).toInt()
                        val _tmpIsStarred: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfIsStarred).toInt()
                        _tmpIsStarred = _tmp != 0
                        _item.starred = _tmpIsStarred
                        if (_stmt.isNull(_columnIndexOfCompanyName)) {
                            _item.companyName = null
                        } else {
                            _item.companyName = _stmt.getText(_columnIndexOfCompanyName)
                        }
                        if (_stmt.isNull(_columnIndexOfCompanyTitle)) {
                            _item.companyTitle = null
                        } else {
                            _item.companyTitle = _stmt.getText(_columnIndexOfCompanyTitle)
                        }
                        if (_stmt.isNull(_columnIndexOfWorkAddress)) {
                            _item.workAddress = null
                        } else {
                            _item.workAddress = _stmt.getText(_columnIndexOfWorkAddress)
                        }
                        if (_stmt.isNull(_columnIndexOfHomeAddress)) {
                            _item.homeAddress = null
                        } else {
                            _item.homeAddress = _stmt.getText(_columnIndexOfHomeAddress)
                        }
                        val _tmpWebsite: ArrayList<String>?
                        val _tmp_1: String?
                        if (_stmt.isNull(_columnIndexOfWebsite)) {
                            _tmp_1 = null
                        } else {
                            _tmp_1 = _stmt.getText(_columnIndexOfWebsite)
                        }
                        // website and email are single text columns turned into lists by
                        // Converters.toStringList. The converter receives null when the column is
                        // NULL, and the stored text format is whatever that converter reads.
                        _tmpWebsite = Converters.toStringList(_tmp_1)
                        _item.website = _tmpWebsite
                        val _tmpEmail: ArrayList<String>?
                        val _tmp_2: String?
                        if (_stmt.isNull(_columnIndexOfEmail)) {
                            _tmp_2 = null
                        } else {
                            _tmp_2 = _stmt.getText(_columnIndexOfEmail)
                        }
                        _tmpEmail = Converters.toStringList(_tmp_2)
                        _item.email = _tmpEmail
                        // custom_numbers stays as raw text on the model. No converter is applied
                        // to it.
                        if (_stmt.isNull(_columnIndexOfCustomNumbersByPhoneContact)) {
                            _item.customNumbers = null
                        } else {
                            _item.customNumbers = _stmt.getText(_columnIndexOfCustomNumbersByPhoneContact)
                        }
                        val _tmpExtension: String?
                        if (_stmt.isNull(_columnIndexOfExtension)) {
                            _tmpExtension = null
                        } else {
                            _tmpExtension = _stmt.getText(_columnIndexOfExtension)
                        }
                        _item.extension = _tmpExtension
                        val _tmpIsContactUpdated: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _stmt.getLong(_columnIndexOfIsContactUpdated).toInt()
                        _tmpIsContactUpdated = _tmp_3 != 0
                        _item.isContactUpdated = _tmpIsContactUpdated
                        val _tmpPresenceString: String?
                        if (_stmt.isNull(_columnIndexOfPresenceString)) {
                            _tmpPresenceString = null
                        } else {
                            _tmpPresenceString = _stmt.getText(_columnIndexOfPresenceString)
                        }
                        _item.presenceString = _tmpPresenceString
                        val _tmpPresence: Int
                        // presence is read as a plain Int, with NULL becoming 0. presenceString is
                        // held separately as text.
                        _tmpPresence = _stmt.getLong(_columnIndexOfPresence).toInt()
                        _item.presence = _tmpPresence
                        val _tmpTags: String?
                        if (_stmt.isNull(_columnIndexOfTags)) {
                            _tmpTags = null
                        } else {
                            _tmpTags = _stmt.getText(_columnIndexOfTags)
                        }
                        _item.tags = _tmpTags
                        val _tmpChatAvailable: Boolean
                        val _tmp_4: Int
                        _tmp_4 = _stmt.getLong(_columnIndexOfChatAvailable).toInt()
                        _tmpChatAvailable = _tmp_4 != 0
                        _item.chatAvailable = _tmpChatAvailable
                        if (_stmt.isNull(_columnIndexOfCallHistoryFormattedNumber)) {
                            _item.callHistoryFormattedNumber = null
                        } else {
                            _item.callHistoryFormattedNumber = _stmt.getText(_columnIndexOfCallHistoryFormattedNumber)
                        }
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            7 -> {
                // Kind 7 deletes every row of contact_table. Unlike kinds 5, 10 and 13, it does
                // not read the changed-row count and returns null, so the caller gets no number of
                // removed rows.
                val _stmt: SQLiteStatement = (p1 as SQLiteConnection).prepare("DELETE FROM contact_table")
                try {
                    _stmt.step()
                    return null
                } finally {
                    _stmt.close()
                }
            }
            8 -> {
                // Kind 8 reads media items sorted by date_modified, descending. That column is
                // read below as a full Long.
                val _stmt: SQLiteStatement = (p1 as SQLiteConnection).prepare("SELECT * FROM mms_item_table ORDER BY date_modified DESC")
                try {
                    val _columnIndexOfContentUri: Int = getColumnIndexOrThrow(_stmt, "content_uri")
                    val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "date_modified")
                    val _columnIndexOfIsVideo: Int = getColumnIndexOrThrow(_stmt, "is_video")
                    val _columnIndexOfRelativePath: Int = getColumnIndexOrThrow(_stmt, "relative_path")
                    val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
                    val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
                    val _result: MutableList<MMSItem> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: MMSItem
                        val _tmpContentUri: String?
                        if (_stmt.isNull(_columnIndexOfContentUri)) {
                            _tmpContentUri = null
                        } else {
                            _tmpContentUri = _stmt.getText(_columnIndexOfContentUri)
                        }
                        val _tmpDateModified: Long
                        // date_modified keeps its full Long width and is not narrowed. NULL
                        // becomes 0.
                        _tmpDateModified = _stmt.getLong(_columnIndexOfDateModified)
                        val _tmpIsVideo: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfIsVideo).toInt()
                        _tmpIsVideo = _tmp != 0
                        val _tmpRelativePath: String?
                        if (_stmt.isNull(_columnIndexOfRelativePath)) {
                            _tmpRelativePath = null
                        } else {
                            _tmpRelativePath = _stmt.getText(_columnIndexOfRelativePath)
                        }
                        val _tmpName: String?
                        if (_stmt.isNull(_columnIndexOfName)) {
                            _tmpName = null
                        } else {
                            _tmpName = _stmt.getText(_columnIndexOfName)
                        }
                        val _tmpDuration: Int
                        _tmpDuration = _stmt.getLong(_columnIndexOfDuration).toInt()
                        val _tmpSize: Int
                        // size is narrowed to Int. A stored 3000000000 becomes -1294967296, so
                        // values of 2147483648 or more arrive as a different, possibly negative
                        // number.
                        _tmpSize = _stmt.getLong(_columnIndexOfSize).toInt()
                        // The content_uri text is parsed into a Uri for every row. The constructor
                        // is positional and takes the relative path before the isVideo flag, the
                        // reverse of the order in which the columns are read. Keep the argument
                        // order tied to the constructor, not to the reads.
                        _item =
                            MMSItem(Uri.parse(_tmpContentUri), _tmpDateModified, _tmpRelativePath, _tmpIsVideo, _tmpName, _tmpDuration, _tmpSize)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            9 -> {
                // Kind 9 deletes every row of mms_item_table and returns null without reporting a
                // count.
                val _stmt: SQLiteStatement = (p1 as SQLiteConnection).prepare("DELETE FROM mms_item_table")
                try {
                    _stmt.step()
                    return null
                } finally {
                    _stmt.close()
                }
            }
            10 -> {
                // Kind 10 deletes every row of server_contact_table. It returns the number of rows
                // removed, read after the single step exactly as in kind 5.
                val __db: SQLiteConnection = p1 as SQLiteConnection
                val _stmt: SQLiteStatement = __db.prepare("DELETE FROM server_contact_table")
                try {
                    val _result: Int
                    _stmt.step()
                    _result = getTotalChangedRows(__db)
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            11 -> {
                // Kind 11 merges both contact tables. The inner UNION ALL tags contact_table rows
                // with priority 0 and server_contact_table rows with priority 1, renames email to
                // emails so both halves line up, and keeps duplicates. The outer ORDER BY puts
                // every contact_table row ahead of every server row and sorts each group by
                // first_name, so a local Zoe precedes a server Adam. priority serves only for
                // sorting and is not in the outer select list.
                val _stmt: SQLiteStatement = (p1 as SQLiteConnection).prepare(
            "\n                SELECT first_name, last_name, work_number, home_number, cell_number, id, emails AS emails, extension, 0 AS isContactUpdated, 0 AS presence, 0 AS starred, 0 AS chatAvailable\n                FROM (\n                    SELECT 0 as priority, first_name,last_name, work_number,home_number,cell_number,id,email as emails,extension,0 AS isContactUpdated,0 AS presence,0 AS starred,0 AS chatAvailable \n                    FROM contact_table UNION ALL\n                    SELECT 1 as priority,first_name,last_name, work_number,home_number,cell_number,id,emails,extension,0 AS isContactUpdated,0 AS presence,0 AS starred,0 AS chatAvailable\n                    FROM server_contact_table)\n                ORDER BY priority ASC, first_name ASC\n                ",
        )
                try {
                    // Column positions are fixed numbers rather than name lookups, following the
                    // select list written in the query: first_name at 0 through chatAvailable at
                    // 11. Adding, removing or reordering a column in the query without updating
                    // these numbers shifts every later read.
                    val _columnIndexOfFirstName: Int = 0
                    val _columnIndexOfLastName: Int = 1
                    val _columnIndexOfWorkNumber: Int = 2
                    val _columnIndexOfHomeNumber: Int = 3
                    val _columnIndexOfCellNumber: Int = 4
                    val _columnIndexOfId: Int = 5
                    val _columnIndexOfEmails: Int = 6
                    val _columnIndexOfExtension: Int = 7
                    val _columnIndexOfIsContactUpdated: Int = 8
                    val _columnIndexOfPresence: Int = 9
                    val _columnIndexOfIsStarred: Int = 10
                    val _columnIndexOfChatAvailable: Int = 11
                    // The list holds ServerContact objects even for rows taken from contact_table.
                    // The priority column is not read, so the result carries no mark of which
                    // table a row came from.
                    val _result: MutableList<ServerContact> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: ServerContact
                        _item = ServerContact()
                        if (_stmt.isNull(_columnIndexOfFirstName)) {
                            _item.firstName = null
                        } else {
                            _item.firstName = _stmt.getText(_columnIndexOfFirstName)
                        }
                        if (_stmt.isNull(_columnIndexOfLastName)) {
                            _item.lastName = null
                        } else {
                            _item.lastName = _stmt.getText(_columnIndexOfLastName)
                        }
                        if (_stmt.isNull(_columnIndexOfWorkNumber)) {
                            _item.workNumber = null
                        } else {
                            _item.workNumber = _stmt.getText(_columnIndexOfWorkNumber)
                        }
                        if (_stmt.isNull(_columnIndexOfHomeNumber)) {
                            _item.homeNumber = null
                        } else {
                            _item.homeNumber = _stmt.getText(_columnIndexOfHomeNumber)
                        }
                        if (_stmt.isNull(_columnIndexOfCellNumber)) {
                            _item.cellNumber = null
                        } else {
                            _item.cellNumber = _stmt.getText(_columnIndexOfCellNumber)
                        }
                        // id is read as text here. An integer id from either table comes back as
                        // its decimal text, so 42 becomes "42". A NULL id stays null.
                        if (_stmt.isNull(_columnIndexOfId)) {
                            _item.id = null
                        } else {
                            _item.id = _stmt.getText(_columnIndexOfId)
                        }
                        val _tmpEmails: ArrayList<String>?
                        val _tmp: String?
                        if (_stmt.isNull(_columnIndexOfEmails)) {
                            _tmp = null
                        } else {
                            _tmp = _stmt.getText(_columnIndexOfEmails)
                        }
                        // The merged emails column is converted by Converters.toStringList, which
                        // gets null when the column is NULL. Values from both tables are read with
                        // that one converter's format.
                        _tmpEmails = Converters.toStringList(_tmp)
                        _item.emails = _tmpEmails
                        val _tmpExtension: String?
                        if (_stmt.isNull(_columnIndexOfExtension)) {
                            _tmpExtension = null
                        } else {
                            _tmpExtension = _stmt.getText(_columnIndexOfExtension)
                        }
                        _item.extension = _tmpExtension
                        val _tmpIsContactUpdated: Boolean
                        val _tmp_1: Int
                        // Columns 8 to 11 are the literal 0 from the query. Every merged contact
                        // therefore gets isContactUpdated, starred and chatAvailable set to false
                        // and presence set to 0, whatever the tables hold.
                        _tmp_1 = _stmt.getLong(_columnIndexOfIsContactUpdated).toInt()
                        _tmpIsContactUpdated = _tmp_1 != 0
                        _item.isContactUpdated = _tmpIsContactUpdated
                        val _tmpPresence: Int
                        _tmpPresence = _stmt.getLong(_columnIndexOfPresence).toInt()
                        _item.presence = _tmpPresence
                        val _tmpIsStarred: Boolean
                        val _tmp_2: Int
                        _tmp_2 = _stmt.getLong(_columnIndexOfIsStarred).toInt()
                        _tmpIsStarred = _tmp_2 != 0
                        _item.starred = _tmpIsStarred
                        val _tmpChatAvailable: Boolean
                        val _tmp_3: Int
                        _tmp_3 = _stmt.getLong(_columnIndexOfChatAvailable).toInt()
                        _tmpChatAvailable = _tmp_3 != 0
                        _item.chatAvailable = _tmpChatAvailable
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            12 -> {
                // Kind 12 reads every voicemail, sorted by record_time descending, so the list
                // starts with the row whose record_time compares greatest.
                val _stmt: SQLiteStatement = (p1 as SQLiteConnection).prepare("SELECT * FROM voicemail_table ORDER BY record_time DESC")
                try {
                    // Lookup names differ from model names here: from_name feeds the sender,
                    // record_time the date, vmail_url the remote URL and from_number the number.
                    val _columnIndexOfSender: Int = getColumnIndexOrThrow(_stmt, "from_name")
                    val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "record_time")
                    val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
                    val _columnIndexOfRemoteUrl: Int = getColumnIndexOrThrow(_stmt, "vmail_url")
                    val _columnIndexOfTranscription: Int = getColumnIndexOrThrow(_stmt, "transcription")
                    // The column named index is read as nullable text, not as a number.
                    val _columnIndexOfIndex: Int = getColumnIndexOrThrow(_stmt, "index")
                    val _columnIndexOfNumber: Int = getColumnIndexOrThrow(_stmt, "from_number")
                    val _columnIndexOfIsForwarded: Int = getColumnIndexOrThrow(_stmt, "is_forwarded")
                    val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                    val _result: MutableList<Voicemail> = mutableListOf()
                    while (_stmt.step()) {
                        val _item: Voicemail
                        val _tmpSender: String?
                        if (_stmt.isNull(_columnIndexOfSender)) {
                            _tmpSender = null
                        } else {
                            _tmpSender = _stmt.getText(_columnIndexOfSender)
                        }
                        val _tmpDate: String?
                        if (_stmt.isNull(_columnIndexOfDate)) {
                            _tmpDate = null
                        } else {
                            _tmpDate = _stmt.getText(_columnIndexOfDate)
                        }
                        // duration is text in this table, while the call history and media
                        // branches read their duration columns as Int.
                        val _tmpDuration: String?
                        if (_stmt.isNull(_columnIndexOfDuration)) {
                            _tmpDuration = null
                        } else {
                            _tmpDuration = _stmt.getText(_columnIndexOfDuration)
                        }
                        val _tmpRemoteUrl: String?
                        if (_stmt.isNull(_columnIndexOfRemoteUrl)) {
                            _tmpRemoteUrl = null
                        } else {
                            _tmpRemoteUrl = _stmt.getText(_columnIndexOfRemoteUrl)
                        }
                        val _tmpTranscription: String?
                        if (_stmt.isNull(_columnIndexOfTranscription)) {
                            _tmpTranscription = null
                        } else {
                            _tmpTranscription = _stmt.getText(_columnIndexOfTranscription)
                        }
                        val _tmpIndex: String?
                        if (_stmt.isNull(_columnIndexOfIndex)) {
                            _tmpIndex = null
                        } else {
                            _tmpIndex = _stmt.getText(_columnIndexOfIndex)
                        }
                        val _tmpNumber: String?
                        if (_stmt.isNull(_columnIndexOfNumber)) {
                            _tmpNumber = null
                        } else {
                            _tmpNumber = _stmt.getText(_columnIndexOfNumber)
                        }
                        val _tmpIsForwarded: Boolean
                        val _tmp: Int
                        _tmp = _stmt.getLong(_columnIndexOfIsForwarded).toInt()
                        // is_forwarded follows the nonzero flag rule. NULL reads as false.
                        _tmpIsForwarded = _tmp != 0
                        val _tmpType: String?
                        if (_stmt.isNull(_columnIndexOfType)) {
                            _tmpType = null
                        } else {
                            _tmpType = _stmt.getText(_columnIndexOfType)
                        }
                        // Voicemail is built by position, with the number placed before
                        // transcription and index, an order different from the column reads. Since
                        // most arguments are String?, a swap would still compile and would put
                        // values in the wrong fields without any error.
                        _item =
                            Voicemail(_tmpSender, _tmpDate, _tmpDuration, _tmpRemoteUrl, _tmpNumber, _tmpTranscription, _tmpIndex, _tmpIsForwarded, _tmpType)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            13 -> {
                val __db: SQLiteConnection = p1 as SQLiteConnection
                // Kind 13 deletes every voicemail row and returns the count of removed rows, read
                // as in kind 5.
                val _stmt: SQLiteStatement = __db.prepare("DELETE FROM voicemail_table")
                try {
                    val _result: Int
                    _stmt.step()
                    _result = getTotalChangedRows(__db)
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            14 -> {
                // Kind 14 receives a statement that is already prepared, not a connection, and
                // advances it by one row. It does not bind, reset or close the statement, so the
                // caller owns it before and after this call and reads the current row's columns
                // itself.
                val __db: SQLiteStatement = p1 as SQLiteStatement
                // The Boolean from step() is returned as is.
                return __db.step()
            }
            else -> {
                // Every kind not handled above lands here, including 0, negatives and values over
                // 14. p1 is treated as a prepared statement whose first column holds integers.
                val _stmt: SQLiteStatement = p1 as SQLiteStatement
                // The statement is stepped to the end, and each row's first value goes into a set
                // made by buildSet. That set keeps first-seen iteration order and drops repeats,
                // so rows 3, 1, 3, 2 give the set 3, 1, 2. The statement is not closed here, so
                // its lifetime stays with the caller.
                return buildSet {
                    while (_stmt.step()) {
                        val _item: Int
                        // Column 0 is read as a Long and narrowed to Int. A NULL adds 0, and
                        // 4294967299 adds 3, so different stored values can merge into one
                        // element.
                        _item = _stmt.getLong(0).toInt()
                        add(_item)
                    }
                }
            }
        }
    }
}
