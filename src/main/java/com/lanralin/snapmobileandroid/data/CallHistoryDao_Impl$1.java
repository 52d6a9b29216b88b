/*
 * Describes how Room writes one CallHistory into call_history_table. createQuery gives an INSERT
 * OR REPLACE statement with fourteen placeholders, and bind fills them from the entity in the same
 * column order. A new row whose (time, number) primary key matches an existing row replaces that
 * row.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.models.CallHistory;
import com.lanralin.snapmobileandroid.objects.Converters;

class CallHistoryDao_Impl$1 extends EntityInsertAdapter<CallHistory> {
  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `call_history_table` (`isRefreshed`,`currentDate`,`duration`,`time`,`type`,`name`,`number`,`domain`,`contact`,`queueName`,`byAction`,`bySub`,`byDomain`,`origDomain`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Placeholder indexes are 1-based and must follow the column list in createQuery. Reordering
   * either one without the other puts values into the wrong columns.
   */
  @Override
  public void bind(final SQLiteStatement statement, final CallHistory entity) {
    // SQLite has no boolean type, so true is stored as 1 and false as 0.
    final int _tmp = entity.isRefreshed() ? 1 : 0;
    statement.bindLong(1, _tmp);
    // currentDate is stored as JSON text produced by Gson, not as a SQLite date or number.
    final String _tmpCurrentDate = new Gson().toJson(entity.getCurrentDate());
    if (_tmpCurrentDate == null) {
      statement.bindNull(2);
    } else {
      statement.bindText(2, _tmpCurrentDate);
    }
    statement.bindLong(3, entity.getDuration());
    // time, number and domain are NOT NULL columns in the table schema, so binding null at 4, 7 or
    // 8 makes the insert fail.
    if (entity.getTime() == null) {
      statement.bindNull(4);
    } else {
      statement.bindText(4, entity.getTime());
    }
    statement.bindLong(5, entity.getType());
    if (entity.name == null) {
      statement.bindNull(6);
    } else {
      statement.bindText(6, entity.name);
    }
    if (entity.number == null) {
      statement.bindNull(7);
    } else {
      statement.bindText(7, entity.number);
    }
    if (entity.domain == null) {
      statement.bindNull(8);
    } else {
      statement.bindText(8, entity.domain);
    }
    // The contact object is stored as text through Converters.fromContact. A null result is bound
    // as SQL NULL, which the nullable contact column accepts.
    final String _tmpContact = Converters.fromContact(entity.contact);
    if (_tmpContact == null) {
      statement.bindNull(9);
    } else {
      statement.bindText(9, _tmpContact);
    }
    if (entity.getQueueName() == null) {
      statement.bindNull(10);
    } else {
      statement.bindText(10, entity.getQueueName());
    }
    if (entity.getByAction() == null) {
      statement.bindNull(11);
    } else {
      statement.bindText(11, entity.getByAction());
    }
    if (entity.getBySub() == null) {
      statement.bindNull(12);
    } else {
      statement.bindText(12, entity.getBySub());
    }
    if (entity.getByDomain() == null) {
      statement.bindNull(13);
    } else {
      statement.bindText(13, entity.getByDomain());
    }
    if (entity.getOrigDomain() == null) {
      statement.bindNull(14);
    } else {
      statement.bindText(14, entity.getOrigDomain());
    }
  }

  /**
   * Holds no state, so one instance is reused for every insert.
   */
  public CallHistoryDao_Impl$1() {
  }
}
