package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DBFlow, which no registry serves. A whole statement; and, orderBy and limit
 * change this object and return it. Column names are written unqualified, so a property of
 * another table with the same column name works too.
 */
public class Where<T> implements ModelQueriable<T> {

    private final From<T> from;

    private final OperatorGroup conditions = OperatorGroup.clause();

    private final List<String> orderBy = new ArrayList<>();

    private Integer limit;

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    private String getQuery(List<Object> args, Integer limit) {
        StringBuilder query = new StringBuilder();
        from.appendQuery(query, args);
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditions(query, args, " AND ");
        }
        if (!orderBy.isEmpty()) {
            query.append(" ORDER BY ").append(String.join(",", orderBy));
        }
        if (limit != null) {
            query.append(" LIMIT ?");
            args.add(limit);
        }
        return query.toString();
    }

    private DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(from.getTable()).getWritableDatabase();
    }

    private FlowCursor query(DatabaseWrapper wrapper, Integer limit) {
        List<Object> args = new ArrayList<>();
        String query = getQuery(args, limit);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        return wrapper.rawQuery(query, selectionArgs);
    }

    private List<T> load(Integer limit) {
        ModelAdapter<T> modelAdapter = FlowManager.getModelAdapter(from.getTable());
        List<T> models = new ArrayList<>();
        try (FlowCursor cursor = query(getDatabase(), limit)) {
            while (cursor.moveToNext()) {
                models.add(modelAdapter.loadFromCursor(cursor));
            }
        }
        return models;
    }

    @Override
    public FlowCursor query() {
        return query(getDatabase(), limit);
    }

    public List<T> queryList() {
        return load(limit);
    }

    /**
     * The first row, or null when there is none.
     */
    public T querySingle() {
        List<T> models = load(1);
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * The first column of the first row, for a SELECT COUNT.
     */
    public long count() {
        return count(getDatabase());
    }

    private long count(DatabaseWrapper wrapper) {
        try (FlowCursor cursor = query(wrapper, limit)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return count(wrapper) > 0;
    }

    /**
     * Runs a DELETE or UPDATE.
     */
    public void execute() {
        List<Object> args = new ArrayList<>();
        String query = getQuery(args, limit);
        getDatabase().execSQL(query, args.toArray());
    }
}
