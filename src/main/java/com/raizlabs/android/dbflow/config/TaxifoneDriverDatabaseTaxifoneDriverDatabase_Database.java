/*
 * Describes one database to the DBFlow framework. The constructor registers a model adapter for
 * each of ten table classes with the given holder. The overrides report the associated database
 * class, its name and its schema version, and return false for foreign keys, backups and
 * consistency checks.
 */
package com.raizlabs.android.dbflow.config;

import br.com.raldazo.taxifonedriver.TaxifoneDriverDatabase;
import br.com.raldazo.taxifonedriver.entity.DownstreamMessageTestData_Table;
import br.com.raldazo.taxifonedriver.entity.JobLog_Table;
import br.com.raldazo.taxifonedriver.entity.JobPassenger_Table;
import br.com.raldazo.taxifonedriver.entity.Job_Table;
import br.com.raldazo.taxifonedriver.entity.MessageBuffer_Table;
import br.com.raldazo.taxifonedriver.entity.MessageJobTracking_Table;
import br.com.raldazo.taxifonedriver.entity.NetworkTrafficCount_Table;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity_Table;
import br.com.raldazo.taxifonedriver.taximeter.v2.TaximeterSegment_Table;
import br.com.raldazo.taxifonedriver.taximeter.v2.TaximeterSession_Table;

/**
 * This is generated code. Please do not modify.
 * Registers the model adapter of each table of {@link TaxifoneDriverDatabase}.
 */
public final class TaxifoneDriverDatabaseTaxifoneDriverDatabase_Database extends DatabaseDefinition {
  /**
   * JobLog_Table and MessageBuffer_Table are built from this definition alone, while the other
   * eight adapters also take the holder. Each adapter is then passed with the holder to
   * addModelAdapter.
   */
  public TaxifoneDriverDatabaseTaxifoneDriverDatabase_Database(DatabaseHolder holder) {
    addModelAdapter(new DownstreamMessageTestData_Table(holder, this), holder);
    addModelAdapter(new JobLog_Table(this), holder);
    addModelAdapter(new JobPassenger_Table(holder, this), holder);
    addModelAdapter(new Job_Table(holder, this), holder);
    addModelAdapter(new MessageBuffer_Table(this), holder);
    addModelAdapter(new MessageJobTracking_Table(holder, this), holder);
    addModelAdapter(new NetworkTrafficCount_Table(holder, this), holder);
    addModelAdapter(new TaximeterSegment_Table(holder, this), holder);
    addModelAdapter(new TaximeterSession_Table(holder, this), holder);
    addModelAdapter(new TextMessageEntity_Table(holder, this), holder);
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return TaxifoneDriverDatabase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final int getDatabaseVersion() {
    // This is the schema version that goes to Android's SQLite open helper, which compares it with
    // the version stored on the device to decide whether an upgrade runs. A table change therefore
    // needs a higher number here.
    return 37;
  }

  @Override
  public final String getDatabaseName() {
    return "TaxifoneDriverDatabase";
  }
}
