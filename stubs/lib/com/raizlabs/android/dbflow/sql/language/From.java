package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.List;

/**
 * Stand-in for DBFlow, which no registry serves. The start of a statement up to its table (and
 * its SET clause for an UPDATE).
 */
public class From<T> {

    private final String head;

    private final Class<T> table;

    private final SQLOperator[] assignments;

    From(String head, Class<T> table, SQLOperator[] assignments) {
        this.head = head;
        this.table = table;
        this.assignments = assignments;
    }

    Class<T> getTable() {
        return table;
    }

    void appendQuery(StringBuilder query, List<Object> args) {
        query.append(head).append(FlowManager.getModelAdapter(table).getTableName());
        if (assignments != null) {
            query.append(" SET ");
            for (int i = 0; i < assignments.length; i++) {
                query.append(i == 0 ? "" : ",");
                assignments[i].appendConditionToQuery(query, args);
            }
        }
    }

    public Where<T> where(SQLOperator... conditions) {
        Where<T> where = new Where<>(this);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        return new Where<>(this).orderBy(property, ascending);
    }

    public void execute() {
        new Where<>(this).execute();
    }
}
