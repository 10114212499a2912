package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Stand-in for DBFlow, which no registry serves. A condition of a WHERE or SET clause.
 */
public interface SQLOperator {

    /**
     * Appends the condition with a ? for each value, and adds the values to args in order.
     */
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
