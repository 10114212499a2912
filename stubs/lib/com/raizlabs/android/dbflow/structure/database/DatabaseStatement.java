package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

/**
 * Stand-in for DBFlow, which no registry serves. A compiled statement; positions start at 1 and
 * every *OrNull method binds NULL for a null value.
 */
public class DatabaseStatement {

    private final SQLiteStatement statement;

    DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindStringOrNull(int index, String s) {
        if (s == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, s);
        }
    }

    public void bindNumberOrNull(int index, Number number) {
        if (number == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, number.longValue());
        }
    }

    public void bindDoubleOrNull(int index, Double aDouble) {
        if (aDouble == null) {
            statement.bindNull(index);
        } else {
            statement.bindDouble(index, aDouble);
        }
    }

    public void bindFloatOrNull(int index, Float aFloat) {
        if (aFloat == null) {
            statement.bindNull(index);
        } else {
            statement.bindDouble(index, aFloat);
        }
    }

    public void bindLong(int index, long aLong) {
        statement.bindLong(index, aLong);
    }

    public void bindDouble(int index, double aDouble) {
        statement.bindDouble(index, aDouble);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public void close() {
        statement.close();
    }
}
