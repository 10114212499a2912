package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stand-in for DBFlow, which no registry serves.
 */
public class Select {

    private final boolean count;

    private final IProperty[] properties;

    private boolean distinct;

    Select(boolean count, IProperty... properties) {
        this.count = count;
        this.properties = properties;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public <T> From<T> from(Class<T> table) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() == 0 ? "" : ",").append(property.getQuery());
        }
        String selected = columns.length() == 0 ? "*" : columns.toString();
        return new From<>("SELECT " + (distinct ? "DISTINCT " : "")
                + (count ? "COUNT(" + selected + ")" : selected) + " FROM ", table, null);
    }
}
