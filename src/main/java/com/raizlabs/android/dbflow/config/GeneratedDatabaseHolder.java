package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;

import java.util.Date;

/**
 * The holder DBFlow's annotation processor would generate; FlowManager.init loads it by name.
 * The type converters come first, because the table adapters fetch them while the database
 * definition builds them.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    typeConverters.put(Boolean.class, new BooleanConverter());
    typeConverters.put(Date.class, new DateConverter());
    new TaxifoneDriverDatabaseTaxifoneDriverDatabase_Database(this);
  }
}
