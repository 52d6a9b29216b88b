/*
 * Describes how Room writes one PhoneContact into contact_table. createQuery gives an INSERT OR
 * REPLACE statement with twenty-one placeholders, and bind fills them from the entity's getters
 * and fields in the same column order. Booleans become 0 or 1, list fields become single strings,
 * and null strings become SQL NULL.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.models.PhoneContact;
import com.lanralin.snapmobileandroid.objects.Converters;

class ContactDao_Impl$1 extends EntityInsertAdapter<PhoneContact> {
  @Override
  public String createQuery() {
    // Any constraint conflict on insert deletes the old row and writes the new one, so inserting a
    // contact again updates it instead of failing.
    return "INSERT OR REPLACE INTO `contact_table` (`first_name`,`last_name`,`work_number`,`home_number`,`cell_number`,`id`,`starred`,`company_name`,`company_title`,`work_address`,`home_address`,`website`,`email`,`custom_numbers`,`extension`,`isContactUpdated`,`presenceString`,`presence`,`tags`,`chatAvailable`,`callHistoryFormattedNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(final SQLiteStatement statement, final PhoneContact entity) {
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
    // id is bound as a number and never as NULL.
    statement.bindLong(6, entity.getId());
    // starred, isContactUpdated and chatAvailable are each stored as 1 for true and 0 for false,
    // because SQLite has no boolean type.
    final int _tmpStarred = entity.starred ? 1 : 0;
    statement.bindLong(7, _tmpStarred);
    if (entity.getCompanyName() == null) {
      statement.bindNull(8);
    } else {
      statement.bindText(8, entity.getCompanyName());
    }
    if (entity.getCompanyTitle() == null) {
      statement.bindNull(9);
    } else {
      statement.bindText(9, entity.getCompanyTitle());
    }
    if (entity.getWorkAddress() == null) {
      statement.bindNull(10);
    } else {
      statement.bindText(10, entity.getWorkAddress());
    }
    if (entity.getHomeAddress() == null) {
      statement.bindNull(11);
    } else {
      statement.bindText(11, entity.getHomeAddress());
    }
    // website and email go through Converters.fromStringList to become a single text value. A null
    // result is stored as SQL NULL.
    final String _tmpWebsite = Converters.fromStringList(entity.website);
    if (_tmpWebsite == null) {
      statement.bindNull(12);
    } else {
      statement.bindText(12, _tmpWebsite);
    }
    final String _tmpEmail = Converters.fromStringList(entity.email);
    if (_tmpEmail == null) {
      statement.bindNull(13);
    } else {
      statement.bindText(13, _tmpEmail);
    }
    // customNumbers is stored as the raw string, without any conversion.
    if (entity.customNumbers == null) {
      statement.bindNull(14);
    } else {
      statement.bindText(14, entity.customNumbers);
    }
    if (entity.getExtension() == null) {
      statement.bindNull(15);
    } else {
      statement.bindText(15, entity.getExtension());
    }
    final int _tmpIsContactUpdated = entity.getIsContactUpdated() ? 1 : 0;
    statement.bindLong(16, _tmpIsContactUpdated);
    if (entity.getPresenceString() == null) {
      statement.bindNull(17);
    } else {
      statement.bindText(17, entity.getPresenceString());
    }
    // presence is bound directly as an integer value.
    statement.bindLong(18, entity.presence);
    if (entity.getTags() == null) {
      statement.bindNull(19);
    } else {
      statement.bindText(19, entity.getTags());
    }
    final int _tmpChatAvailable = entity.getChatAvailable() ? 1 : 0;
    statement.bindLong(20, _tmpChatAvailable);
    // The last placeholder, 21, must stay paired with callHistoryFormattedNumber, the last column
    // in createQuery.
    if (entity.callHistoryFormattedNumber == null) {
      statement.bindNull(21);
    } else {
      statement.bindText(21, entity.callHistoryFormattedNumber);
    }
  }

  public ContactDao_Impl$1() {
  }
}
