package com.lanralin.snapmobileandroid.data;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.objects.Converters;

/**
 * Insert and delete adapters for server_contact_table; both bind through the statement's 1-based
 * indexes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ServerContactDao_Impl implements ServerContactDao {
  public final RoomDatabase __db;

  public final EntityInsertAdapter<ServerContact> __insertAdapterOfServerContact;

  public final EntityDeleteOrUpdateAdapter<ServerContact> __deleteOrUpdateAdapterOfServerContact;

  public ServerContactDao_Impl(@NonNull final ContactRoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfServerContact = new EntityInsertAdapter<ServerContact>() {
      @Override
      public void a(@NonNull final SQLiteStatement statement,
          @NonNull final ServerContact entity) {
        if (entity.getFirstName() == null) {
          statement.b(1);
        } else {
          statement.l(1, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.b(2);
        } else {
          statement.l(2, entity.getLastName());
        }
        if (entity.getWorkNumber() == null) {
          statement.b(3);
        } else {
          statement.l(3, entity.getWorkNumber());
        }
        if (entity.getHomeNumber() == null) {
          statement.b(4);
        } else {
          statement.l(4, entity.getHomeNumber());
        }
        if (entity.getCellNumber() == null) {
          statement.b(5);
        } else {
          statement.l(5, entity.getCellNumber());
        }
        if (entity.getExtension() == null) {
          statement.b(6);
        } else {
          statement.l(6, entity.getExtension());
        }
        if (entity.getTags() == null) {
          statement.b(7);
        } else {
          statement.l(7, entity.getTags());
        }
        // starred is stored as 0 or 1.
        final int _tmp = entity.starred ? 1 : 0;
        statement.a(8, _tmp);
        // Emails are flattened to one TEXT value; a null result binds SQL NULL.
        final String _tmp_1 = Converters.emailsToString(entity.getEmails());
        if (_tmp_1 == null) {
          statement.b(9);
        } else {
          statement.l(9, _tmp_1);
        }
        if (entity.statusMessage == null) {
          statement.b(10);
        } else {
          statement.l(10, entity.statusMessage);
        }
        // id is the TEXT primary key and declared NOT NULL, so binding NULL here makes the insert
        // fail.
        if (entity.getId() == null) {
          statement.b(11);
        } else {
          statement.l(11, entity.getId());
        }
        if (entity.customNumbers == null) {
          statement.b(12);
        } else {
          statement.l(12, entity.customNumbers);
        }
        final int _tmp_2 = entity.getIsContactUpdated() ? 1 : 0;
        statement.a(13, _tmp_2);
        if (entity.getPresenceString() == null) {
          statement.b(14);
        } else {
          statement.l(14, entity.getPresenceString());
        }
        statement.a(15, entity.presence);
        final int _tmp_3 = entity.getChatAvailable() ? 1 : 0;
        statement.a(16, _tmp_3);
        if (entity.callHistoryFormattedNumber == null) {
          statement.b(17);
        } else {
          statement.l(17, entity.callHistoryFormattedNumber);
        }
      }

      @Override
      @NonNull
      public String b() {
        // Replaces any existing row with the same id instead of failing on the duplicate.
        return "INSERT OR REPLACE INTO `server_contact_table` (`first_name`,`last_name`,`work_number`,`home_number`,`cell_number`,`extension`,`tags`,`starred`,`emails`,`statusMessage`,`id`,`customNumbers`,`isContactUpdated`,`presenceString`,`presence`,`chatAvailable`,`callHistoryFormattedNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Deletes by id alone; other fields of the entity are ignored.
    this.__deleteOrUpdateAdapterOfServerContact = new EntityDeleteOrUpdateAdapter<ServerContact>() {
      @Override
      public void a(@NonNull final SQLiteStatement statement,
          @NonNull final ServerContact entity) {
        if (entity.getId() == null) {
          statement.b(1);
        } else {
          statement.l(1, entity.getId());
        }
      }

      @Override
      @NonNull
      public String b() {
        return "DELETE FROM `server_contact_table` WHERE `id` = ?";
      }
    };
  }
}
