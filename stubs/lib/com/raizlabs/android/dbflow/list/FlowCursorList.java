package com.raizlabs.android.dbflow.list;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DBFlow, which no registry serves. The rows of a query, loaded as models when
 * asked for; the cursor stays open until close().
 */
public class FlowCursorList<T> {

    private final ModelAdapter<T> modelAdapter;

    private final FlowCursor cursor;

    private final Map<Long, T> cache;

    private FlowCursorList(Builder<T> builder) {
        modelAdapter = FlowManager.getModelAdapter(builder.table);
        cursor = builder.modelQueriable.query();
        cache = builder.cacheModels ? new HashMap<>() : null;
    }

    public long getCount() {
        return cursor.getCount();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public T getItem(long position) {
        T model = cache == null ? null : cache.get(position);
        if (model == null) {
            cursor.moveToPosition((int) position);
            model = modelAdapter.loadFromCursor(cursor);
            if (cache != null) {
                cache.put(position, model);
            }
        }
        return model;
    }

    public void close() {
        cursor.close();
    }

    public static class Builder<T> {

        private final Class<T> table;

        private ModelQueriable<T> modelQueriable;

        private boolean cacheModels;

        public Builder(Class<T> table) {
            this.table = table;
        }

        public Builder<T> modelQueriable(ModelQueriable<T> modelQueriable) {
            this.modelQueriable = modelQueriable;
            return this;
        }

        public Builder<T> cacheModels(boolean cacheModels) {
            this.cacheModels = cacheModels;
            return this;
        }

        public FlowCursorList<T> build() {
            return new FlowCursorList<>(this);
        }
    }
}
