package com.raizlabs.android.dbflow.converter;

/**
 * Stand-in for DBFlow, which no registry serves. Turns a model value into the value stored in
 * its column and back.
 *
 * @param <DataClass>  the stored type
 * @param <ModelClass> the model's type
 */
public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
