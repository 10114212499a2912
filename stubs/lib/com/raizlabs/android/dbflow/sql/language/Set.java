package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow, which no registry serves.
 */
public class Set<T> {

    private final From<T> from;

    Set(From<T> from) {
        this.from = from;
    }

    public Where<T> where(SQLOperator... conditions) {
        return from.where(conditions);
    }
}
