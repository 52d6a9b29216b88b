/*
 * Implements MyQueueDao against the database passed in. updateAsync binds a MyQueue into an INSERT
 * OR REPLACE statement and runs it, and getQueues returns LiveData tied to the database's
 * invalidation tracker for my_queue_table. The insert adapter is built once in the constructor and
 * reused for every write.
 */
package com.lanralin.snapmobileandroid.contactCenter.persistance;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.contactCenter.models.MyQueue;

import app.db2.LocalDataReader;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class MyQueueDao_Impl implements MyQueueDao {
  public final RoomDatabase __db;

  public final EntityInsertAdapter<MyQueue> __insertAdapterOfMyQueue;

  public MyQueueDao_Impl(final MyQueueDatabase __db) {
    this.__db = __db;
    // Binds the 20 MyQueue fields to the twenty placeholders of createQuery in the same order;
    // moving a field's index here without changing the column list would store it in the wrong
    // column.
    this.__insertAdapterOfMyQueue = new EntityInsertAdapter<MyQueue>() {
      @Override
      public final void bind(final SQLiteStatement statement, final MyQueue entity) {
        // A null String is bound as SQL NULL, but id is the NOT NULL primary key, so a row with a
        // null id is rejected by the table's constraint.
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.id);
        }
        if (entity.queueName == null) {
          statement.bindNull(2);
        } else {
          // queueName goes into the column named name, not queueName.
          statement.bindText(2, entity.queueName);
        }
        if (entity.domain == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.domain);
        }
        if (entity.description == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.description);
        }
        if (entity.defaultUser == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.defaultUser);
        }
        if (entity.queueOption == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.queueOption);
        }
        if (entity.maxTime == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.maxTime);
        }
        if (entity.waitLimit == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.waitLimit);
        }
        if (entity.lengthLimit == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.lengthLimit);
        }
        if (entity.agentRequired == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.agentRequired);
        }
        if (entity.callbackMaxHours == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.callbackMaxHours);
        }
        if (entity.queuedCallCount == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.queuedCallCount);
        }
        if (entity.agentCount == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.agentCount);
        }
        if (entity.huntGroupOption == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.huntGroupOption);
        }
        if (entity.connectTo == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.connectTo);
        }
        if (entity.runStats == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.runStats);
        }
        if (entity.string1st == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.string1st);
        }
        if (entity.stringInc == null) {
          statement.bindNull(18);
        } else {
          statement.bindText(18, entity.stringInc);
        }
        // SQLite has no boolean type, so autoLogout is stored as 1 for true and 0 for false in the
        // INTEGER NOT NULL column.
        final int _tmp = entity.autoLogout ? 1 : 0;
        statement.bindLong(19, _tmp);
        statement.bindLong(20, entity.agentsAvailable);
      }

      @Override
      public final String createQuery() {
        // OR REPLACE means a queue whose id already exists replaces the old row wholesale, so
        // saving the same id twice leaves one row holding the latest values.
        return "INSERT OR REPLACE INTO `my_queue_table` (`id`,`name`,`domain`,`description`,`defaultUser`,`queueOption`,`maxTime`,`waitLimit`,`lengthLimit`,`agentRequired`,`callbackMaxHours`,`queuedCallCount`,`agentCount`,`huntGroupOption`,`connectTo`,`runStats`,`string1st`,`stringInc`,`autoLogout`,`agentsAvailable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
  }

  // The returned LiveData is registered for my_queue_table, so a write there, such as updateAsync,
  // makes it compute its value again through the LocalDataReader; false means that read does not
  // run inside a transaction. The raw cast drops the generic type from createLiveData's result.
  @Override
  public LiveData<List<MyQueue>> getQueues() {
    return (LiveData) __db.getInvalidationTracker().createLiveData(new String[] {"my_queue_table"}, false, new LocalDataReader(3));
  }

  @Override
  public void updateAsync(final MyQueue queue) {
    // Runs on the calling thread and waits until the insert finishes, using a writable connection
    // (false for read-only) inside a transaction (true); the lambda returns null because there is
    // no result.
    DBUtil.performBlocking(__db, false, true, _connection -> {
      __insertAdapterOfMyQueue.insert(_connection, queue);
      return null;
    });
  }
}
