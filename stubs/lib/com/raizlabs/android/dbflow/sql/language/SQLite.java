package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stand-in for DBFlow, which no registry serves. Starts the queries.
 */
public class SQLite {

    /**
     * SELECT of the given columns, or of all of them when none is given.
     */
    public static Select select(IProperty... properties) {
        return new Select(false, properties);
    }

    /**
     * SELECT COUNT of the given column, or COUNT(*) when none is given.
     */
    public static Select selectCountOf(IProperty... properties) {
        return new Select(true, properties);
    }

    public static Delete delete() {
        return new Delete();
    }

    public static <T> From<T> delete(Class<T> table) {
        return delete().from(table);
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }
}
