/*
 * Maps NetworkTrafficCount objects to and from a SQLite table whose key is the pair of date and
 * type, with date stored as a number through the Date converter. The static properties serve typed
 * queries such as those in NetworkTrafficCount. The bind methods fill the placeholders of the SQL
 * strings at the bottom in matching order. Update, delete and exists all identify a row by both
 * date and type, so neither alone picks a single row.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class NetworkTrafficCount_Table extends ModelAdapter<NetworkTrafficCount> {

  /**
   * Fetches dateConverter from the registered adapter instance when a query needs it, since the
   * static property cannot reach the instance field; NetworkTrafficCount must have this adapter
   * registered in FlowManager.
   */
  public static final TypeConvertedProperty<Long, Date> date = new TypeConvertedProperty<Long, Date>(NetworkTrafficCount.class,
    "date", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      @Override
      public TypeConverter getTypeConverter(Class<?> modelClass) {
        NetworkTrafficCount_Table adapter = (NetworkTrafficCount_Table) FlowManager.getInstanceAdapter(modelClass);
        return adapter.dateConverter;
      }
    });

  public static final Property<String> type = new Property<>(NetworkTrafficCount.class, "type");

  public static final Property<Long> bytes = new Property<>(NetworkTrafficCount.class, "bytes");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{date, type, bytes};

  private final DateConverter dateConverter;

  public NetworkTrafficCount_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Throws ClassCastException if the converter registered for Date is not a DateConverter.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<NetworkTrafficCount> getModelClass() {
    return NetworkTrafficCount.class;
  }

  @Override
  public final NetworkTrafficCount newInstance() {
    return new NetworkTrafficCount();
  }

  @Override
  public final Property getProperty(String name) {
    // Accepts plain or backtick-quoted names, so date and `date` both return the same property;
    // unknown names throw.
    name = QueryBuilder.quoteIfNeeded(name);
    switch (name) {
      case "`date`": {
        return date;
      }
      case "`type`": {
        return type;
      }
      case "`bytes`": {
        return bytes;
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
  public final void bindToInsertValues(ContentValues values, NetworkTrafficCount model) {
    values.put("`date`", model.getDate() != null ? dateConverter.getDBValue(model.getDate()) : null);
    values.put("`type`", model.getType());
    values.put("`bytes`", model.getBytes());
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, NetworkTrafficCount model, int start) {
    // The offset start lets these three values follow earlier bound arguments; start 0 fills
    // placeholders 1 to 3.
    statement.bindNumberOrNull(1 + start, model.getDate() != null ? dateConverter.getDBValue(model.getDate()) : null);
    statement.bindStringOrNull(2 + start, model.getType());
    statement.bindNumberOrNull(3 + start, model.getBytes());
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, NetworkTrafficCount model) {
    statement.bindNumberOrNull(1, model.getDate() != null ? dateConverter.getDBValue(model.getDate()) : null);
    statement.bindStringOrNull(2, model.getType());
    statement.bindNumberOrNull(3, model.getBytes());
    // Placeholders 4 and 5 are the WHERE key and repeat the date and type bound to the SET, so a
    // row keeps its key on update.
    statement.bindNumberOrNull(4, model.getDate() != null ? dateConverter.getDBValue(model.getDate()) : null);
    statement.bindStringOrNull(5, model.getType());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, NetworkTrafficCount model) {
    statement.bindNumberOrNull(1, model.getDate() != null ? dateConverter.getDBValue(model.getDate()) : null);
    statement.bindStringOrNull(2, model.getType());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, NetworkTrafficCount model) {
    // An absent column (index -1) or SQL NULL passes null to the converter instead of reading a
    // number.
    int index_Date = cursor.getColumnIndex("date");
    if (index_Date != -1 && !cursor.isNull(index_Date)) {
      model.setDate(dateConverter.getModelValue(cursor.getLong(index_Date)));
    } else {
      model.setDate(dateConverter.getModelValue(null));
    }
    model.setType(cursor.getStringOrDefault("type"));
    // bytes stays null when the column is missing or NULL rather than defaulting to zero.
    model.setBytes(cursor.getLongOrDefault("bytes", null));
  }

  @Override
  public final boolean exists(NetworkTrafficCount model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf().from(NetworkTrafficCount.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(NetworkTrafficCount model) {
    OperatorGroup clause = OperatorGroup.clause();
    // invertProperty gives the property on its stored number type, so the Date is converted with
    // the same converter used when binding before being compared.
    clause.and(date.invertProperty().eq(model.getDate() != null ? dateConverter.getDBValue(model.getDate()) : null));
    clause.and(type.eq(model.getType()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `NetworkTrafficCount`(`date`,`type`,`bytes`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // NOT NULL ON CONFLICT FAIL makes an insert or update with a null date or type fail, so both
    // key parts must be set before saving.
    return "CREATE TABLE IF NOT EXISTS `NetworkTrafficCount`(`date` INTEGER NOT NULL ON CONFLICT FAIL, `type` TEXT NOT NULL ON CONFLICT FAIL, `bytes` INTEGER, PRIMARY KEY(`date`, `type`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `NetworkTrafficCount` WHERE `date`=? AND `type`=?";
  }

  @Override
  public final String getTableName() {
    return "`NetworkTrafficCount`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `NetworkTrafficCount` SET `date`=?,`type`=?,`bytes`=? WHERE `date`=? AND `type`=?";
  }

}
