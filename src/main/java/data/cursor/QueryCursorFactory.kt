/*
 * Builds cursors for queries run through the framework SQLite API, first binding the arguments
 * held by owner.query to the compiled statement.
 */
package data.cursor

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery
import androidx.sqlite.db.framework.FrameworkSQLiteProgram

class QueryCursorFactory(val owner: SqlQueryHolder) : SQLiteDatabase.CursorFactory
{
	override fun newCursor(database: SQLiteDatabase?, driver: SQLiteCursorDriver?, editTable: String?, query: SQLiteQuery?): Cursor
	{
		// The arguments are bound before the cursor exists, because the cursor runs the query when
		// it is first read; query!! throws if null arrives.
		owner.query.bindTo(FrameworkSQLiteProgram(query!!))
		return SQLiteCursor(driver, editTable, query)
	}
}
