package com.raizlabs.android.dbflow.converter;

import java.util.Date;

/**
 * Stand-in for DBFlow, which no registry serves. Stores a Date as its epoch milliseconds.
 */
public class DateConverter extends TypeConverter<Long, Date> {

    @Override
    public Long getDBValue(Date model) {
        return model == null ? null : model.getTime();
    }

    @Override
    public Date getModelValue(Long data) {
        return data == null ? null : new Date(data);
    }
}
