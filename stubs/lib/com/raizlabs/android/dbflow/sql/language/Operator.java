package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for DBFlow, which no registry serves. One column compared with a value, which is
 * passed as an argument in the stored form its property gives it. A null value is written as
 * NULL, so eq(null) matches no row.
 */
public class Operator<T> implements SQLOperator {

    public static final String EQUALS = "=";
    public static final String LESS_THAN = "<";
    public static final String GREATER_THAN_OR_EQUALS = ">=";
    public static final String IS_NOT_NULL = " IS NOT NULL";
    public static final String IN = " IN ";
    public static final String NOT_IN = " NOT IN ";

    final Property<?> property;

    final String operation;

    private final Object value;

    public Operator(Property<?> property, String operation, Object value) {
        this.property = property;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(property.getQuery()).append(operation);
        if (!IS_NOT_NULL.equals(operation)) {
            appendValue(value, query, args);
        }
    }

    void appendValue(Object modelValue, StringBuilder query, List<Object> args) {
        Object databaseValue = property.getDatabaseValue(modelValue);
        if (databaseValue == null) {
            query.append("NULL");
        } else {
            query.append('?');
            args.add(databaseValue);
        }
    }

    /**
     * The column against a list of values; an empty list matches no row (IN) or every row
     * (NOT IN).
     */
    public static class In<T> extends Operator<T> {

        private final Collection<T> values;

        public In(Property<?> property, String operation, Collection<T> values) {
            super(property, operation, null);
            this.values = values;
        }

        @Override
        public void appendConditionToQuery(StringBuilder query, List<Object> args) {
            query.append(property.getQuery()).append(operation).append('(');
            String separator = "";
            for (T value : values) {
                query.append(separator);
                appendValue(value, query, args);
                separator = ",";
            }
            query.append(')');
        }
    }
}
