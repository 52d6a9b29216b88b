package app.db;

import androidx.room.BaseRoomConnectionManager;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function0;

public final class DatabaseConnectionFactory implements Function0 {
    public final int variant;
    public final BaseRoomConnectionManager.DriverWrapper wrapper;
    public final String databaseName;

    public DatabaseConnectionFactory(BaseRoomConnectionManager.DriverWrapper driverWrapper, String databaseName, int variant) {
        this.variant = variant;
        this.wrapper = driverWrapper;
        this.databaseName = databaseName;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                SQLiteConnection connection = this.wrapper.open(this.databaseName);
                // Set on this one connection before it is handed out, so each variant-0 call gets
                // its own read-only connection.
                SQLite.execSQL(connection, "PRAGMA query_only = 1");
                return connection;
            default:
                return this.wrapper.open(this.databaseName);
        }
    }
}
