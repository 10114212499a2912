package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow, which no registry serves.
 */
public class Update<T> {

    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    /**
     * Each condition is written as one assignment, e.g. status.eq("S") as `status`=?.
     */
    public Set<T> set(SQLOperator... conditions) {
        return new Set<>(new From<>("UPDATE ", table, conditions));
    }
}
