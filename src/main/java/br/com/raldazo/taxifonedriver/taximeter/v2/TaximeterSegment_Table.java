/*
 * Maps TaximeterSegment objects to and from the `TaximeterSegment` SQLite table through DBFlow's
 * ModelAdapter contract. The static Property fields name each column for typed queries, and
 * getProperty resolves a column name back to one of them. The bind methods copy model getters into
 * ContentValues or into numbered statement slots, and loadFromCursor copies a row back through the
 * setters. The positions used by each bind method must stay in step with the column lists in the
 * SQL strings at the end of the class, so adding or reordering a column means editing the property
 * array, every bind method, loadFromCursor and all of those strings together. The `id` column is
 * the auto-increment primary key that drives inserts, updates, deletes and existence checks.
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

public final class TaximeterSegment_Table extends ModelAdapter<TaximeterSegment> {

  public static final Property<Long> id = new Property<>(TaximeterSegment.class, "id");

  public static final Property<Long> sessionId = new Property<>(TaximeterSegment.class, "sessionId");

  public static final Property<String> rideId = new Property<>(TaximeterSegment.class, "rideId");

  /**
   * Queries built on this property convert Date values through the converter that the registered
   * adapter for the model class holds, which is the same dateConverter used when binding and
   * loading rows. The cast assumes FlowManager returns this adapter type for modelClass.
   */
  public static final TypeConvertedProperty<Long, Date> serverDate = new TypeConvertedProperty<Long, Date>(TaximeterSegment.class, "serverDate", true,
	  new TypeConvertedProperty.TypeConverterGetter(){
	@Override
	public TypeConverter getTypeConverter(Class<?> modelClass) {
		 return ((TaximeterSegment_Table)FlowManager.getInstanceAdapter(modelClass)).dateConverter;
	}
  });

  public static final Property<String> flag = new Property<>(TaximeterSegment.class, "flag");

  public static final Property<String> provider = new Property<>(TaximeterSegment.class, "provider");

  public static final Property<Long> time = new Property<>(TaximeterSegment.class, "time");

  public static final Property<Long> elapsedRealtimeNanos = new Property<>(TaximeterSegment.class, "elapsedRealtimeNanos");

  public static final Property<Double> latitude = new Property<>(TaximeterSegment.class, "latitude");

  public static final Property<Double> longitude = new Property<>(TaximeterSegment.class, "longitude");

  public static final Property<Double> altitude = new Property<>(TaximeterSegment.class, "altitude");

  public static final Property<Float> speed = new Property<>(TaximeterSegment.class, "speed");

  public static final Property<Float> bearing = new Property<>(TaximeterSegment.class, "bearing");

  public static final Property<Float> accuracy = new Property<>(TaximeterSegment.class, "accuracy");

  public static final Property<Float> distance = new Property<>(TaximeterSegment.class, "distance");

  public static final Property<Float> distanceTotal = new Property<>(TaximeterSegment.class, "distanceTotal");

  public static final Property<Float> distanceFlag1Total = new Property<>(TaximeterSegment.class, "distanceFlag1Total");

  public static final Property<Float> distanceFlag2Total = new Property<>(TaximeterSegment.class, "distanceFlag2Total");

  public static final Property<Boolean> slowSpeed = new Property<>(TaximeterSegment.class, "slowSpeed");

  public static final Property<Double> price = new Property<>(TaximeterSegment.class, "price");

  public static final Property<Double> priceTotal = new Property<>(TaximeterSegment.class, "priceTotal");

  public static final Property<Long> stoppedTimeTotal = new Property<>(TaximeterSegment.class, "stoppedTimeTotal");

  /**
   * Keeps the same column order as getCreationQuery and getCompiledStatementQuery, and
   * getAllColumnProperties returns this shared array itself.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,sessionId,rideId,serverDate,flag,provider,time,elapsedRealtimeNanos,latitude,longitude,altitude,speed,bearing,accuracy,distance,distanceTotal,distanceFlag1Total,distanceFlag2Total,slowSpeed,price,priceTotal,stoppedTimeTotal};

  private final DateConverter dateConverter;

  public TaximeterSegment_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    
          // The Date converter registered on the holder is kept per adapter instance and turns
          // serverDate into the INTEGER stored in the column and back again.
          dateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
        }

  @Override
  public final Class<TaximeterSegment> getModelClass() {
    return TaximeterSegment.class;
  }

  @Override
  public final TaximeterSegment newInstance() {
    return new TaximeterSegment();
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting first lets both plain and backticked names match, so "price" and "`price`" both
    // become "`price`" and return the price property. Any name not in this table's column set
    // throws, rather than returning a property from another table.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`distanceTotal`": {
        return distanceTotal;
      }
      case "`price`": {
        return price;
      }
      case "`speed`": {
        return speed;
      }
      case "`flag`": {
        return flag;
      }
      case "`time`": {
        return time;
      }
      case "`distance`": {
        return distance;
      }
      case "`serverDate`": {
        return serverDate;
      }
      case "`elapsedRealtimeNanos`": {
        return elapsedRealtimeNanos;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`bearing`": {
        return bearing;
      }
      case "`id`": {
        return id;
      }
      case "`distanceFlag1Total`": {
        return distanceFlag1Total;
      }
      case "`stoppedTimeTotal`": {
        return stoppedTimeTotal;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`accuracy`": {
        return accuracy;
      }
      case "`sessionId`": {
        return sessionId;
      }
      case "`rideId`": {
        return rideId;
      }
      case "`priceTotal`": {
        return priceTotal;
      }
      case "`distanceFlag2Total`": {
        return distanceFlag2Total;
      }
      case "`altitude`": {
        return altitude;
      }
      case "`slowSpeed`": {
        return slowSpeed;
      }
      case "`provider`": {
        return provider;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(TaximeterSegment model, Number id) {
    // Called with the row id the database assigned on insert, which is narrowed to long and stored
    // on the model so later updates and deletes can target that row.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(TaximeterSegment model) {
    // Returns the boxed id unchanged, so a model that has not been inserted yet can yield null
    // here.
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final ModelSaver<TaximeterSegment> createSingleModelSaver() {
    // The auto-increment saver relies on updateAutoIncrement and getAutoIncrementingId above to
    // read and write the model's id around inserts.
    return new AutoIncrementModelSaver<TaximeterSegment>();
  }

  @Override
  public final String getTableName() {
    return "`TaximeterSegment`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, TaximeterSegment model) {
    // The id column is left out so the database assigns it. A null serverDate is stored as NULL
    // and not passed to the converter, and slowSpeed is written as 1 or 0 to fit its INTEGER
    // column.
    values.put("`sessionId`", model.getSessionId());
    values.put("`rideId`", model.getRideId());
    values.put("`serverDate`", model.getServerDate() != null ? dateConverter.getDBValue(model.getServerDate()) : null);
    values.put("`flag`", model.getFlag());
    values.put("`provider`", model.getProvider());
    values.put("`time`", model.getTime());
    values.put("`elapsedRealtimeNanos`", model.getElapsedRealtimeNanos());
    values.put("`latitude`", model.getLatitude());
    values.put("`longitude`", model.getLongitude());
    values.put("`altitude`", model.getAltitude());
    values.put("`speed`", model.getSpeed());
    values.put("`bearing`", model.getBearing());
    values.put("`accuracy`", model.getAccuracy());
    values.put("`distance`", model.getDistance());
    values.put("`distanceTotal`", model.getDistanceTotal());
    values.put("`distanceFlag1Total`", model.getDistanceFlag1Total());
    values.put("`distanceFlag2Total`", model.getDistanceFlag2Total());
    values.put("`slowSpeed`", model.isSlowSpeed() ? 1 : 0);
    values.put("`price`", model.getPrice());
    values.put("`priceTotal`", model.getPriceTotal());
    values.put("`stoppedTimeTotal`", model.getStoppedTimeTotal());
  }

  @Override
  public final void bindToContentValues(ContentValues values, TaximeterSegment model) {
    // Adds the id ahead of the insert values, for writes that must carry an explicit id.
    values.put("`id`", model.getId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, TaximeterSegment model, int start) {
    // Slot numbers are offset by start so the same bindings serve two queries. With start 0 they
    // fill the 21 placeholders of getInsertStatementQuery, sessionId at 1 and stoppedTimeTotal at
    // 21. Slots 14 to 21 use the plain bind calls, which have no null variant, while the earlier
    // slots bind NULL for missing values.
    statement.bindNumberOrNull(1 + start, model.getSessionId());
    statement.bindStringOrNull(2 + start, model.getRideId());
    statement.bindNumberOrNull(3 + start, model.getServerDate() != null ? dateConverter.getDBValue(model.getServerDate()) : null);
    statement.bindStringOrNull(4 + start, model.getFlag());
    statement.bindStringOrNull(5 + start, model.getProvider());
    statement.bindNumberOrNull(6 + start, model.getTime());
    statement.bindNumberOrNull(7 + start, model.getElapsedRealtimeNanos());
    statement.bindDoubleOrNull(8 + start, model.getLatitude());
    statement.bindDoubleOrNull(9 + start, model.getLongitude());
    statement.bindDoubleOrNull(10 + start, model.getAltitude());
    statement.bindFloatOrNull(11 + start, model.getSpeed());
    statement.bindFloatOrNull(12 + start, model.getBearing());
    statement.bindFloatOrNull(13 + start, model.getAccuracy());
    statement.bindDouble(14 + start, model.getDistance());
    statement.bindDouble(15 + start, model.getDistanceTotal());
    statement.bindDouble(16 + start, model.getDistanceFlag1Total());
    statement.bindDouble(17 + start, model.getDistanceFlag2Total());
    statement.bindLong(18 + start, model.isSlowSpeed() ? 1L : 0L);
    statement.bindDouble(19 + start, model.getPrice());
    statement.bindDouble(20 + start, model.getPriceTotal());
    statement.bindLong(21 + start, model.getStoppedTimeTotal());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, TaximeterSegment model) {
    // Fills the 22-placeholder compiled insert, which lists id first. The id goes in slot 1, and
    // start 1 moves the remaining fields to slots 2 to 22, for example sessionId to slot 2 and
    // stoppedTimeTotal to slot 22.
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, TaximeterSegment model) {
    // The id is bound twice: at 1 for the SET `id`=? and at 23 for the WHERE clause. That gives 22
    // SET values plus one key, matching the 23 placeholders of getUpdateStatementQuery.
    statement.bindNumberOrNull(1, model.getId());
    statement.bindNumberOrNull(2, model.getSessionId());
    statement.bindStringOrNull(3, model.getRideId());
    statement.bindNumberOrNull(4, model.getServerDate() != null ? dateConverter.getDBValue(model.getServerDate()) : null);
    statement.bindStringOrNull(5, model.getFlag());
    statement.bindStringOrNull(6, model.getProvider());
    statement.bindNumberOrNull(7, model.getTime());
    statement.bindNumberOrNull(8, model.getElapsedRealtimeNanos());
    statement.bindDoubleOrNull(9, model.getLatitude());
    statement.bindDoubleOrNull(10, model.getLongitude());
    statement.bindDoubleOrNull(11, model.getAltitude());
    statement.bindFloatOrNull(12, model.getSpeed());
    statement.bindFloatOrNull(13, model.getBearing());
    statement.bindFloatOrNull(14, model.getAccuracy());
    statement.bindDouble(15, model.getDistance());
    statement.bindDouble(16, model.getDistanceTotal());
    statement.bindDouble(17, model.getDistanceFlag1Total());
    statement.bindDouble(18, model.getDistanceFlag2Total());
    statement.bindLong(19, model.isSlowSpeed() ? 1L : 0L);
    statement.bindDouble(20, model.getPrice());
    statement.bindDouble(21, model.getPriceTotal());
    statement.bindLong(22, model.getStoppedTimeTotal());
    statement.bindNumberOrNull(23, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, TaximeterSegment model) {
    // Only the key is bound, matching the single placeholder in getDeleteStatementQuery.
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TaximeterSegment model) {
    // Columns are read by name, so their order in the cursor does not matter. Calls that pass null
    // as the default leave nullable fields null when the column is missing or NULL, while the
    // one-argument calls further down fall back to the library's own default for that type.
    model.setId(cursor.getLongOrDefault("id", null));
    model.setSessionId(cursor.getLongOrDefault("sessionId", null));
    model.setRideId(cursor.getStringOrDefault("rideId"));
    // serverDate is handled by hand because it must go through the converter. A missing or NULL
    // column is passed to the converter as null instead of being read with getLong.
    int index_serverDate = cursor.getColumnIndex("serverDate");
    if (index_serverDate != -1 && !cursor.isNull(index_serverDate)) {
      model.setServerDate(dateConverter.getModelValue(cursor.getLong(index_serverDate)));
    } else {
      model.setServerDate(dateConverter.getModelValue(null));
    }
    model.setFlag(cursor.getStringOrDefault("flag"));
    model.setProvider(cursor.getStringOrDefault("provider"));
    model.setTime(cursor.getLongOrDefault("time", null));
    model.setElapsedRealtimeNanos(cursor.getLongOrDefault("elapsedRealtimeNanos", null));
    model.setLatitude(cursor.getDoubleOrDefault("latitude", null));
    model.setLongitude(cursor.getDoubleOrDefault("longitude", null));
    model.setAltitude(cursor.getDoubleOrDefault("altitude", null));
    model.setSpeed(cursor.getFloatOrDefault("speed", null));
    model.setBearing(cursor.getFloatOrDefault("bearing", null));
    model.setAccuracy(cursor.getFloatOrDefault("accuracy", null));
    model.setDistance(cursor.getFloatOrDefault("distance"));
    model.setDistanceTotal(cursor.getFloatOrDefault("distanceTotal"));
    model.setDistanceFlag1Total(cursor.getFloatOrDefault("distanceFlag1Total"));
    model.setDistanceFlag2Total(cursor.getFloatOrDefault("distanceFlag2Total"));
    // A missing or NULL slowSpeed column loads as false, the same value an unset flag is stored
    // as.
    int index_slowSpeed = cursor.getColumnIndex("slowSpeed");
    if (index_slowSpeed != -1 && !cursor.isNull(index_slowSpeed)) {
      model.setSlowSpeed(cursor.getBoolean(index_slowSpeed));
    } else {
      model.setSlowSpeed(false);
    }
    model.setPrice(cursor.getDoubleOrDefault("price"));
    model.setPriceTotal(cursor.getDoubleOrDefault("priceTotal"));
    model.setStoppedTimeTotal(cursor.getLongOrDefault("stoppedTimeTotal"));
  }

  @Override
  public final boolean exists(TaximeterSegment model, DatabaseWrapper wrapper) {
    // The first test is the same as "id is null or id > 0", so an id of 0 or below returns false
    // without touching the database. For example, id 0 gives false at once, while id 5 runs a
    // count query with `id`=5 and returns whether any row matched.
    return ((model.getId() != null && model.getId() > 0) || model.getId() == null)
    && SQLite.selectCountOf()
    .from(TaximeterSegment.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TaximeterSegment model) {
    // Rows are identified by id alone, and exists, updates and deletes use this clause as their
    // key.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Lists id first, with 22 placeholders in total, and is filled by bindToStatement.
    return "INSERT INTO `TaximeterSegment`(`id`,`sessionId`,`rideId`,`serverDate`,`flag`,`provider`,`time`,`elapsedRealtimeNanos`,`latitude`,`longitude`,`altitude`,`speed`,`bearing`,`accuracy`,`distance`,`distanceTotal`,`distanceFlag1Total`,`distanceFlag2Total`,`slowSpeed`,`price`,`priceTotal`,`stoppedTimeTotal`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op when the table is already present. slowSpeed is stored as
    // INTEGER 1 or 0, and serverDate holds the converter's long value.
    return "CREATE TABLE IF NOT EXISTS `TaximeterSegment`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `sessionId` INTEGER, `rideId` TEXT, `serverDate` INTEGER, `flag` TEXT, `provider` TEXT, `time` INTEGER, `elapsedRealtimeNanos` INTEGER, `latitude` REAL, `longitude` REAL, `altitude` REAL, `speed` REAL, `bearing` REAL, `accuracy` REAL, `distance` REAL, `distanceTotal` REAL, `distanceFlag1Total` REAL, `distanceFlag2Total` REAL, `slowSpeed` INTEGER, `price` REAL, `priceTotal` REAL, `stoppedTimeTotal` INTEGER)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TaximeterSegment` WHERE `id`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Omits id so SQLite assigns it through AUTOINCREMENT. Its 21 placeholders line up with
    // bindToInsertStatement called with start 0.
    return "INSERT INTO `TaximeterSegment`(`sessionId`,`rideId`,`serverDate`,`flag`,`provider`,`time`,`elapsedRealtimeNanos`,`latitude`,`longitude`,`altitude`,`speed`,`bearing`,`accuracy`,`distance`,`distanceTotal`,`distanceFlag1Total`,`distanceFlag2Total`,`slowSpeed`,`price`,`priceTotal`,`stoppedTimeTotal`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // SET rewrites id along with every other column, and the final WHERE placeholder picks the row
    // by its current id.
    return "UPDATE `TaximeterSegment` SET `id`=?,`sessionId`=?,`rideId`=?,`serverDate`=?,`flag`=?,`provider`=?,`time`=?,`elapsedRealtimeNanos`=?,`latitude`=?,`longitude`=?,`altitude`=?,`speed`=?,`bearing`=?,`accuracy`=?,`distance`=?,`distanceTotal`=?,`distanceFlag1Total`=?,`distanceFlag2Total`=?,`slowSpeed`=?,`price`=?,`priceTotal`=?,`stoppedTimeTotal`=? WHERE `id`=?";
  }
}
