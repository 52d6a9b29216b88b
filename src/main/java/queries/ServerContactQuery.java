/*
 * Runs one lookup on a given SQLite connection and maps every matching row to a ServerContact. As
 * a Function1, it can be passed to code that runs a block against a connection. The statement is
 * prepared, its parameters bound, its rows stepped through and read by column name, then closed in
 * a finally block. The number and kind are fixed when the query is built.
 */
package queries;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.models.ServerContact;
import com.lanralin.snapmobileandroid.objects.Converters;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Reads candidate rows of server_contact_table for a normalized phone number, for the caller to
 * rank: kind 2 reads the rows whose extension is the number, any other kind the rows with a work,
 * home or cell number ending in the number's last four digits.
 */
public final class ServerContactQuery implements Function1<SQLiteConnection, List<ServerContact>> {
    public final String number;
    /**
     * 2 selects the extension lookup; any other value selects the suffix lookup.
     */
    public final int kind;

    public ServerContactQuery(String number, int kind) {
        this.number = number;
        this.kind = kind;
    }

    @Override
    public List<ServerContact> invoke(SQLiteConnection connection) {
        // The SQL and the binding below branch on the same test, so the placeholder count always
        // matches.
        SQLiteStatement statement = connection.prepare(kind == 2
                ? "SELECT * FROM server_contact_table WHERE extension = ?"
                : "SELECT * FROM server_contact_table WHERE work_number LIKE ? OR home_number LIKE ? OR cell_number LIKE ?");
        try {
            if (kind == 2) {
                // An exact match on the whole number.
                statement.bindText(1, number);
            } else {
                // Keeps at most the last four characters behind a leading wildcard: "5551234567"
                // gives "%4567" and "12" gives "%12", so LIKE matches numbers ending in them.
                String tail = "%" + number.substring(Math.max(0, number.length() - 4));
                // The same pattern is bound to all three placeholders.
                for (int i = 1; i <= 3; i++) statement.bindText(i, tail);
            }
            List<ServerContact> result = new ArrayList<>();
            while (statement.step()) {
                ServerContact contact = new ServerContact();
                contact.firstName = text(statement, "first_name");
                contact.lastName = text(statement, "last_name");
                contact.workNumber = text(statement, "work_number");
                contact.homeNumber = text(statement, "home_number");
                contact.cellNumber = text(statement, "cell_number");
                contact.extension = text(statement, "extension");
                contact.tags = text(statement, "tags");
                contact.id = text(statement, "id");
                contact.statusMessage = text(statement, "statusMessage");
                contact.customNumbers = text(statement, "customNumbers");
                contact.presenceString = text(statement, "presenceString");
                contact.callHistoryFormattedNumber = text(statement, "callHistoryFormattedNumber");
                // Emails are stored as one text value and converted to a list; a null column is
                // passed on as null.
                contact.setEmails(Converters.toStringList(text(statement, "emails")));
                // Integer columns become booleans, with any non-zero value read as true.
                contact.starred = statement.getLong(SQLiteStatementUtil.getColumnIndexOrThrow(statement, "starred")) != 0;
                contact.presence = (int) statement.getLong(SQLiteStatementUtil.getColumnIndexOrThrow(statement, "presence"));
                contact.setChatAvailable(statement.getLong(SQLiteStatementUtil.getColumnIndexOrThrow(statement, "chatAvailable")) != 0);
                contact.setIsContactUpdated(statement.getLong(SQLiteStatementUtil.getColumnIndexOrThrow(statement, "isContactUpdated")) != 0);
                result.add(contact);
            }
            return result;
        } finally {
            // Closing in finally frees the statement even when a column lookup throws.
            statement.close();
        }
    }

    /**
     * Throws if the column is absent from the result; a SQL NULL stays null instead of becoming
     * text.
     */
    private static String text(SQLiteStatement statement, String column) {
        int index = SQLiteStatementUtil.getColumnIndexOrThrow(statement, column);
        return statement.isNull(index) ? null : statement.getText(index);
    }
}
