/*
 * Implements ServerContactDao for server_contact_table inside ContactRoomDatabase. Every method
 * runs through DBUtil.performBlocking as a write transaction on the calling thread. Inserts bind
 * all 17 columns from a ServerContact, turning booleans into 1 or 0 and the email list into one
 * string with Converters.emailsToString. delete matches by the TEXT id only, and updateContact
 * rewrites nine columns of the row with a given id.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.objects.Converters;

import app.db2.LocalDataReader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ServerContactDao_Impl implements ServerContactDao {
  public final RoomDatabase __db;

  // Its 17 placeholders follow the column list in its createQuery; INSERT OR REPLACE means an
  // existing row with the same id is overwritten.
  public final EntityInsertAdapter<ServerContact> __insertAdapterOfServerContact;

  public final EntityDeleteOrUpdateAdapter<ServerContact> __deleteOrUpdateAdapterOfServerContact;

  public ServerContactDao_Impl(@NonNull final ContactRoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfServerContact = new EntityInsertAdapter<ServerContact>() {
      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ServerContact entity) {
        // first_name through extension are NOT NULL in the table, so a null from any of these six
        // getters makes SQLite reject the row.
        if (entity.getFirstName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getLastName());
        }
        if (entity.getWorkNumber() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getWorkNumber());
        }
        if (entity.getHomeNumber() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getHomeNumber());
        }
        if (entity.getCellNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getCellNumber());
        }
        if (entity.getExtension() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getExtension());
        }
        if (entity.getTags() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getTags());
        }
        final int _tmp = entity.starred ? 1 : 0;
        statement.bindLong(8, _tmp);
        // Emails are stored as the string the converter produces; a null from the converter is
        // stored as NULL, which the emails column allows.
        final String _tmp_1 = Converters.emailsToString(entity.getEmails());
        if (_tmp_1 == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _tmp_1);
        }
        if (entity.statusMessage == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.statusMessage);
        }
        // id is the primary key and NOT NULL, so a contact without an id cannot be inserted.
        if (entity.getId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getId());
        }
        if (entity.customNumbers == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.customNumbers);
        }
        final int _tmp_2 = entity.getIsContactUpdated() ? 1 : 0;
        statement.bindLong(13, _tmp_2);
        if (entity.getPresenceString() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getPresenceString());
        }
        statement.bindLong(15, entity.presence);
        final int _tmp_3 = entity.getChatAvailable() ? 1 : 0;
        statement.bindLong(16, _tmp_3);
        if (entity.callHistoryFormattedNumber == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.callHistoryFormattedNumber);
        }
      }

      @Override
      @NonNull
      public String createQuery() {
        return "INSERT OR REPLACE INTO `server_contact_table` (`first_name`,`last_name`,`work_number`,`home_number`,`cell_number`,`extension`,`tags`,`starred`,`emails`,`statusMessage`,`id`,`customNumbers`,`isContactUpdated`,`presenceString`,`presence`,`chatAvailable`,`callHistoryFormattedNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Binds only the id, so the other fields of the passed contact play no part in which row is
    // removed.
    this.__deleteOrUpdateAdapterOfServerContact = new EntityDeleteOrUpdateAdapter<ServerContact>() {
      @Override
      public void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ServerContact entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }

      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `server_contact_table` WHERE `id` = ?";
      }
    };
  }

  @Override
  public void insertAllSuspend(final List<? extends ServerContact> contacts) {
    DBUtil.performBlocking(__db, false, true, _connection -> {
      // The whole list is inserted in one transaction. If two entries share an id, the later one
      // replaces the earlier, and a row that fails rolls back all of them.
      __insertAdapterOfServerContact.insert(_connection, contacts);
      return null;
    });
  }

  @Override
  public void delete(final ServerContact contact) {
    DBUtil.performBlocking(__db, false, true, _connection -> {
      // Removes the row whose id equals the contact's id; when no row matches, nothing is deleted.
      __deleteOrUpdateAdapterOfServerContact.handle(_connection, contact);
      return null;
    });
  }

  @Override
  public void updateContact(final String firstName, final String lastName, final String workNumber, final String cellNumber, final String homeNumber, final ArrayList<String> email, final String extension, final String tags, final boolean starred, final String id) {
    // The first eight values follow the order of the SET clause, including cell_number before
    // home_number, so placeholder i+1 receives _args[i]. Emails pass through Converters first.
    final String[] _args = {firstName, lastName, workNumber, cellNumber, homeNumber, Converters.emailsToString(email), extension, tags};
    DBUtil.performBlocking(__db, false, true, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare("UPDATE server_contact_table SET first_name = ?, last_name = ?, work_number = ?, cell_number = ?, home_number = ?, emails = ?, extension = ?, tags = ?, starred = ? WHERE id = ?");
      try {
        for (int _i = 0; _i < _args.length; _i++) {
          if (_args[_i] == null) {
            _stmt.bindNull(_i + 1);
          } else {
            _stmt.bindText(_i + 1, _args[_i]);
          }
        }
        // starred is a boolean stored as 1 or 0, and id fills the WHERE placeholder 10. A null id
        // matches no row, since id = NULL is never true in SQL.
        _stmt.bindLong(9, starred ? 1 : 0);
        if (id == null) {
          _stmt.bindNull(10);
        } else {
          _stmt.bindText(10, id);
        }
        // Runs the update once; an id with no row changes nothing and raises no error.
        _stmt.step();
        return null;
      } finally {
        // Closing in finally releases the statement even when binding or step throws.
        _stmt.close();
      }
    });
  }

  @Override
  public int deleteAll() {
    // The transaction's result, produced by the LocalDataReader, is cast to Integer and unboxed
    // into the returned int.
    return (Integer) DBUtil.performBlocking(__db, false, true, new LocalDataReader(10));
  }
}
