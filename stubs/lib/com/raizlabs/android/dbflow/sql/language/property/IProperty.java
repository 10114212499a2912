package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stand-in for DBFlow, which no registry serves. A column of a table.
 */
public interface IProperty<P extends IProperty> {

    /**
     * The back-quoted column name, e.g. `qru`.
     */
    String getQuery();
}
