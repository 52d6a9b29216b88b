package com.lanralin.snapmobileandroid.contactCenter.persistance;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class MyQueueDao_Impl implements MyQueueDao {
  public final RoomDatabase __db;

  public final EntityInsertAdapter<MyQueue> __insertAdapterOfMyQueue;

  public MyQueueDao_Impl(final MyQueueDatabase __db) {
    this.__db = __db;
    // Binds one MyQueue to the INSERT OR REPLACE statement below. Bind indexes 1 to 20 must follow
    // the column order in that SQL, and a null string is bound as SQL NULL.
    this.__insertAdapterOfMyQueue = new EntityInsertAdapter<MyQueue>() {
      @Override
      public final void a(final SQLiteStatement statement, final MyQueue entity) {
        // id is the NOT NULL primary key, so a null id here makes the insert fail when it runs.
        if (entity.id == null) {
          statement.b(1);
        } else {
          statement.l(1, entity.id);
        }
        if (entity.queueName == null) {
          statement.b(2);
        } else {
          statement.l(2, entity.queueName);
        }
        if (entity.domain == null) {
          statement.b(3);
        } else {
          statement.l(3, entity.domain);
        }
        if (entity.description == null) {
          statement.b(4);
        } else {
          statement.l(4, entity.description);
        }
        if (entity.defaultUser == null) {
          statement.b(5);
        } else {
          statement.l(5, entity.defaultUser);
        }
        if (entity.queueOption == null) {
          statement.b(6);
        } else {
          statement.l(6, entity.queueOption);
        }
        if (entity.maxTime == null) {
          statement.b(7);
        } else {
          statement.l(7, entity.maxTime);
        }
        if (entity.waitLimit == null) {
          statement.b(8);
        } else {
          statement.l(8, entity.waitLimit);
        }
        if (entity.lengthLimit == null) {
          statement.b(9);
        } else {
          statement.l(9, entity.lengthLimit);
        }
        if (entity.agentRequired == null) {
          statement.b(10);
        } else {
          statement.l(10, entity.agentRequired);
        }
        if (entity.callbackMaxHours == null) {
          statement.b(11);
        } else {
          statement.l(11, entity.callbackMaxHours);
        }
        if (entity.queuedCallCount == null) {
          statement.b(12);
        } else {
          statement.l(12, entity.queuedCallCount);
        }
        if (entity.agentCount == null) {
          statement.b(13);
        } else {
          statement.l(13, entity.agentCount);
        }
        if (entity.huntGroupOption == null) {
          statement.b(14);
        } else {
          statement.l(14, entity.huntGroupOption);
        }
        if (entity.connectTo == null) {
          statement.b(15);
        } else {
          statement.l(15, entity.connectTo);
        }
        if (entity.runStats == null) {
          statement.b(16);
        } else {
          statement.l(16, entity.runStats);
        }
        if (entity.string1st == null) {
          statement.b(17);
        } else {
          statement.l(17, entity.string1st);
        }
        if (entity.stringInc == null) {
          statement.b(18);
        } else {
          statement.l(18, entity.stringInc);
        }
        // Booleans are stored as INTEGER 1 or 0 to fit the NOT NULL INTEGER column autoLogout.
        final int _tmp = entity.autoLogout ? 1 : 0;
        statement.a(19, _tmp);
        statement.a(20, entity.agentsAvailable);
      }

      @Override
      public final String b() {
        // OR REPLACE makes a row with an existing id overwrite the stored one instead of failing.
        // Column `name` holds queueName.
        return "INSERT OR REPLACE INTO `my_queue_table` (`id`,`name`,`domain`,`description`,`defaultUser`,`queueOption`,`maxTime`,`waitLimit`,`lengthLimit`,`agentRequired`,`callbackMaxHours`,`queuedCallCount`,`agentCount`,`huntGroupOption`,`connectTo`,`runStats`,`string1st`,`stringInc`,`autoLogout`,`agentsAvailable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
  }
}
