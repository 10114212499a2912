/*
 * Maps DownstreamMessageTestData objects to the DownstreamMessageTestData SQLite table for DBFlow,
 * with an auto-increment id, a message id and two Date columns stored as integers. Static Property
 * objects name the columns for typed queries, and the sent and received properties reach their
 * converter through this adapter's dateConverter. The bind methods copy model fields into the
 * insert, update and delete SQL strings held here, in the exact placeholder order of those
 * strings, and loadFromCursor copies a result row back. The adapter relies on a Date converter
 * being registered in the holder it is built with.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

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
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class DownstreamMessageTestData_Table extends ModelAdapter<DownstreamMessageTestData> {
  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<>(DownstreamMessageTestData.class, "id");

  public static final Property<String> messageId = new Property<>(DownstreamMessageTestData.class, "messageId");

  /**
   * The converter is looked up lazily, by asking FlowManager for the adapter of the model class,
   * so this property uses the same DateConverter that the constructor stored.
   */
  public static final TypeConvertedProperty<Long, Date> sent = new TypeConvertedProperty<Long, Date>(DownstreamMessageTestData.class, "sent", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((DownstreamMessageTestData_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
      }
    });

  public static final TypeConvertedProperty<Long, Date> received = new TypeConvertedProperty<Long, Date>(DownstreamMessageTestData.class, "received", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        return ((DownstreamMessageTestData_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
      }
    });

  /**
   * Column order matches the creation query: id, messageId, sent, received.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,messageId,sent,received};

  private final DateConverter dateConverter;

  public DownstreamMessageTestData_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // The holder's converter for Date is cast to DateConverter, so a different converter type
    // registered for Date makes construction throw ClassCastException.
    TypeConverter typeConverterForClass = holder.getTypeConverterForClass(Date.class);
    dateConverter = (DateConverter) typeConverterForClass;
  }

  @Override
  public final Class<DownstreamMessageTestData> getModelClass() {
    return DownstreamMessageTestData.class;
  }

  @Override
  public final String getTableName() {
    return "`DownstreamMessageTestData`";
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks when they are missing, so both sent and `sent` select the same
    // property; any other name throws IllegalArgumentException.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`messageId`": {
        return messageId;
      }
      case "`sent`": {
        return sent;
      }
      case "`received`": {
        return received;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(DownstreamMessageTestData model, Number id) {
    // Writes the database-assigned id back into the model after an insert, narrowing whatever
    // Number is passed to long.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(DownstreamMessageTestData model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<DownstreamMessageTestData> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out id so SQLite assigns it. bindToInsertStatement with start 0 fills the three
    // placeholders.
    return "INSERT INTO `DownstreamMessageTestData`(`messageId`,`sent`,`received`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `DownstreamMessageTestData`(`id`,`messageId`,`sent`,`received`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Has five placeholders, the four new values followed by the id of the row to change, which
    // bindToUpdateStatement binds in that order.
    return "UPDATE `DownstreamMessageTestData` SET `id`=?,`messageId`=?,`sent`=?,`received`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `DownstreamMessageTestData` WHERE `id`=?";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `DownstreamMessageTestData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `messageId` TEXT, `sent` INTEGER, `received` INTEGER)";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DownstreamMessageTestData model, int start) {
    // Parameters are 1-based and shifted by start. With start 0, messageId goes to 1, sent to 2
    // and received to 3; with start 1 they move to 2, 3 and 4. Null dates are bound as SQL NULL
    // rather than passed to the converter.
    statement.bindStringOrNull(1 + start, model.getMessageId());
    statement.bindNumberOrNull(2 + start, model.getSent() != null ? dateConverter.getDBValue(model.getSent()) : null);
    statement.bindNumberOrNull(3 + start, model.getReceived() != null ? dateConverter.getDBValue(model.getReceived()) : null);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, DownstreamMessageTestData model) {
    // ContentValues keys are the backtick-quoted column names. id is added here, and the other
    // three columns come from bindToInsertValues.
    contentValues.put("`id`", model.getId());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DownstreamMessageTestData model) {
    values.put("`messageId`", model.getMessageId());
    values.put("`sent`", model.getSent() != null ? dateConverter.getDBValue(model.getSent()) : null);
    values.put("`received`", model.getReceived() != null ? dateConverter.getDBValue(model.getReceived()) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DownstreamMessageTestData model) {
    // The id is bound at 1, then the insert binder runs with start 1, so messageId, sent and
    // received land at 2, 3 and 4 to match the four-column compiled insert.
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, DownstreamMessageTestData model) {
    // The id is bound twice, at 1 for the SET list and at 5 for the WHERE clause, so the row is
    // found and rewritten with the same id.
    statement.bindNumberOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getMessageId());
    statement.bindNumberOrNull(3, model.getSent() != null ? dateConverter.getDBValue(model.getSent()) : null);
    statement.bindNumberOrNull(4, model.getReceived() != null ? dateConverter.getDBValue(model.getReceived()) : null);
    statement.bindNumberOrNull(5, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, DownstreamMessageTestData model) {
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public final boolean exists(DownstreamMessageTestData model, DatabaseWrapper wrapper) {
    // The first test reduces to id being null or positive. An id of 0 or less returns false
    // without querying; otherwise a count query on the primary key condition decides.
    return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf()
      .from(DownstreamMessageTestData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(DownstreamMessageTestData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, DownstreamMessageTestData model) {
    // Passing null as the default leaves id null when the column is absent or NULL in the row.
    model.setId(cursor.getLongOrDefault("id", null));
    model.setMessageId(cursor.getStringOrDefault("messageId"));
    // getColumnIndex returns -1 when the cursor has no sent column. That case and a NULL value
    // both hand null to the converter instead of reading a long; received below follows the same
    // rule.
    int index_sent = cursor.getColumnIndex("sent");
    if(index_sent != -1  && !cursor.isNull(index_sent)) {
      model.setSent(this.dateConverter.getModelValue(cursor.getLong(index_sent)));
    } else {
      model.setSent(this.dateConverter.getModelValue((Long) null));
    }
    int index_received = cursor.getColumnIndex("received");
    if(index_received != -1  && !cursor.isNull(index_received)) {
      model.setReceived(this.dateConverter.getModelValue(cursor.getLong(index_received)));
    } else {
      model.setReceived(this.dateConverter.getModelValue((Long) null));
    }
  }

  @Override
  public final DownstreamMessageTestData newInstance() {
    return new DownstreamMessageTestData();
  }
}
