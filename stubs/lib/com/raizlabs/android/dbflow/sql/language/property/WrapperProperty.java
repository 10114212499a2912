package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stand-in for DBFlow, which no registry serves. A column stored in another type than the
 * model's (an enum by its name).
 */
public class WrapperProperty<T, V> extends Property<V> {

    public WrapperProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
