/*
 * Holds a full set of contact fields and, when invoked with a SQLiteConnection, runs an UPDATE on
 * contact_table that overwrites the row with the matching integer id, then returns null. Each text
 * field is checked on its own: a null value binds SQL NULL and any other value binds text, so a
 * null field in the object clears that column. The email list is encoded through
 * Converters.fromList and stored in the column named email. All values are fixed at construction,
 * before any connection is seen.
 */
package app.contacts.sql;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import com.lanralin.snapmobileandroid.objects.Converters;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Writes the given values into one row of contact_table on the connection it is invoked with.
 */
public final class ContactUpdateArgs implements Function1 {

    public final String firstName;
    public final String lastName;
    public final String workNumber;
    public final String homeNumber;
    public final String cellNumber;
    public final String companyName;
    public final String companyTitle;
    public final String workAddress;
    public final String homeAddress;
    public final String website;
    public final ArrayList emails;
    public final String customNumbers;
    /**
     * Integer key for the WHERE clause, bound with bindLong as the thirteenth and last parameter.
     */
    public final int id;

    public ContactUpdateArgs(String firstName, String lastName, String workNumber, String homeNumber, String cellNumber, String companyName, String companyTitle, String workAddress, String homeAddress, String website, ArrayList emails, String customNumbers, int id) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.workNumber = workNumber;
        this.homeNumber = homeNumber;
        this.cellNumber = cellNumber;
        this.companyName = companyName;
        this.companyTitle = companyTitle;
        this.workAddress = workAddress;
        this.homeAddress = homeAddress;
        this.website = website;
        this.emails = emails;
        this.customNumbers = customNumbers;
        this.id = id;
    }

    /**
     * Binding is by position, matching the SQL text, so reordering the column list means
     * renumbering every bind call below. obj must be a SQLiteConnection.
     */
    @Override
    public final Object invoke(Object obj) {
        SQLiteConnection connection = (SQLiteConnection) obj;
        ArrayList emails = this.emails;
        int id = this.id;
        // Twelve SET columns plus the id in WHERE give thirteen placeholders. The list field
        // emails is written to the column email.
        SQLiteStatement statement = connection.prepare("UPDATE contact_table SET first_name=?,last_name=?,work_number=?,home_number=?,cell_number=?,company_name=?,company_title=?,work_address=?,home_address=?,website=?,email=?, custom_numbers=? WHERE id=?");
        try {
            String firstName = this.firstName;
            if (firstName == null) {
                statement.bindNull(1);
            } else {
                statement.bindText(1, firstName);
            }
            String lastName = this.lastName;
            if (lastName == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, lastName);
            }
            String workNumber = this.workNumber;
            if (workNumber == null) {
                statement.bindNull(3);
            } else {
                statement.bindText(3, workNumber);
            }
            String homeNumber = this.homeNumber;
            if (homeNumber == null) {
                statement.bindNull(4);
            } else {
                statement.bindText(4, homeNumber);
            }
            String cellNumber = this.cellNumber;
            if (cellNumber == null) {
                statement.bindNull(5);
            } else {
                statement.bindText(5, cellNumber);
            }
            String companyName = this.companyName;
            if (companyName == null) {
                statement.bindNull(6);
            } else {
                statement.bindText(6, companyName);
            }
            String companyTitle = this.companyTitle;
            if (companyTitle == null) {
                statement.bindNull(7);
            } else {
                statement.bindText(7, companyTitle);
            }
            String workAddress = this.workAddress;
            if (workAddress == null) {
                statement.bindNull(8);
            } else {
                statement.bindText(8, workAddress);
            }
            String homeAddress = this.homeAddress;
            if (homeAddress == null) {
                statement.bindNull(9);
            } else {
                statement.bindText(9, homeAddress);
            }
            String website = this.website;
            if (website == null) {
                statement.bindNull(10);
            } else {
                statement.bindText(10, website);
            }
            // The list itself is not null-checked here. Whatever the converter returns decides
            // whether column 11 gets NULL or the encoded text.
            String encodedEmails = Converters.fromList(emails);
            if (encodedEmails == null) {
                statement.bindNull(11);
            } else {
                statement.bindText(11, encodedEmails);
            }
            String customNumbers = this.customNumbers;
            if (customNumbers == null) {
                statement.bindNull(12);
            } else {
                statement.bindText(12, customNumbers);
            }
            // The int id widens to long for binding; for example, id 42 matches WHERE id=42.
            statement.bindLong(13, id);
            // step executes the UPDATE. If no row has this id, the table is simply left unchanged
            // and no error is raised.
            statement.step();
        } catch (Throwable th) {
            statement.close();
            throw th;
        }
        statement.close();
        // Returns null rather than a count, so callers learn nothing about how many rows changed.
        return null;
    }
}
