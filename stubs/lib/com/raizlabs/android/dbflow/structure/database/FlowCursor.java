package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Stand-in for DBFlow, which no registry serves. A cursor whose get*OrDefault methods give the
 * default when the column is absent or NULL.
 */
public class FlowCursor extends CursorWrapper {

    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private int indexOf(String columnName) {
        int index = getColumnIndex(columnName);
        return index != -1 && !isNull(index) ? index : -1;
    }

    public String getStringOrDefault(String columnName) {
        int index = indexOf(columnName);
        return index == -1 ? null : getString(index);
    }

    public Long getLongOrDefault(String columnName, Long defValue) {
        int index = indexOf(columnName);
        return index == -1 ? defValue : Long.valueOf(getLong(index));
    }

    public long getLongOrDefault(String columnName) {
        return getLongOrDefault(columnName, 0L);
    }

    public Double getDoubleOrDefault(String columnName, Double defValue) {
        int index = indexOf(columnName);
        return index == -1 ? defValue : Double.valueOf(getDouble(index));
    }

    public double getDoubleOrDefault(String columnName) {
        return getDoubleOrDefault(columnName, 0.0);
    }

    public Float getFloatOrDefault(String columnName, Float defValue) {
        int index = indexOf(columnName);
        return index == -1 ? defValue : Float.valueOf(getFloat(index));
    }

    public float getFloatOrDefault(String columnName) {
        return getFloatOrDefault(columnName, 0f);
    }

    public Integer getIntOrDefault(String columnName, Integer defValue) {
        int index = indexOf(columnName);
        return index == -1 ? defValue : Integer.valueOf(getInt(index));
    }

    public boolean getBoolean(int index) {
        return getInt(index) == 1;
    }
}
