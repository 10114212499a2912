/*
 * Maps TaximeterSession objects to and from rows of the SQLite table `TaximeterSession` for
 * DBFlow. The static column properties feed typed queries. The bind methods copy model getters
 * into ContentValues or prepared statements, and loadFromCursor copies a row back through the
 * setters. The id column is auto-increment, so the insert paths leave it out and the generated
 * value is written back through updateAutoIncrement. serverDate is stored as a number through a
 * DateConverter that the constructor takes from the database holder.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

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

/**
 * Column order is shared by ALL_COLUMN_PROPERTIES, the SQL strings at the end and the numeric bind
 * positions, so adding or moving a column means changing all of them together, or values land in
 * the wrong column.
 */
public final class TaximeterSession_Table extends ModelAdapter<TaximeterSession> {
  public static final Property<Long> id = new Property<Long>(TaximeterSession.class, "id");

  /**
   * The true argument marks this property as type-converted. The getter below looks up the
   * converter lazily from the adapter FlowManager holds for the table, and its cast only works
   * when that adapter is this class.
   */
  public static final TypeConvertedProperty<Long, Date> serverDate = new TypeConvertedProperty<Long, Date>(TaximeterSession.class, "serverDate", true,
  		new TypeConvertedProperty.TypeConverterGetter() {
  @Override
  public TypeConverter getTypeConverter(Class<?> table) {
    return ((TaximeterSession_Table)FlowManager.getInstanceAdapter(table)).global_typeConverterDateConverter;
  }
});

  public static final Property<String> rideId = new Property<String>(TaximeterSession.class, "rideId");

  public static final Property<Double> costOnStart = new Property<Double>(TaximeterSession.class, "costOnStart");

  public static final Property<Double> costSlowSpeed = new Property<Double>(TaximeterSession.class, "costSlowSpeed");

  public static final Property<Double> costPerKmFlag1 = new Property<Double>(TaximeterSession.class, "costPerKmFlag1");

  public static final Property<Double> costPerKmFlag2 = new Property<Double>(TaximeterSession.class, "costPerKmFlag2");

  public static final Property<Integer> slowSpeedKm = new Property<Integer>(TaximeterSession.class, "slowSpeedKm");

  public static final Property<Integer> flag1StartTime = new Property<Integer>(TaximeterSession.class, "flag1StartTime");

  public static final Property<Integer> flag1EndTime = new Property<Integer>(TaximeterSession.class, "flag1EndTime");

  public static final Property<Integer> flag1StartTimeSat = new Property<Integer>(TaximeterSession.class, "flag1StartTimeSat");

  public static final Property<Integer> flag1EndTimeSat = new Property<Integer>(TaximeterSession.class, "flag1EndTimeSat");

  public static final Property<String> status = new Property<String>(TaximeterSession.class, "status");

  public static final Property<Long> finishSegmentId = new Property<Long>(TaximeterSession.class, "finishSegmentId");

  /**
   * Same order as the CREATE TABLE columns. getAllColumnProperties returns this array itself, so
   * every caller shares one instance.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,serverDate,rideId,costOnStart,costSlowSpeed,costPerKmFlag1,costPerKmFlag2,slowSpeedKm,flag1StartTime,flag1EndTime,flag1StartTimeSat,flag1EndTimeSat,status,finishSegmentId};

  private final DateConverter global_typeConverterDateConverter;

  public TaximeterSession_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Casts whatever converter the holder registered for Date, so a non-DateConverter registered
    // there fails here with ClassCastException when the adapter is built.
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
    }

  @Override
  public final Class<TaximeterSession> getModelClass() {
    return TaximeterSession.class;
  }

  @Override
  public final TaximeterSession newInstance() {
    return new TaximeterSession();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks when they are missing, so both id and `id` reach the same case,
    // and an unknown name falls to the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`":{
        return id;
      }
      case "`serverDate`":{
        return serverDate;
      }
      case "`rideId`":{
        return rideId;
      }
      case "`costOnStart`":{
        return costOnStart;
      }
      case "`costSlowSpeed`":{
        return costSlowSpeed;
      }
      case "`costPerKmFlag1`":{
        return costPerKmFlag1;
      }
      case "`costPerKmFlag2`":{
        return costPerKmFlag2;
      }
      case "`slowSpeedKm`":{
        return slowSpeedKm;
      }
      case "`flag1StartTime`":{
        return flag1StartTime;
      }
      case "`flag1EndTime`":{
        return flag1EndTime;
      }
      case "`flag1StartTimeSat`":{
        return flag1StartTimeSat;
      }
      case "`flag1EndTimeSat`":{
        return flag1EndTimeSat;
      }
      case "`status`":{
        return status;
      }
      case "`finishSegmentId`":{
        return finishSegmentId;
      }
      default:
      throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(TaximeterSession model, Number id) {
    // Receives the row id the database generated on insert, and longValue narrows whatever Number
    // type arrives to the model's long id.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(TaximeterSession model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<TaximeterSession> createSingleModelSaver() {
    // This saver pairs with the insert paths that omit id: SQLite assigns the key, and it is then
    // copied back into the model through updateAutoIncrement.
    return new AutoIncrementModelSaver<TaximeterSession>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, TaximeterSession model) {
    // id is left out here so AUTOINCREMENT can choose it. A null date is written as SQL NULL
    // instead of being passed to the converter.
    if (model.getServerDate() != null) {
      contentValues.put("`serverDate`",global_typeConverterDateConverter.getDBValue(model.getServerDate() ) );
    } else {
      contentValues.putNull("`serverDate`");
    }
    contentValues.put("`rideId`", model.getRideId());
    contentValues.put("`costOnStart`", model.getCostOnStart());
    contentValues.put("`costSlowSpeed`", model.getCostSlowSpeed());
    contentValues.put("`costPerKmFlag1`", model.getCostPerKmFlag1());
    contentValues.put("`costPerKmFlag2`", model.getCostPerKmFlag2());
    contentValues.put("`slowSpeedKm`", model.getSlowSpeedKm());
    contentValues.put("`flag1StartTime`", model.getFlag1StartTime());
    contentValues.put("`flag1EndTime`", model.getFlag1EndTime());
    contentValues.put("`flag1StartTimeSat`", model.getFlag1StartTimeSat());
    contentValues.put("`flag1EndTimeSat`", model.getFlag1EndTimeSat());
    contentValues.put("`status`", model.getStatus());
    contentValues.put("`finishSegmentId`", model.getFinishSegmentId());
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, TaximeterSession model) {
    contentValues.put("`id`", model.getId());
    // Puts id first and then the shared insert columns, giving the full-row form for a model whose
    // id is already known.
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, TaximeterSession model, int start) {
    // start shifts every position. With start 0 the values fill the 13 placeholders of
    // getInsertStatementQuery. With start 1, as bindToStatement passes, they fill placeholders 2
    // to 14 of getCompiledStatementQuery, after the id.
    if (model.getServerDate() != null) {
      sqLiteStatement.bindNumberOrNull(1 + start, global_typeConverterDateConverter.getDBValue(model.getServerDate() ));
    } else {
      sqLiteStatement.bindNull(1 + start);
    }
    sqLiteStatement.bindStringOrNull(2 + start, model.getRideId());
    sqLiteStatement.bindDoubleOrNull(3 + start, model.getCostOnStart());
    sqLiteStatement.bindDoubleOrNull(4 + start, model.getCostSlowSpeed());
    sqLiteStatement.bindDoubleOrNull(5 + start, model.getCostPerKmFlag1());
    sqLiteStatement.bindDoubleOrNull(6 + start, model.getCostPerKmFlag2());
    sqLiteStatement.bindNumberOrNull(7 + start, model.getSlowSpeedKm());
    sqLiteStatement.bindNumberOrNull(8 + start, model.getFlag1StartTime());
    sqLiteStatement.bindNumberOrNull(9 + start, model.getFlag1EndTime());
    sqLiteStatement.bindNumberOrNull(10 + start, model.getFlag1StartTimeSat());
    sqLiteStatement.bindNumberOrNull(11 + start, model.getFlag1EndTimeSat());
    sqLiteStatement.bindStringOrNull(12 + start, model.getStatus());
    sqLiteStatement.bindNumberOrNull(13 + start, model.getFinishSegmentId());
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, TaximeterSession model) {
    sqLiteStatement.bindNumberOrNull(1 , model.getId());
    bindToInsertStatement(sqLiteStatement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement sqLiteStatement, TaximeterSession model) {
    // The update query has 15 placeholders: 1 is the SET id, 2 to 14 are the other columns in
    // table order, and 15 is the WHERE id. The id is therefore bound twice, and the row keeps its
    // key.
    sqLiteStatement.bindNumberOrNull(1 , model.getId());
    if (model.getServerDate() != null) {
      sqLiteStatement.bindNumberOrNull(2, global_typeConverterDateConverter.getDBValue(model.getServerDate() ));
    } else {
      sqLiteStatement.bindNull(2);
    }
    sqLiteStatement.bindStringOrNull(3, model.getRideId());
    sqLiteStatement.bindDoubleOrNull(4, model.getCostOnStart());
    sqLiteStatement.bindDoubleOrNull(5, model.getCostSlowSpeed());
    sqLiteStatement.bindDoubleOrNull(6, model.getCostPerKmFlag1());
    sqLiteStatement.bindDoubleOrNull(7, model.getCostPerKmFlag2());
    sqLiteStatement.bindNumberOrNull(8, model.getSlowSpeedKm());
    sqLiteStatement.bindNumberOrNull(9, model.getFlag1StartTime());
    sqLiteStatement.bindNumberOrNull(10, model.getFlag1EndTime());
    sqLiteStatement.bindNumberOrNull(11, model.getFlag1StartTimeSat());
    sqLiteStatement.bindNumberOrNull(12, model.getFlag1EndTimeSat());
    sqLiteStatement.bindStringOrNull(13, model.getStatus());
    sqLiteStatement.bindNumberOrNull(14, model.getFinishSegmentId());
    sqLiteStatement.bindNumberOrNull(15 , model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement sqLiteStatement, TaximeterSession model) {
    sqLiteStatement.bindNumberOrNull(1 , model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TaximeterSession model) {
    // The OrDefault getters return the given default, null here, when the column is absent from
    // the cursor or holds NULL. A partial projection therefore sets those fields to null.
    model.setId(cursor.getLongOrDefault("id", null));
    // getColumnIndex returns -1 when the cursor lacks the column. That case and a stored NULL both
    // reach the converter as null.
    int index_serverDate = cursor.getColumnIndex("serverDate");
    if(index_serverDate != -1 && !cursor.isNull(index_serverDate)) {
      model.setServerDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_serverDate)));
    } else {
      model.setServerDate(global_typeConverterDateConverter.getModelValue(null));
    }
    model.setRideId(cursor.getStringOrDefault("rideId"));
    model.setCostOnStart(cursor.getDoubleOrDefault("costOnStart", null));
    model.setCostSlowSpeed(cursor.getDoubleOrDefault("costSlowSpeed", null));
    model.setCostPerKmFlag1(cursor.getDoubleOrDefault("costPerKmFlag1", null));
    model.setCostPerKmFlag2(cursor.getDoubleOrDefault("costPerKmFlag2", null));
    model.setSlowSpeedKm(cursor.getIntOrDefault("slowSpeedKm", null));
    model.setFlag1StartTime(cursor.getIntOrDefault("flag1StartTime", null));
    model.setFlag1EndTime(cursor.getIntOrDefault("flag1EndTime", null));
    model.setFlag1StartTimeSat(cursor.getIntOrDefault("flag1StartTimeSat", null));
    model.setFlag1EndTimeSat(cursor.getIntOrDefault("flag1EndTimeSat", null));
    model.setStatus(cursor.getStringOrDefault("status"));
    model.setFinishSegmentId(cursor.getLongOrDefault("finishSegmentId", null));
  }

  @Override
  public final boolean exists(TaximeterSession model, DatabaseWrapper wrapper) {
    // A non-null id of zero or below returns false without querying. A positive or null id runs a
    // COUNT query filtered by the primary clause and returns its hasData result.
    return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf()
    .from(TaximeterSession.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TaximeterSession model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The key is the single id column, so the clause is one equality on the model's id.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // serverDate is INTEGER because the converter turns the date into a number. The column list
    // must stay in ALL_COLUMN_PROPERTIES order.
    return "CREATE TABLE IF NOT EXISTS `TaximeterSession`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serverDate` INTEGER, `rideId` TEXT, `costOnStart` REAL, `costSlowSpeed` REAL, `costPerKmFlag1` REAL, `costPerKmFlag2` REAL, `slowSpeedKm` INTEGER, `flag1StartTime` INTEGER, `flag1EndTime` INTEGER, `flag1StartTimeSat` INTEGER, `flag1EndTimeSat` INTEGER, `status` TEXT, `finishSegmentId` INTEGER)";
  }

  @Override
  public final String getTableName() {
    return "`TaximeterSession`";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Thirteen placeholders and no id, filled by bindToInsertStatement with start 0.
    return "INSERT INTO `TaximeterSession`(`serverDate`,`rideId`,`costOnStart`,`costSlowSpeed`,`costPerKmFlag1`,`costPerKmFlag2`,`slowSpeedKm`,`flag1StartTime`,`flag1EndTime`,`flag1StartTimeSat`,`flag1EndTimeSat`,`status`,`finishSegmentId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Fourteen placeholders with id first, matching the positions bindToStatement uses.
    return "INSERT INTO `TaximeterSession`(`id`,`serverDate`,`rideId`,`costOnStart`,`costSlowSpeed`,`costPerKmFlag1`,`costPerKmFlag2`,`slowSpeedKm`,`flag1StartTime`,`flag1EndTime`,`flag1StartTimeSat`,`flag1EndTimeSat`,`status`,`finishSegmentId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // The one placeholder is the model's id, bound by bindToDeleteStatement.
    return "DELETE FROM `TaximeterSession` WHERE `id`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // SET id and WHERE id both take the model's id, bound at positions 1 and 15 by
    // bindToUpdateStatement.
    return "UPDATE `TaximeterSession` SET `id`=?,`serverDate`=?,`rideId`=?,`costOnStart`=?,`costSlowSpeed`=?,`costPerKmFlag1`=?,`costPerKmFlag2`=?,`slowSpeedKm`=?,`flag1StartTime`=?,`flag1EndTime`=?,`flag1StartTimeSat`=?,`flag1EndTimeSat`=?,`status`=?,`finishSegmentId`=? WHERE `id`=?";
  }
}
