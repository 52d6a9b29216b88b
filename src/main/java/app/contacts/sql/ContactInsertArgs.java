/*
 * Holds one contact's values and, when invoked with a SQLiteConnection, runs an UPDATE on
 * server_contact_table that overwrites the row whose id matches. It returns Room's changed-row
 * count for that statement. The fields are fixed at construction and only read inside invoke, so
 * the same instance can be run on whatever connection is passed in. The email list is encoded
 * through Converters.fromList before it is bound.
 */
package app.contacts.sql;

import androidx.room.util.SQLiteConnectionUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.objects.Converters;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Writes the given values into one row of server_contact_table on the connection it is invoked with.
 */
public final class ContactInsertArgs implements Function1 {

    public final String firstName;
    public final String lastName;
    public final String workNumber;
    public final String homeNumber;
    public final String cellNumber;
    public final ArrayList emails;
    public final String extension;
    public final boolean starred;
    public final String tags;
    public final String id;

    public ContactInsertArgs(String firstName, String lastName, String workNumber, String homeNumber, String cellNumber, ArrayList emails, String extension, boolean starred, String tags, String id) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.workNumber = workNumber;
        this.homeNumber = homeNumber;
        this.cellNumber = cellNumber;
        this.emails = emails;
        this.extension = extension;
        this.starred = starred;
        this.tags = tags;
        this.id = id;
    }

    /**
     * Parameters are bound in the same order as the placeholders in the SQL, 1 through 10, with id
     * last for the WHERE clause. obj must be a SQLiteConnection, or the cast throws
     * ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection db = (SQLiteConnection) obj;
        String firstName = this.firstName;
        String lastName = this.lastName;
        String workNumber = this.workNumber;
        String homeNumber = this.homeNumber;
        String cellNumber = this.cellNumber;
        ArrayList emails = this.emails;
        String extension = this.extension;
        // SQLite has no boolean type, so starred is stored as an integer: true becomes 1 and false
        // becomes 0.
        int starred = this.starred ? 1 : 0;
        String tags = this.tags;
        String id = this.id;
        SQLiteStatement statement = db.prepare("UPDATE server_contact_table SET first_name=?,last_name=?,work_number=?,home_number=?,cell_number=?,emails=?,extension=?,starred=?,tags=? WHERE id=?");
        try {
            statement.bindText(1, firstName);
            statement.bindText(2, lastName);
            statement.bindText(3, workNumber);
            statement.bindText(4, homeNumber);
            statement.bindText(5, cellNumber);
            // The email list is encoded into a single text value. When the converter returns null,
            // column 6 is bound to SQL NULL instead of text.
            String encodedEmails = Converters.fromList(emails);
            if (encodedEmails == null) {
                statement.bindNull(6);
            } else {
                statement.bindText(6, encodedEmails);
            }
            statement.bindText(7, extension);
            statement.bindLong(8, starred);
            statement.bindText(9, tags);
            statement.bindText(10, id);
            statement.step();
            // The Room helper reports the rows changed by the statement just run, returned boxed
            // as the function's Object result: 1 when a row with this id exists, 0 when none does.
            return SQLiteConnectionUtil.getTotalChangedRows(db);
        } finally {
            // Closing in finally releases the prepared statement even when a bind or step throws.
            statement.close();
        }
    }
}
