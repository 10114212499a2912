package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;

/**
 * Stand-in for DBFlow, which no registry serves. A column whose model value goes through a
 * TypeConverter; the converter is fetched when a condition is written.
 *
 * @param <T> the stored type
 * @param <V> the model's type
 */
public class TypeConvertedProperty<T, V> extends Property<V> {

    public interface TypeConverterGetter {

        TypeConverter getTypeConverter(Class<?> modelClass);
    }

    private final boolean convertToDB;

    private final TypeConverterGetter getter;

    public TypeConvertedProperty(Class<?> table, String columnName, boolean convertToDB, TypeConverterGetter getter) {
        super(table, columnName);
        this.convertToDB = convertToDB;
        this.getter = getter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getDatabaseValue(Object value) {
        if (convertToDB && value != null) {
            value = getter.getTypeConverter(table).getDBValue(value);
        }
        return super.getDatabaseValue(value);
    }

    /**
     * The same column, compared with values already in their stored form.
     */
    public Property<T> invertProperty() {
        return new Property<>(table, columnName);
    }
}
