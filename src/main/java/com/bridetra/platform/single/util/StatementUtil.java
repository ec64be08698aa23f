package com.bridetra.platform.single.util;

import android.database.sqlite.SQLiteStatement;

public class StatementUtil {

    /**
     * Binds value at index, or NULL when it is null: SQLiteStatement.bindString refuses null.
     */
    public static void bind(SQLiteStatement stmt, int index, String value) {
        // Indexes start at 1, as SQLite statement parameters do.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }
}
