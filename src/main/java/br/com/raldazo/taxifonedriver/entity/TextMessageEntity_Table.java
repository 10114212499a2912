/*
 * Maps TextMessageEntity objects to and from the SQLite table `TextMessageEntity` for the DBFlow
 * library. Static Property fields name each column for queries. The constructor takes the Boolean
 * and Date converters from the database holder. The bind methods copy model fields into
 * ContentValues or into numbered statement slots that must line up with the placeholders in the
 * SQL strings returned further down, and loadFromCursor reads each column back by name. Because
 * `id` is an autoincrement primary key, plain inserts leave it out and the assigned id is written
 * back through updateAutoIncrement.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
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

public final class TextMessageEntity_Table extends ModelAdapter<TextMessageEntity> {
  /**
   * Primary Key
   */
  public static final Property<Long> id = new Property<>(TextMessageEntity.class, "id");

  public static final Property<String> messageOriginId = new Property<>(TextMessageEntity.class, "messageOriginId");

  public static final Property<String> type = new Property<>(TextMessageEntity.class, "type");

  public static final Property<String> soundType = new Property<>(TextMessageEntity.class, "soundType");

  public static final Property<String> text = new Property<>(TextMessageEntity.class, "text");

  /**
   * Stored as an INTEGER column. The converter is an instance field set in the constructor, so the
   * static property cannot hold it directly; instead it looks up the registered adapter through
   * FlowManager each time a converter is needed.
   */
  public static final TypeConvertedProperty<Integer, Boolean> responded = new TypeConvertedProperty<>(TextMessageEntity.class, "responded", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((TextMessageEntity_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterBooleanConverter;
        }
      });

  public static final Property<String> response = new Property<>(TextMessageEntity.class, "response");

  public static final Property<String> filter = new Property<>(TextMessageEntity.class, "filter");

  /**
   * Same lazy converter lookup as responded, but through the Date converter, so the column holds a
   * long rather than a Date object.
   */
  public static final TypeConvertedProperty<Long, java.util.Date> createdAt = new TypeConvertedProperty<Long, java.util.Date>(TextMessageEntity.class, "createdAt", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((TextMessageEntity_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
        }
      });

  public static final TypeConvertedProperty<Integer, Boolean> viewed = new TypeConvertedProperty<>(TextMessageEntity.class, "viewed", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((TextMessageEntity_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterBooleanConverter;
        }
      });

  /**
   * Order follows the table's column order in getCreationQuery, with id first;
   * getAllColumnProperties hands out this same array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,messageOriginId,type,soundType,text,responded,response,filter,createdAt,viewed};

  private final DateConverter global_typeConverterDateConverter;

  private final BooleanConverter global_typeConverterBooleanConverter;

  @Override
  public final Class<TextMessageEntity> getModelClass() {
    return TextMessageEntity.class;
  }

  @Override
  public final TextMessageEntity newInstance() {
    return new TextMessageEntity();
  }

  /**
   * Both converters must be registered in the holder for Date and Boolean; the casts assume the
   * holder returns exactly DateConverter and BooleanConverter for those classes.
   */
  public TextMessageEntity_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(java.util.Date.class);
    global_typeConverterBooleanConverter = (BooleanConverter)holder.getTypeConverterForClass(Boolean.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final Property getProperty(String name) {
    // Quoting the incoming name lets a bare name such as id match the backticked case label `id`.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`messageOriginId`": {
        return messageOriginId;
      }
      case "`type`": {
        return type;
      }
      case "`soundType`": {
        return soundType;
      }
      case "`text`": {
        return text;
      }
      case "`responded`": {
        return responded;
      }
      case "`response`": {
        return response;
      }
      case "`filter`": {
        return filter;
      }
      case "`createdAt`": {
        return createdAt;
      }
      case "`viewed`": {
        return viewed;
      }
      default: {
        // Any name that is not one of the ten columns of this table ends here rather than
        // returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(TextMessageEntity model, Number id) {
    // Called with the row id SQLite assigned after an insert that left `id` out; longValue narrows
    // whatever Number type arrives to the entity's Long.
    model.setId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(TextMessageEntity model) {
    return model.getId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCreationQuery() {
    // createdAt is declared NOT NULL ON CONFLICT FAIL, so saving a model whose createdAt is null
    // makes SQLite reject the row with a constraint failure. The other columns accept null.
    return "CREATE TABLE IF NOT EXISTS `TextMessageEntity`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `messageOriginId` TEXT, `type` TEXT, `soundType` TEXT, `text` TEXT, `responded` INTEGER, `response` TEXT, `filter` TEXT, `createdAt` INTEGER NOT NULL ON CONFLICT FAIL, `viewed` INTEGER)";
  }

  @Override
  public final String getTableName() {
    return "`TextMessageEntity`";
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, TextMessageEntity model) {
    // id is skipped here so that SQLite picks it on insert; bindToContentValues adds it when the
    // full row is wanted.
    contentValues.put("`messageOriginId`", model.getMessageOriginId());
    contentValues.put("`type`", model.getType());
    contentValues.put("`soundType`", model.getSoundType());
    contentValues.put("`text`", model.getText());
    // The null check comes before the converter so that a null Boolean is stored as SQL NULL
    // instead of being passed to getDBValue.
    contentValues.put("`responded`", model.isResponded() != null ? global_typeConverterBooleanConverter.getDBValue(model.isResponded()) : null);
    contentValues.put("`response`", model.getResponse());
    contentValues.put("`filter`", model.getFilter());
    contentValues.put("`createdAt`", model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    contentValues.put("`viewed`", model.isViewed() != null ? global_typeConverterBooleanConverter.getDBValue(model.isViewed()) : null);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, TextMessageEntity model) {
    // id is put first, then the nine remaining columns are shared with bindToInsertValues so the
    // two cannot drift apart.
    contentValues.put("`id`", model.getId());
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, TextMessageEntity model,
      int start) {
    // Slots are 1-based and shifted by start. With start 0 they fill the nine placeholders of
    // getInsertStatementQuery, from messageOriginId at 1 to viewed at 9.
    statement.bindStringOrNull(1 + start, model.getMessageOriginId());
    statement.bindStringOrNull(2 + start, model.getType());
    statement.bindStringOrNull(3 + start, model.getSoundType());
    statement.bindStringOrNull(4 + start, model.getText());
    statement.bindNumberOrNull(5 + start, model.isResponded() != null ? global_typeConverterBooleanConverter.getDBValue(model.isResponded()) : null);
    statement.bindStringOrNull(6 + start, model.getResponse());
    statement.bindStringOrNull(7 + start, model.getFilter());
    statement.bindNumberOrNull(8 + start, model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    statement.bindNumberOrNull(9 + start, model.isViewed() != null ? global_typeConverterBooleanConverter.getDBValue(model.isViewed()) : null);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, TextMessageEntity model) {
    // id takes slot 1, and start 1 moves the other columns to 2 through 10. This matches the ten
    // placeholders of getCompiledStatementQuery, where viewed lands in slot 10.
    statement.bindNumberOrNull(1, model.getId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, TextMessageEntity model) {
    // Slots 1 to 10 fill the SET list in getUpdateStatementQuery, and slot 11 fills the WHERE
    // clause. For that reason id is bound twice with the same value, so the row is found by its
    // current id and id itself is left unchanged.
    statement.bindNumberOrNull(1, model.getId());
    statement.bindStringOrNull(2, model.getMessageOriginId());
    statement.bindStringOrNull(3, model.getType());
    statement.bindStringOrNull(4, model.getSoundType());
    statement.bindStringOrNull(5, model.getText());
    statement.bindNumberOrNull(6, model.isResponded() != null ? global_typeConverterBooleanConverter.getDBValue(model.isResponded()) : null);
    statement.bindStringOrNull(7, model.getResponse());
    statement.bindStringOrNull(8, model.getFilter());
    statement.bindNumberOrNull(9, model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    statement.bindNumberOrNull(10, model.isViewed() != null ? global_typeConverterBooleanConverter.getDBValue(model.isViewed()) : null);
    statement.bindNumberOrNull(11, model.getId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, TextMessageEntity model) {
    // The single placeholder is the `id` in the WHERE clause of getDeleteStatementQuery.
    statement.bindNumberOrNull(1, model.getId());
  }

  @Override
  public final boolean exists(TextMessageEntity model, DatabaseWrapper wrapper) {
    // An id of zero or below returns false at once without querying. A positive or null id falls
    // through to a count query on the primary key clause, and the method is true only if that
    // query finds a row.
    return ((model.getId() != null && model.getId() > 0) || model.getId() == null)
    && SQLite.selectCountOf()
    .from(TextMessageEntity.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(TextMessageEntity model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The table's identity is id alone, so update, delete and exists all match a row on this one
    // equality.
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getInsertStatementQuery() {
    // Nine columns without id, for inserts where SQLite assigns the key.
    return "INSERT INTO `TextMessageEntity`(`messageOriginId`,`type`,`soundType`,`text`,`responded`,`response`,`filter`,`createdAt`,`viewed`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // All ten columns including id, for inserts that supply the key themselves; bindToStatement
    // fills it.
    return "INSERT INTO `TextMessageEntity`(`id`,`messageOriginId`,`type`,`soundType`,`text`,`responded`,`response`,`filter`,`createdAt`,`viewed`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `TextMessageEntity` SET `id`=?,`messageOriginId`=?,`type`=?,`soundType`=?,`text`=?,`responded`=?,`response`=?,`filter`=?,`createdAt`=?,`viewed`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `TextMessageEntity` WHERE `id`=?";
  }

  @Override
  public final ModelSaver<TextMessageEntity> createSingleModelSaver() {
    // The auto-increment saver goes with getAutoIncrementingColumnName returning "id" and with
    // updateAutoIncrement, which receives the new key.
    return new AutoIncrementModelSaver<>();
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, TextMessageEntity model) {
    // getLongOrDefault with a null default leaves id null when the column is absent or NULL,
    // rather than turning it into 0.
    model.setId(cursor.getLongOrDefault("id", null));
    model.setMessageOriginId(cursor.getStringOrDefault("messageOriginId"));
    model.setType(cursor.getStringOrDefault("type"));
    model.setSoundType(cursor.getStringOrDefault("soundType"));
    model.setText(cursor.getStringOrDefault("text"));
    int index_responded = cursor.getColumnIndex("responded");
    // getColumnIndex returns -1 when the cursor does not project this column. Both that case and a
    // NULL value go through the converter's null path instead of reading an int.
    if(index_responded != -1 && !cursor.isNull(index_responded)) {
      model.setResponded(global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_responded)));
    } else {
      model.setResponded(global_typeConverterBooleanConverter.getModelValue(null));
    }
    model.setResponse(cursor.getStringOrDefault("response"));
    model.setFilter(cursor.getStringOrDefault("filter"));
    int index_createdAt = cursor.getColumnIndex("createdAt");
    if(index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      // The stored long is turned back into a Date by the same converter that produced it in the
      // bind methods.
      model.setCreatedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdAt)));
    } else {
      model.setCreatedAt(global_typeConverterDateConverter.getModelValue(null));
    }
    int index_viewed = cursor.getColumnIndex("viewed");
    if(index_viewed != -1 && !cursor.isNull(index_viewed)) {
      // Same missing-or-NULL handling as responded, so viewed is read through the Boolean
      // converter only when the cursor has a real value.
      model.setViewed(global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_viewed)));
    } else {
      model.setViewed(global_typeConverterBooleanConverter.getModelValue(null));
    }
  }
}
