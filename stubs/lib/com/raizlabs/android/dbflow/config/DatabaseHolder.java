package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DBFlow, which no registry serves. Holds the type converters and the databases of
 * the app; the app's generated GeneratedDatabaseHolder fills it.
 */
public abstract class DatabaseHolder {

    protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();

    private final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();

    private final Map<Class<?>, DatabaseDefinition> databaseForClass = new HashMap<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        databaseForTable.put(table, databaseDefinition);
        databaseForClass.put(databaseDefinition.getAssociatedDatabaseClassFile(), databaseDefinition);
    }

    DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseForTable.get(table);
    }

    DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databaseForClass.get(databaseClass);
    }

    void close() {
        for (DatabaseDefinition databaseDefinition : databaseForClass.values()) {
            databaseDefinition.close();
        }
    }
}
