package br.com.raldazo.taxifonedriver.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqliteUtil {

    /**
     * Whether the table has a column of that name, read from PRAGMA table_info.
     */
    public static boolean columnExists(String table, String column, SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(`" + table + "`)", null)) {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
        }
        return false;
    }
}
