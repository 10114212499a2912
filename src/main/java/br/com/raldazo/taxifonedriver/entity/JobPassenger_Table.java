/*
 * Maps JobPassenger objects to and from the `JobPassenger` SQLite table for the DBFlow library.
 * Static Property objects name each column for query building, and the ModelAdapter overrides copy
 * a model's getters into insert, update and delete statements and fill its setters from a cursor.
 * Rows are keyed by the pair qru and passengerId, so the exists check, the primary condition and
 * the update and delete SQL all match on both. The two Date fields pass through one DateConverter
 * taken from the DatabaseHolder in the constructor, turning a Date into a Long on the way in and
 * back on the way out. The column order in ALL_COLUMN_PROPERTIES, the SQL strings and the
 * placeholder indexes of each bind method must stay identical.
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

/**
 * DBFlow's ModelAdapter base logic calls these overrides when it saves, loads, checks or deletes a
 * JobPassenger, and the converter getters below reach the registered instance through FlowManager.
 */
public final class JobPassenger_Table extends ModelAdapter<JobPassenger> {

    /**
     * Primary Key
     */
    public static final Property<String> qru = new Property<String>(JobPassenger.class, "qru");

    /**
     * Primary Key
     */
    public static final Property<String> passengerId = new Property<String>(JobPassenger.class, "passengerId");

    public static final Property<String> name = new Property<String>(JobPassenger.class, "name");

    public static final Property<String> mobile = new Property<String>(JobPassenger.class, "mobile");

    public static final Property<String> re = new Property<String>(JobPassenger.class, "re");

    public static final Property<String> password = new Property<String>(JobPassenger.class, "password");

    public static final Property<String> addressOrigin = new Property<String>(JobPassenger.class, "addressOrigin");

    public static final Property<String> addressOriginReference = new Property<String>(JobPassenger.class, "addressOriginReference");

    /**
     * Coordinates are boxed Doubles stored in REAL columns, so a missing value can travel as NULL
     * in both directions.
     */
    public static final Property<Double> latitudeOrigin = new Property<Double>(JobPassenger.class, "latitudeOrigin");

    public static final Property<Double> longitudeOrigin = new Property<Double>(JobPassenger.class, "longitudeOrigin");

    public static final Property<String> addressDestination = new Property<String>(JobPassenger.class, "addressDestination");

    public static final Property<Double> latitudeDestination = new Property<Double>(JobPassenger.class, "latitudeDestination");

    public static final Property<Double> longitudeDestination = new Property<Double>(JobPassenger.class, "longitudeDestination");

    public static final Property<String> validateStartDistance = new Property<String>(JobPassenger.class, "validateStartDistance");

    /**
     * Stored as a Long through the date converter
     */
    public static final TypeConvertedProperty<Long, Date> embarkedAt = new TypeConvertedProperty<>(JobPassenger.class, "embarkedAt", true,
    new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
    // The static property cannot read the instance converter field directly, so it fetches this
    // table's adapter from FlowManager when a converter is first needed and returns that adapter's
    // DateConverter.
    JobPassenger_Table adapter = (JobPassenger_Table)
    FlowManager.getInstanceAdapter(modelClass);
    return adapter.global_typeConverterDateConverter;
    }
    });

    /**
     * Stored as a Long through the date converter
     */
    public static final TypeConvertedProperty<Long, Date> disembarkedAt = new TypeConvertedProperty<>(JobPassenger.class, "disembarkedAt", true,
    new TypeConvertedProperty.TypeConverterGetter() {
    @Override
    public TypeConverter getTypeConverter(Class<?> modelClass) {
    JobPassenger_Table adapter = (JobPassenger_Table)
    FlowManager.getInstanceAdapter(modelClass);
    return adapter.global_typeConverterDateConverter;
    }
    });

    /**
     * This order matches the column list of getCompiledStatementQuery and the CREATE statement;
     * getAllColumnProperties hands out this same array, so a change to its contents would be seen
     * by every caller.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {qru,passengerId,name,mobile,re,password,addressOrigin,addressOriginReference,latitudeOrigin,longitudeOrigin,addressDestination,latitudeDestination,longitudeDestination,validateStartDistance,embarkedAt,disembarkedAt};

    /**
     * Assigned once in the constructor from the converter the holder registers for Date; the cast
     * means a converter of another class registered for Date would make construction throw
     * ClassCastException.
     */
    private final DateConverter global_typeConverterDateConverter;

    public JobPassenger_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<JobPassenger> getModelClass() {
    return JobPassenger.class;
    }

    @Override
    public final JobPassenger newInstance() {
    return new JobPassenger();
    }

    @Override
    public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so "mobile" and "`mobile`" both become
    // "`mobile`" and reach the same case.
    name = QueryBuilder.quoteIfNeeded(name);
    switch (name) {
    case "`qru`": {
    return qru;
    }
    case "`passengerId`": {
    return passengerId;
    }
    case "`name`": {
    // Qualified with the class name because the method parameter called name hides the static
    // field.
    return JobPassenger_Table.name;
    }
    case "`mobile`": {
    return mobile;
    }
    case "`re`": {
    return re;
    }
    case "`password`": {
    return password;
    }
    case "`addressOrigin`": {
    return addressOrigin;
    }
    case "`addressOriginReference`": {
    return addressOriginReference;
    }
    case "`latitudeOrigin`": {
    return latitudeOrigin;
    }
    case "`longitudeOrigin`": {
    return longitudeOrigin;
    }
    case "`addressDestination`": {
    return addressDestination;
    }
    case "`latitudeDestination`": {
    return latitudeDestination;
    }
    case "`longitudeDestination`": {
    return longitudeDestination;
    }
    case "`validateStartDistance`": {
    return validateStartDistance;
    }
    case "`embarkedAt`": {
    return embarkedAt;
    }
    case "`disembarkedAt`": {
    return disembarkedAt;
    }
    default: {
    // Any other string, including one with different letter case, lands here because the string
    // switch compares exactly.
    throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
    }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values,
         JobPassenger model) {
    // Keys are backtick-quoted column names, and getters that return null are stored as NULL
    // values.
    values.put("`qru`", model.getQru());
    values.put("`passengerId`", model.getPassengerId());
    values.put("`name`", model.getName());
    values.put("`mobile`", model.getMobile());
    values.put("`re`", model.getRe());
    values.put("`password`", model.getPassword());
    values.put("`addressOrigin`", model.getAddressOrigin());
    values.put("`addressOriginReference`", model.getAddressOriginReference());
    values.put("`latitudeOrigin`", model.getLatitudeOrigin());
    values.put("`longitudeOrigin`", model.getLongitudeOrigin());
    values.put("`addressDestination`", model.getAddressDestination());
    values.put("`latitudeDestination`", model.getLatitudeDestination());
    values.put("`longitudeDestination`", model.getLongitudeDestination());
    values.put("`validateStartDistance`", model.getValidateStartDistance());
    // The null check runs before conversion, so a missing date becomes NULL and the converter is
    // only handed a real Date.
    values.put("`embarkedAt`", model.getEmbarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getEmbarkedAt()) : null);
    values.put("`disembarkedAt`", model.getDisembarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getDisembarkedAt()) : null);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement,
         JobPassenger model, int start) {
    // Indexes are offset by start, so with start 0 qru binds to the first placeholder and
    // disembarkedAt to the sixteenth, in the order of getCompiledStatementQuery.
    statement.bindStringOrNull(1 + start, model.getQru());
    statement.bindStringOrNull(2 + start, model.getPassengerId());
    statement.bindStringOrNull(3 + start, model.getName());
    statement.bindStringOrNull(4 + start, model.getMobile());
    statement.bindStringOrNull(5 + start, model.getRe());
    statement.bindStringOrNull(6 + start, model.getPassword());
    statement.bindStringOrNull(7 + start, model.getAddressOrigin());
    statement.bindStringOrNull(8 + start, model.getAddressOriginReference());
    // bindDoubleOrNull binds NULL when the boxed coordinate is null instead of unboxing it.
    statement.bindDoubleOrNull(9 + start, model.getLatitudeOrigin());
    statement.bindDoubleOrNull(10 + start, model.getLongitudeOrigin());
    statement.bindStringOrNull(11 + start, model.getAddressDestination());
    statement.bindDoubleOrNull(12 + start, model.getLatitudeDestination());
    statement.bindDoubleOrNull(13 + start, model.getLongitudeDestination());
    statement.bindStringOrNull(14 + start, model.getValidateStartDistance());
    // Dates are bound as the Long the converter produces, or NULL when the field is unset.
    statement.bindNumberOrNull(15 + start, model.getEmbarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getEmbarkedAt()) : null);
    statement.bindNumberOrNull(16 + start, model.getDisembarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getDisembarkedAt()) : null);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement,
         JobPassenger model) {
    // Positions 1 to 16 fill the SET list of getUpdateStatementQuery in column order.
    statement.bindStringOrNull(1, model.getQru());
    statement.bindStringOrNull(2, model.getPassengerId());
    statement.bindStringOrNull(3, model.getName());
    statement.bindStringOrNull(4, model.getMobile());
    statement.bindStringOrNull(5, model.getRe());
    statement.bindStringOrNull(6, model.getPassword());
    statement.bindStringOrNull(7, model.getAddressOrigin());
    statement.bindStringOrNull(8, model.getAddressOriginReference());
    statement.bindDoubleOrNull(9, model.getLatitudeOrigin());
    statement.bindDoubleOrNull(10, model.getLongitudeOrigin());
    statement.bindStringOrNull(11, model.getAddressDestination());
    statement.bindDoubleOrNull(12, model.getLatitudeDestination());
    statement.bindDoubleOrNull(13, model.getLongitudeDestination());
    statement.bindStringOrNull(14, model.getValidateStartDistance());
    statement.bindNumberOrNull(15, model.getEmbarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getEmbarkedAt()) : null);
    statement.bindNumberOrNull(16, model.getDisembarkedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getDisembarkedAt()) : null);
    // Positions 17 and 18 fill the WHERE clause with the model's current qru and passengerId;
    // since the SET list writes those same values, an update never moves a row to a different key.
    statement.bindStringOrNull(17, model.getQru());
    statement.bindStringOrNull(18, model.getPassengerId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement,
         JobPassenger model) {
    // Both key parts are needed to match the two placeholders of getDeleteStatementQuery.
    statement.bindStringOrNull(1, model.getQru());
    statement.bindStringOrNull(2, model.getPassengerId());
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor,
         JobPassenger model) {
    // Columns are read by name rather than position, so the cursor's column order does not matter.
    model.setQru(cursor.getStringOrDefault("qru"));
    model.setPassengerId(cursor.getStringOrDefault("passengerId"));
    model.setName(cursor.getStringOrDefault("name"));
    model.setMobile(cursor.getStringOrDefault("mobile"));
    model.setRe(cursor.getStringOrDefault("re"));
    model.setPassword(cursor.getStringOrDefault("password"));
    model.setAddressOrigin(cursor.getStringOrDefault("addressOrigin"));
    model.setAddressOriginReference(cursor.getStringOrDefault("addressOriginReference"));
    model.setLatitudeOrigin(cursor.getDoubleOrDefault("latitudeOrigin",null));
    model.setLongitudeOrigin(cursor.getDoubleOrDefault("longitudeOrigin",null));
    model.setAddressDestination(cursor.getStringOrDefault("addressDestination"));
    model.setLatitudeDestination(cursor.getDoubleOrDefault("latitudeDestination",null));
    model.setLongitudeDestination(cursor.getDoubleOrDefault("longitudeDestination",null));
    model.setValidateStartDistance(cursor.getStringOrDefault("validateStartDistance"));
    // An index of -1 means the cursor lacks the column; that case and a NULL value both take the
    // else branch, which passes null to the converter instead of reading a Long.
    int index_embarkedAt = cursor.getColumnIndex("embarkedAt");
    if(index_embarkedAt != -1 && !cursor.isNull(index_embarkedAt)) {
    model.setEmbarkedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_embarkedAt)));
    } else  {
    model.setEmbarkedAt(global_typeConverterDateConverter.getModelValue(null));
    }

    int index_disembarkedAt = cursor.getColumnIndex("disembarkedAt");
    if(index_disembarkedAt != -1 && !cursor.isNull(index_disembarkedAt)) {
    model.setDisembarkedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_disembarkedAt)));
    } else  {
    model.setDisembarkedAt(global_typeConverterDateConverter.getModelValue(null));
    }

    }

    @Override
    public final boolean exists(JobPassenger model,
         DatabaseWrapper wrapper) {
    // Runs a COUNT query restricted by both key parts of the model and reports whether that query
    // yields data.
    return SQLite.selectCountOf()
    .from(JobPassenger.class)
    .where(getPrimaryConditionClause(model))
    .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(
         JobPassenger model) {
    // Builds the condition qru = value AND passengerId = value that identifies exactly one row
    // under the composite key.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(qru.eq(model.getQru()));
    clause.and(passengerId.eq(model.getPassengerId()));
    return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
    // Sixteen placeholders, one per column, filled by bindToInsertStatement in the same order.
    return "INSERT INTO `JobPassenger`(`qru`,`passengerId`,`name`,`mobile`,`re`,`password`,`addressOrigin`,`addressOriginReference`,`latitudeOrigin`,`longitudeOrigin`,`addressDestination`,`latitudeDestination`,`longitudeDestination`,`validateStartDistance`,`embarkedAt`,`disembarkedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
    // The composite PRIMARY KEY on qru and passengerId makes a plain insert of an existing pair
    // fail with a constraint error; dates are stored as INTEGER and coordinates as REAL.
    return "CREATE TABLE IF NOT EXISTS `JobPassenger`(`qru` TEXT, `passengerId` TEXT, `name` TEXT, `mobile` TEXT, `re` TEXT, `password` TEXT, `addressOrigin` TEXT, `addressOriginReference` TEXT, `latitudeOrigin` REAL, `longitudeOrigin` REAL, `addressDestination` TEXT, `latitudeDestination` REAL, `longitudeDestination` REAL, `validateStartDistance` TEXT, `embarkedAt` INTEGER, `disembarkedAt` INTEGER, PRIMARY KEY(`qru`, `passengerId`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
    return "DELETE FROM `JobPassenger` WHERE `qru`=? AND `passengerId`=?";
    }

    @Override
    public final String getTableName() {
    // Returned already quoted so callers can splice it into SQL text directly.
    return "`JobPassenger`";
    }

    @Override
    public final String getUpdateStatementQuery() {
    return "UPDATE `JobPassenger` SET `qru`=?,`passengerId`=?,`name`=?,`mobile`=?,`re`=?,`password`=?,`addressOrigin`=?,`addressOriginReference`=?,`latitudeOrigin`=?,`longitudeOrigin`=?,`addressDestination`=?,`latitudeDestination`=?,`longitudeDestination`=?,`validateStartDistance`=?,`embarkedAt`=?,`disembarkedAt`=? WHERE `qru`=? AND `passengerId`=?";
    }
}
