package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow, which no registry serves.
 */
public class Delete {

    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE FROM ", table, null);
    }
}
