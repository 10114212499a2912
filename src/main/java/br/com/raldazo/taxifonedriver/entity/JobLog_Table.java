/*
 * Maps JobLog objects to the JobLog SQLite table for DBFlow, with columns id, qru, messageId and
 * log and an auto-incremented id. The Property constants name columns for typed queries such as
 * those in JobLog, and the SQL strings define each statement. The bind methods fill those
 * statements' placeholders in the same order as the strings, while loadFromCursor reads a row back
 * into a JobLog made by newInstance.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class JobLog_Table extends ModelAdapter<JobLog> {
  public static final Property<Long> id = new Property<>(JobLog.class, "id");

  public static final Property<String> qru = new Property<>(JobLog.class, "qru");

  public static final Property<String> messageId = new Property<>(JobLog.class, "messageId");

  public static final Property<String> log = new Property<>(JobLog.class, "log");

  /**
   * Same order as the columns in the creation query.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,qru,messageId,log};

  public JobLog_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<JobLog> getModelClass() {
    return JobLog.class;
  }

  @Override
  public final String getTableName() {
    return "`JobLog`";
  }

  @Override
  public final Property getProperty(String name) {
    // Accepts quoted or unquoted column names because quoteIfNeeded adds the backticks; an unknown
    // name throws IllegalArgumentException.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`qru`": {
        return qru;
      }
      case "`messageId`": {
        return messageId;
      }
      case "`log`": {
        return log;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(JobLog model, Number id) {
    // Called after an insert with the row id the database assigned, so the in-memory JobLog gets
    // its key.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(JobLog model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<JobLog> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id so SQLite picks the key. Placeholders 1 to 3 take qru, messageId and log from
    // bindToInsertStatement with start 0.
    return "INSERT INTO `JobLog`(`qru`,`messageId`,`log`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `JobLog`(`id`,`qru`,`messageId`,`log`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `JobLog` SET `id`=?,`qru`=?,`messageId`=?,`log`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `JobLog` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `JobLog`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `qru` TEXT, `messageId` TEXT, `log` TEXT)";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, JobLog model, int start) {
    // With start 1, as used by bindToStatement after it binds id at 1, qru, messageId and log
    // shift to 2, 3 and 4 to match the compiled insert.
    statement.bindStringOrNull(1 + start, model.getQru());
    statement.bindStringOrNull(2 + start, model.getMessageId());
    statement.bindStringOrNull(3 + start, model.getLog());
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, JobLog model) {
    // The quoted id key is added first; the remaining three columns come from bindToInsertValues.
    contentValues.put("`id`", model.getId());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, JobLog model) {
    values.put("`qru`", model.getQru());
    values.put("`messageId`", model.getMessageId());
    values.put("`log`", model.getLog());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, JobLog model) {
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, JobLog model) {
    // The id is bound at 1 for SET and again at 5 for WHERE, matching the five placeholders of the
    // update query.
    statement.bindNumberOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getQru());
    statement.bindStringOrNull(3, model.getMessageId());
    statement.bindStringOrNull(4, model.getLog());
    statement.bindNumberOrNull(5, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, JobLog model) {
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public final boolean exists(JobLog model, DatabaseWrapper wrapper) {
    // An id of 0 or less returns false at once; a null or positive id runs a count query on the id
    // condition.
    return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf()
      .from(JobLog.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(JobLog model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, JobLog model) {
    // Missing or NULL columns leave the field null rather than failing.
    model.setId(cursor.getLongOrDefault("id", null));
    model.setQru(cursor.getStringOrDefault("qru"));
    model.setMessageId(cursor.getStringOrDefault("messageId"));
    model.setLog(cursor.getStringOrDefault("log"));
  }

  @Override
  public final JobLog newInstance() {
    return new JobLog();
  }
}
