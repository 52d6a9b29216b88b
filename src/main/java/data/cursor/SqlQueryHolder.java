/*
 * Wraps a fixed SupportSQLiteQuery, set once at construction, in an object that can be passed
 * wherever a Kotlin Function4 is expected.
 */
package data.cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import kotlin.jvm.functions.Function4;

public final class SqlQueryHolder implements Function4 {
    public final SupportSQLiteQuery query;

    public SqlQueryHolder(SupportSQLiteQuery supportSQLiteQuery) {
        query = supportSQLiteQuery;
    }

    @Override
    public Object invoke(Object db, Object limit, Object offset, Object continuation) {
        return null;
    }
}
