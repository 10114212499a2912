/*
 * Maps MessageJobTracking objects to and from a SQLite table keyed by messageId. startDate is
 * stored as a number through the Date converter, and status is stored as the MessageJobStatus
 * constant's name. The static properties describe the columns for typed queries. Each bind method
 * writes model values in the same column order as the SQL strings returned at the bottom, so the
 * two must change together. loadFromCursor reads rows back, tolerating absent columns and unknown
 * status names, while exists and getPrimaryConditionClause identify a row by messageId alone.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class MessageJobTracking_Table extends ModelAdapter<MessageJobTracking> {

  public static final Property<String> messageId = new Property<>(MessageJobTracking.class, "messageId");

  /**
   * The converter is looked up through the registered adapter instance each time it is needed,
   * because a static field cannot reach the instance-level dateConverter directly; this requires
   * FlowManager to have this adapter registered for MessageJobTracking.
   */
  public static final TypeConvertedProperty<Long, Date> startDate = new TypeConvertedProperty<Long, Date>(MessageJobTracking.class,
    "startDate", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        MessageJobTracking_Table adapter = (MessageJobTracking_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.dateConverter;
      }
    });

  public static final Property<String> jobType = new Property<>(MessageJobTracking.class, "jobType");

  /**
   * Stored as text holding the enum constant's name, which is how the bind methods below write it.
   */
  public static final WrapperProperty<String, MessageJobStatus> status = new WrapperProperty<>(MessageJobTracking.class, "status");

  public static final Property<String> serializedMessageJob = new Property<>(MessageJobTracking.class, "serializedMessageJob");

  /**
   * The order matches the column order of the insert and update statements.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{messageId, startDate, jobType, status, serializedMessageJob};

  /**
   * Converts Date to and from its stored number; every bind and read below uses it, and the
   * startDate property reaches it through the getter above.
   */
  private final DateConverter dateConverter;

  public MessageJobTracking_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The holder's converter registered for Date must be a DateConverter, otherwise this cast
    // throws ClassCastException when the adapter is built.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<MessageJobTracking> getModelClass() {
    return MessageJobTracking.class;
  }

  @Override
  public final MessageJobTracking newInstance() {
    return new MessageJobTracking();
  }

  @Override
  public final Property getProperty(String name) {
    // Names are wrapped in backticks unless already quoted, so both messageId and `messageId`
    // select the same property; any other name throws.
    name = QueryBuilder.quoteIfNeeded(name);
    switch (name) {
      case "`messageId`": {
        return messageId;
      }
      case "`startDate`": {
        return startDate;
      }
      case "`jobType`": {
        return jobType;
      }
      case "`status`": {
        return status;
      }
      case "`serializedMessageJob`": {
        return serializedMessageJob;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, MessageJobTracking model) {
    values.put("`messageId`", model.getMessageId());
    // A null startDate stays null instead of going through the converter; otherwise the Date
    // becomes the number the converter produces.
    values.put("`startDate`", model.getStartDate() != null ? dateConverter.getDBValue(model.getStartDate()) : null);
    values.put("`jobType`", model.getJobType());
    // status is kept as the enum name, so a constant X is stored as the text X and read back with
    // valueOf in loadFromCursor.
    values.put("`status`", model.getStatus() != null ? model.getStatus().name() : null);
    values.put("`serializedMessageJob`", model.getSerializedMessageJob());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, MessageJobTracking model, int start) {
    // Positions are shifted by start so the five values can follow other bound arguments; with
    // start 0 they fill placeholders 1 to 5 of the insert query.
    statement.bindStringOrNull(1 + start, model.getMessageId());
    statement.bindNumberOrNull(2 + start, model.getStartDate() != null ? dateConverter.getDBValue(model.getStartDate()) : null);
    statement.bindStringOrNull(3 + start, model.getJobType());
    statement.bindStringOrNull(4 + start, model.getStatus() != null ? model.getStatus().name() : null);
    statement.bindStringOrNull(5 + start, model.getSerializedMessageJob());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, MessageJobTracking model) {
    statement.bindStringOrNull(1, model.getMessageId());
    statement.bindNumberOrNull(2, model.getStartDate() != null ? dateConverter.getDBValue(model.getStartDate()) : null);
    statement.bindStringOrNull(3, model.getJobType());
    statement.bindStringOrNull(4, model.getStatus() != null ? model.getStatus().name() : null);
    statement.bindStringOrNull(5, model.getSerializedMessageJob());
    // The sixth placeholder is the WHERE key, bound from the same messageId as the SET, so this
    // update cannot move a row to a new key.
    statement.bindStringOrNull(6, model.getMessageId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, MessageJobTracking model) {
    statement.bindStringOrNull(1, model.getMessageId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, MessageJobTracking model) {
    model.setMessageId(cursor.getStringOrDefault("messageId"));
    int index_StartDate = cursor.getColumnIndex("startDate");
    // A column missing from the cursor (index -1) or holding SQL NULL gives the converter null
    // rather than reading a number.
    if (index_StartDate != -1 && !cursor.isNull(index_StartDate)) {
      model.setStartDate(dateConverter.getModelValue(cursor.getLong(index_StartDate)));
    } else {
      model.setStartDate(dateConverter.getModelValue(null));
    }
    model.setJobType(cursor.getStringOrDefault("jobType"));
    int index_Status = cursor.getColumnIndex("status");
    if (index_Status != -1 && !cursor.isNull(index_Status)) {
      // A stored name with no matching MessageJobStatus constant makes valueOf throw; it is caught
      // and the status is left null instead of failing the whole load.
      try {
        model.setStatus(MessageJobStatus.valueOf(cursor.getString(index_Status)));
      } catch (IllegalArgumentException ignored) {
        model.setStatus(null);
      }
    } else {
      model.setStatus(null);
    }
    model.setSerializedMessageJob(cursor.getStringOrDefault("serializedMessageJob"));
  }

  @Override
  public final boolean exists(MessageJobTracking model, DatabaseWrapper wrapper) {
    // Counts rows matching this model's messageId, the only key condition.
    return SQLite.selectCountOf().from(MessageJobTracking.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(MessageJobTracking model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(messageId.eq(model.getMessageId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `MessageJobTracking`(`messageId`,`startDate`,`jobType`,`status`,`serializedMessageJob`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `MessageJobTracking`(`messageId` TEXT, `startDate` INTEGER, `jobType` TEXT, `status` TEXT, `serializedMessageJob` TEXT, PRIMARY KEY(`messageId`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `MessageJobTracking` WHERE `messageId`=?";
  }

  @Override
  public final String getTableName() {
    return "`MessageJobTracking`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `MessageJobTracking` SET `messageId`=?,`startDate`=?,`jobType`=?,`status`=?,`serializedMessageJob`=? WHERE `messageId`=?";
  }

}
