/*
 * Builds a new framework SQLiteOpenHelper on each invoke from the fields of the wrapped
 * FrameworkSQLiteOpenHelper. It picks between a database path under the no-backup files directory
 * and the plain name in a.b.
 */
package androidx.sqlite.db.framework

import android.database.sqlite.SQLiteOpenHelper

import java.io.File

/**
 * Factory class to create SQLiteOpenHelper instances.
 */
class a_2(@JvmField val a: FrameworkSQLiteOpenHelper) : () -> SQLiteOpenHelper {
    override fun invoke(): SQLiteOpenHelper {
        val helper: SQLiteOpenHelper
        // Both conditions must hold; otherwise a.b is passed through unchanged, including when it
        // is null.
        if (a.b != null && a.d) {
            val noBackupFile = File(
                a.context.noBackupFilesDir,
                a.b
            )
            // Each call creates its own DBRefHolder, so helpers built by separate invokes never
            // share one.
            helper = FrameworkSQLiteOpenHelper.OpenHelper(
                a.context,
                noBackupFile.absolutePath,
                FrameworkSQLiteOpenHelper.DBRefHolder(),
                a.c,
                a.e
            )
        } else {
            helper = FrameworkSQLiteOpenHelper.OpenHelper(
                a.context,
                a.b,
                FrameworkSQLiteOpenHelper.DBRefHolder(),
                a.c,
                a.e,
            )
        }
        // Write-ahead logging is set after construction, so both branches get the same setting
        // from a.g.
        helper.setWriteAheadLoggingEnabled(a.g)
        return helper
    }
}
