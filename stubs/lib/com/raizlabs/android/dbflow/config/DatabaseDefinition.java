package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DBFlow, which no registry serves. One database file and the adapters of its
 * tables. The file is only opened here: the app creates and upgrades it with its own
 * SQLiteOpenHelper before the first query.
 */
public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();

    private DatabaseWrapper database;

    protected <T> void addModelAdapter(ModelAdapter<T> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean backupEnabled();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract int getDatabaseVersion();

    public String getDatabaseName() {
        return getAssociatedDatabaseClassFile().getSimpleName();
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    /**
     * Opens getDatabaseName() + ".db" on first use. It is neither created nor upgraded here, so a
     * missing file fails to open.
     */
    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            String path = FlowManager.getContext().getDatabasePath(getDatabaseName() + ".db").getPath();
            database = new DatabaseWrapper(SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE));
        }
        return database;
    }

    synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
