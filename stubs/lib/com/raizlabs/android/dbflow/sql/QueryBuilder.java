package com.raizlabs.android.dbflow.sql;

/**
 * Stand-in for DBFlow, which no registry serves.
 */
public class QueryBuilder {

    /**
     * Back-quotes a column or table name unless it is quoted already: qru becomes `qru`.
     */
    public static String quoteIfNeeded(String name) {
        if (name == null || name.startsWith("`")) {
            return name;
        }
        return "`" + name + "`";
    }
}
