package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for DBFlow, which no registry serves. A column and the conditions on it.
 */
public class Property<T> implements IProperty<Property<T>> {

    protected final Class<?> table;

    protected final String columnName;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    /**
     * The value as stored: a Boolean as 1 or 0, a Date as its milliseconds, an enum as its name.
     */
    public Object getDatabaseValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(this, Operator.EQUALS, value);
    }

    public Operator<T> lessThan(T value) {
        return new Operator<>(this, Operator.LESS_THAN, value);
    }

    public Operator<T> greaterThanOrEq(T value) {
        return new Operator<>(this, Operator.GREATER_THAN_OR_EQUALS, value);
    }

    public Operator<T> isNotNull() {
        return new Operator<>(this, Operator.IS_NOT_NULL, null);
    }

    public Operator.In<T> in(Collection<T> values) {
        return new Operator.In<>(this, Operator.IN, values);
    }

    public Operator.In<T> notIn(Collection<T> values) {
        return new Operator.In<>(this, Operator.NOT_IN, values);
    }
}
