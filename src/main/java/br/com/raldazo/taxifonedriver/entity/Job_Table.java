/*
 * Maps the Job model to a SQLite table named Job through DBFlow's ModelAdapter contract, with one
 * column per field and qru as the primary key. DBFlow queries are built with the static Property
 * fields, which are also gathered into ALL_COLUMN_PROPERTIES. The insert, update and delete paths
 * each pair a SQL string with a binder, and the binders must fill the same positions as that SQL's
 * placeholders. loadFromCursor reads a row back into a Job by column name. Nullable Boolean and
 * Date values pass through the converters that the constructor takes from the DatabaseHolder, and
 * the converted properties reach those same converters through the adapter instance that
 * FlowManager holds.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

/**
 * Adapter for Job rows: each method either names a column, turns a Job into bound SQL values, or
 * fills a Job from a cursor, and all of them assume one fixed column order, from qru first to
 * askOriginBeforeStart last.
 */
public final class Job_Table extends ModelAdapter<Job> {

  /**
   * Primary Key
   */
  public static final Property<String> qru = new Property<String>(Job.class, "qru");

  /**
   * Like qru above, each Property names one column of the Job table by its unquoted name and is
   * used to build typed query conditions, as getPrimaryConditionClause does with qru.eq(...);
   * adding a column means adding a Property here, a case in getProperty, an entry in
   * ALL_COLUMN_PROPERTIES and matching positions in every SQL string and binder below.
   */
  public static final Property<String> type = new Property<String>(Job.class, "type");

  public static final Property<String> qruMessage = new Property<String>(Job.class, "qruMessage");

  public static final Property<String> title = new Property<String>(Job.class, "title");

  public static final Property<String> client = new Property<String>(Job.class, "client");

  public static final Property<String> paymentType = new Property<String>(Job.class, "paymentType");

  public static final Property<String> selectedPaymentType = new Property<String>(Job.class, "selectedPaymentType");

  public static final Property<String> observation = new Property<String>(Job.class, "observation");

  public static final Property<String> ccNumber = new Property<String>(Job.class, "ccNumber");

  public static final Property<String> ccCode = new Property<String>(Job.class, "ccCode");

  public static final Property<String> ccCodeName = new Property<String>(Job.class, "ccCodeName");

  /**
   * DBFlow convertor
   */
  public static final TypeConvertedProperty<Integer, Boolean> ccAtive = new TypeConvertedProperty<Integer, Boolean>(Job.class, "ccAtive", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      // Called by DBFlow when the ccAtive property needs its converter; it looks the converter up
      // on demand instead of holding one, because the static field is created before any adapter
      // instance exists.
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        // The cast only holds while FlowManager keeps a Job_Table as the instance adapter for the
        // class passed in; any other registered adapter type makes it throw ClassCastException.
        Job_Table adapter = (Job_Table)
            FlowManager.getInstanceAdapter(modelClass);
        // Returns the same BooleanConverter that the binders and loadFromCursor use for ccAtive,
        // so query conditions on this column write values in the same form as stored rows.
        return adapter.global_typeConverterBooleanConverter;
      }
    });

  /**
   * Discount and price columns are nullable Doubles: they are bound with bindDoubleOrNull and read
   * back with a null default, so a missing amount stays null rather than becoming 0.0.
   */
  public static final Property<Double> discountValue = new Property<Double>(Job.class, "discountValue");

  public static final Property<Double> discountPercent = new Property<Double>(Job.class, "discountPercent");

  public static final Property<Double> discountValue2 = new Property<Double>(Job.class, "discountValue2");

  public static final Property<String> discountValue2Label = new Property<String>(Job.class, "discountValue2Label");

  /**
   * status is declared TEXT NOT NULL ON CONFLICT FAIL in getCreationQuery, so inserting or
   * updating a Job whose status is null fails at the database instead of storing an empty row
   * value.
   */
  public static final Property<String> status = new Property<String>(Job.class, "status");

  public static final Property<String> lastMessage = new Property<String>(Job.class, "lastMessage");

  /**
   * Properties typed Boolean like this one, except ccAtive, are written as the integers 1 or 0 by
   * the binders and read back as false whenever the column is NULL or not in the cursor, so they
   * never come back null.
   */
  public static final Property<Boolean> userConfirmedLastMessage = new Property<Boolean>(Job.class, "userConfirmedLastMessage");

  public static final Property<Boolean> askReStart = new Property<Boolean>(Job.class, "askReStart");

  public static final Property<Boolean> askPwdStart = new Property<Boolean>(Job.class, "askPwdStart");

  public static final Property<Boolean> reAndPwdStartValidated = new Property<Boolean>(Job.class, "reAndPwdStartValidated");

  public static final Property<Boolean> askReFinish = new Property<Boolean>(Job.class, "askReFinish");

  public static final Property<Boolean> askPwdFinish = new Property<Boolean>(Job.class, "askPwdFinish");

  public static final Property<Double> minPrice = new Property<Double>(Job.class, "minPrice");

  public static final Property<Double> minPriceWithDiscount = new Property<Double>(Job.class, "minPriceWithDiscount");

  public static final Property<Double> costOnStart = new Property<Double>(Job.class, "costOnStart");

  public static final Property<Double> costPerKmFlag1 = new Property<Double>(Job.class, "costPerKmFlag1");

  public static final Property<Double> costPerKmFlag2 = new Property<Double>(Job.class, "costPerKmFlag2");

  public static final Property<Double> costSlowSpeed = new Property<Double>(Job.class, "costSlowSpeed");

  public static final Property<Double> price = new Property<Double>(Job.class, "price");

  public static final Property<Double> paymentField1Price = new Property<Double>(Job.class, "paymentField1Price");

  public static final Property<Double> paymentField2Price = new Property<Double>(Job.class, "paymentField2Price");

  public static final Property<Double> paymentField3Price = new Property<Double>(Job.class, "paymentField3Price");

  public static final Property<Double> paymentField4Price = new Property<Double>(Job.class, "paymentField4Price");

  public static final Property<Double> discount = new Property<Double>(Job.class, "discount");

  public static final Property<Double> totalPrice = new Property<Double>(Job.class, "totalPrice");

  /**
   * fixedPrice follows the same 1/0 storage as the other plain Boolean flags, while the price
   * columns around it are nullable REAL values.
   */
  public static final Property<Boolean> fixedPrice = new Property<Boolean>(Job.class, "fixedPrice");

  /**
   * The three signed columns are stored as plain TEXT and passed through unchanged in both
   * directions.
   */
  public static final Property<String> signedTotalPrices = new Property<String>(Job.class, "signedTotalPrices");

  public static final Property<String> signedPriceSecCodes = new Property<String>(Job.class, "signedPriceSecCodes");

  public static final Property<String> signedPriceCreditCards = new Property<String>(Job.class, "signedPriceCreditCards");

  /**
   * DBFlow convertor
   */
  public static final TypeConvertedProperty<Long, Date> createdAt = new TypeConvertedProperty<Long, Date>(Job.class, "createdAt", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      // Supplies the DateConverter for createdAt in the same way as the ccAtive getter does for
      // its Boolean column.
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        // Same instance-adapter cast as the ccAtive getter; it fails the same way if FlowManager
        // holds another adapter type for Job.
        Job_Table adapter = (Job_Table)
            FlowManager.getInstanceAdapter(modelClass);
        // Returns the shared DateConverter, so a Date used in a createdAt condition is turned into
        // the same Long form that the binders store.
        return adapter.global_typeConverterDateConverter;
      }
    });

  /**
   * passengerName is a nullable TEXT column with no conversion.
   */
  public static final Property<String> passengerName = new Property<String>(Job.class, "passengerName");

  /**
   * DBFlow convertor
   */
  public static final TypeConvertedProperty<Long, Date> startedAt = new TypeConvertedProperty<Long, Date>(Job.class, "startedAt", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      // Converter lookup for startedAt, identical in form to the createdAt getter.
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        // Relies on FlowManager having a Job_Table registered for Job, as every converted property
        // here does.
        Job_Table adapter = (Job_Table)
            FlowManager.getInstanceAdapter(modelClass);
        // startedAt shares the single DateConverter field with every other Date column.
        return adapter.global_typeConverterDateConverter;
      }
    });

  /**
   * DBFlow convertor
   */
  public static final TypeConvertedProperty<Long, Date> finishedAt = new TypeConvertedProperty<Long, Date>(Job.class, "finishedAt", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      // Converter lookup for finishedAt, identical in form to the createdAt getter.
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        // Same cast as the other converter getters; it throws ClassCastException if the registered
        // adapter is not a Job_Table.
        Job_Table adapter = (Job_Table)
            FlowManager.getInstanceAdapter(modelClass);
        // finishedAt also uses the shared DateConverter, unlike createdAt it is nullable in the
        // table.
        return adapter.global_typeConverterDateConverter;
      }
    });

  /**
   * rating is a nullable Integer: it is bound with bindNumberOrNull and read with getIntOrDefault
   * using a null default.
   */
  public static final Property<Integer> rating = new Property<Integer>(Job.class, "rating");

  public static final Property<String> voucher = new Property<String>(Job.class, "voucher");

  public static final Property<Boolean> scanVoucher = new Property<Boolean>(Job.class, "scanVoucher");

  /**
   * recebaakiTransaction is a plain TEXT column handled like the other Strings.
   */
  public static final Property<String> recebaakiTransaction = new Property<String>(Job.class, "recebaakiTransaction");

  /**
   * The four paymentField text columns pair by number with the four paymentFieldNPrice REAL
   * columns declared above.
   */
  public static final Property<String> paymentField1 = new Property<String>(Job.class, "paymentField1");

  public static final Property<String> paymentField2 = new Property<String>(Job.class, "paymentField2");

  public static final Property<String> paymentField3 = new Property<String>(Job.class, "paymentField3");

  public static final Property<String> paymentField4 = new Property<String>(Job.class, "paymentField4");

  public static final Property<Boolean> flagTaximeterActive = new Property<Boolean>(Job.class, "flagTaximeterActive");

  /**
   * taximeterVersion is stored as plain TEXT between the taximeter flag columns.
   */
  public static final Property<String> taximeterVersion = new Property<String>(Job.class, "taximeterVersion");

  public static final Property<Boolean> showJobTaximeter = new Property<Boolean>(Job.class, "showJobTaximeter");

  public static final Property<Boolean> showTaximeterPrice = new Property<Boolean>(Job.class, "showTaximeterPrice");

  public static final Property<Boolean> showTaximeterDistance = new Property<Boolean>(Job.class, "showTaximeterDistance");

  public static final Property<Double> stoppedTimeCounterPrice = new Property<Double>(Job.class, "stoppedTimeCounterPrice");

  /**
   * DBFlow convertor
   */
  public static final TypeConvertedProperty<Long, Date> stoppedTimeCounterStart = new TypeConvertedProperty<Long, Date>(Job.class, "stoppedTimeCounterStart", true,
    new TypeConvertedProperty.TypeConverterGetter() {
      // Converter lookup for stoppedTimeCounterStart, identical in form to the createdAt getter.
      @Override
      public TypeConverter getTypeConverter(
          Class<?> modelClass) {
        // Same instance-adapter cast as the other Date getters.
        Job_Table adapter = (Job_Table)
            FlowManager.getInstanceAdapter(modelClass);
        // Returns the shared DateConverter for stoppedTimeCounterStart.
        return adapter.global_typeConverterDateConverter;
      }
    });

  /**
   * stoppedTimeCounterTotal is a Long column: the binders write it with bindLong and
   * loadFromCursor reads it with getLongOrDefault, unlike the Integer rating, which uses the
   * OrNull binders.
   */
  public static final Property<Long> stoppedTimeCounterTotal = new Property<Long>(Job.class, "stoppedTimeCounterTotal");

  public static final Property<Boolean> showPaymentOnJobOffer = new Property<Boolean>(Job.class, "showPaymentOnJobOffer");

  public static final Property<Boolean> askKmStart = new Property<Boolean>(Job.class, "askKmStart");

  public static final Property<Boolean> askKmFinish = new Property<Boolean>(Job.class, "askKmFinish");

  public static final Property<Boolean> kmHasDecimals = new Property<Boolean>(Job.class, "kmHasDecimals");

  /**
   * The database column is kmStart2, but the model accessors it maps to are getKmStart and
   * setKmStart; kmFinish2 pairs the same way with getKmFinish and setKmFinish, so search by
   * accessor name when tracing these values.
   */
  public static final Property<Double> kmStart2 = new Property<Double>(Job.class, "kmStart2");

  public static final Property<Double> kmFinish2 = new Property<Double>(Job.class, "kmFinish2");

  public static final Property<Double> kmTotal = new Property<Double>(Job.class, "kmTotal");

  public static final Property<Boolean> blockEditCost = new Property<Boolean>(Job.class, "blockEditCost");

  public static final Property<Double> pricePerKm = new Property<Double>(Job.class, "pricePerKm");

  public static final Property<Boolean> askForecast = new Property<Boolean>(Job.class, "askForecast");

  public static final Property<Boolean> showDestinationAfterPrev = new Property<Boolean>(Job.class, "showDestinationAfterPrev");

  public static final Property<String> showDestination = new Property<String>(Job.class, "showDestination");

  public static final Property<Boolean> askDriverRating = new Property<Boolean>(Job.class, "askDriverRating");

  public static final Property<String> etaLabel = new Property<String>(Job.class, "etaLabel");

  public static final Property<Boolean> showNotRate = new Property<Boolean>(Job.class, "showNotRate");

  public static final Property<Boolean> showFinishPrice = new Property<Boolean>(Job.class, "showFinishPrice");

  public static final Property<String> navigateOriginType = new Property<String>(Job.class, "navigateOriginType");

  public static final Property<String> navigateDestType = new Property<String>(Job.class, "navigateDestType");

  public static final Property<Boolean> askOriginBeforeStart = new Property<Boolean>(Job.class, "askOriginBeforeStart");

  /**
   * Shared DateConverter for every Date column, filled once in the constructor and read by the
   * binders, loadFromCursor and the static converter getters.
   */
  private final DateConverter global_typeConverterDateConverter;

  /**
   * Shared BooleanConverter used only for the nullable ccAtive column; the plain Boolean flags
   * skip it and are written as 1 or 0 directly.
   */
  private final BooleanConverter global_typeConverterBooleanConverter;

  /**
   * Built by DBFlow with the holder that carries the registered type converters; both converter
   * fields must be set here before any binding or loading runs, because those methods call them
   * without null checks.
   */
  public Job_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Looks the converter up by the Java class it handles; the cast throws ClassCastException if a
    // converter of another type is registered for Date.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    // Same lookup for Boolean; ccAtive depends on this being a BooleanConverter.
    global_typeConverterBooleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
  }

  /**
   * Tells DBFlow which model class this adapter serves.
   */
  @Override
  public final Class<Job> getModelClass() {
    return Job.class;
  }

  /**
   * Creates an empty Job, which loadFromCursor then fills column by column.
   */
  @Override
  public final Job newInstance() {
    return new Job();
  }

  /**
   * Resolves a column name to its Property by first backtick-quoting the name, so that "status"
   * and "`status`" both return the status property; a name not in the table throws
   * IllegalArgumentException.
   */
  @Override
  public final com.raizlabs.android.dbflow.sql.language.property.Property getProperty(String columnName) {
    // quoteIfNeeded wraps an unquoted name in backticks and leaves an already quoted one as it is,
    // which is why every case label below includes the backticks.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // Matching is exact and case sensitive, so "`Status`" falls to the default branch and throws.
    switch (columnName) {
      case "`qru`": {
        return qru;
      }
      case "`type`": {
        return type;
      }
      case "`qruMessage`": {
        return qruMessage;
      }
      case "`title`": {
        return title;
      }
      case "`client`": {
        return client;
      }
      case "`paymentType`": {
        return paymentType;
      }
      case "`selectedPaymentType`": {
        return selectedPaymentType;
      }
      case "`observation`": {
        return observation;
      }
      case "`ccNumber`": {
        return ccNumber;
      }
      case "`ccCode`": {
        return ccCode;
      }
      case "`ccCodeName`": {
        return ccCodeName;
      }
      // ccAtive returns the TypeConvertedProperty, whose converter comes from the lookup defined
      // above.
      case "`ccAtive`": {
        return ccAtive;
      }
      case "`discountValue`": {
        return discountValue;
      }
      case "`discountPercent`": {
        return discountPercent;
      }
      case "`discountValue2`": {
        return discountValue2;
      }
      case "`discountValue2Label`": {
        return discountValue2Label;
      }
      case "`status`": {
        return status;
      }
      case "`lastMessage`": {
        return lastMessage;
      }
      case "`userConfirmedLastMessage`": {
        return userConfirmedLastMessage;
      }
      case "`askReStart`": {
        return askReStart;
      }
      case "`askPwdStart`": {
        return askPwdStart;
      }
      case "`reAndPwdStartValidated`": {
        return reAndPwdStartValidated;
      }
      case "`askReFinish`": {
        return askReFinish;
      }
      case "`askPwdFinish`": {
        return askPwdFinish;
      }
      case "`minPrice`": {
        return minPrice;
      }
      case "`minPriceWithDiscount`": {
        return minPriceWithDiscount;
      }
      case "`costOnStart`": {
        return costOnStart;
      }
      case "`costPerKmFlag1`": {
        return costPerKmFlag1;
      }
      case "`costPerKmFlag2`": {
        return costPerKmFlag2;
      }
      case "`costSlowSpeed`": {
        return costSlowSpeed;
      }
      case "`price`": {
        return price;
      }
      case "`paymentField1Price`": {
        return paymentField1Price;
      }
      case "`paymentField2Price`": {
        return paymentField2Price;
      }
      case "`paymentField3Price`": {
        return paymentField3Price;
      }
      case "`paymentField4Price`": {
        return paymentField4Price;
      }
      case "`discount`": {
        return discount;
      }
      case "`totalPrice`": {
        return totalPrice;
      }
      case "`fixedPrice`": {
        return fixedPrice;
      }
      case "`signedTotalPrices`": {
        return signedTotalPrices;
      }
      case "`signedPriceSecCodes`": {
        return signedPriceSecCodes;
      }
      case "`signedPriceCreditCards`": {
        return signedPriceCreditCards;
      }
      case "`createdAt`": {
        return createdAt;
      }
      case "`passengerName`": {
        return passengerName;
      }
      case "`startedAt`": {
        return startedAt;
      }
      case "`finishedAt`": {
        return finishedAt;
      }
      case "`rating`": {
        return rating;
      }
      case "`voucher`": {
        return voucher;
      }
      case "`scanVoucher`": {
        return scanVoucher;
      }
      case "`recebaakiTransaction`": {
        return recebaakiTransaction;
      }
      case "`paymentField1`": {
        return paymentField1;
      }
      case "`paymentField2`": {
        return paymentField2;
      }
      case "`paymentField3`": {
        return paymentField3;
      }
      case "`paymentField4`": {
        return paymentField4;
      }
      case "`flagTaximeterActive`": {
        return flagTaximeterActive;
      }
      case "`taximeterVersion`": {
        return taximeterVersion;
      }
      case "`showJobTaximeter`": {
        return showJobTaximeter;
      }
      case "`showTaximeterPrice`": {
        return showTaximeterPrice;
      }
      case "`showTaximeterDistance`": {
        return showTaximeterDistance;
      }
      case "`stoppedTimeCounterPrice`": {
        return stoppedTimeCounterPrice;
      }
      case "`stoppedTimeCounterStart`": {
        return stoppedTimeCounterStart;
      }
      case "`stoppedTimeCounterTotal`": {
        return stoppedTimeCounterTotal;
      }
      case "`showPaymentOnJobOffer`": {
        return showPaymentOnJobOffer;
      }
      case "`askKmStart`": {
        return askKmStart;
      }
      case "`askKmFinish`": {
        return askKmFinish;
      }
      case "`kmHasDecimals`": {
        return kmHasDecimals;
      }
      // The case label uses the database name kmStart2, not the model's kmStart accessor name.
      case "`kmStart2`": {
        return kmStart2;
      }
      case "`kmFinish2`": {
        return kmFinish2;
      }
      case "`kmTotal`": {
        return kmTotal;
      }
      case "`blockEditCost`": {
        return blockEditCost;
      }
      case "`pricePerKm`": {
        return pricePerKm;
      }
      case "`askForecast`": {
        return askForecast;
      }
      case "`showDestinationAfterPrev`": {
        return showDestinationAfterPrev;
      }
      case "`showDestination`": {
        return showDestination;
      }
      case "`askDriverRating`": {
        return askDriverRating;
      }
      case "`etaLabel`": {
        return etaLabel;
      }
      case "`showNotRate`": {
        return showNotRate;
      }
      case "`showFinishPrice`": {
        return showFinishPrice;
      }
      case "`navigateOriginType`": {
        return navigateOriginType;
      }
      case "`navigateDestType`": {
        return navigateDestType;
      }
      case "`askOriginBeforeStart`": {
        return askOriginBeforeStart;
      }
      // Reached for any name that is not one of the table's columns, including names from other
      // tables.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Every column property in the same order as the insert column list and the binder positions
   * (qru at position 1, askOriginBeforeStart at 80), so DBFlow can build column lists that line up
   * with the bound values.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{qru,
  type,
  qruMessage,
  title,
  client,
  paymentType,
  selectedPaymentType,
  observation,
  ccNumber,
  ccCode,
  ccCodeName,
  ccAtive,
  discountValue,
  discountPercent,
  discountValue2,
  discountValue2Label,
  status,
  lastMessage,
  userConfirmedLastMessage,
  askReStart,
  askPwdStart,
  reAndPwdStartValidated,
  askReFinish,
  askPwdFinish,
  minPrice,
  minPriceWithDiscount,
  costOnStart,
  costPerKmFlag1,
  costPerKmFlag2,
  costSlowSpeed,
  price,
  paymentField1Price,
  paymentField2Price,
  paymentField3Price,
  paymentField4Price,
  discount,
  totalPrice,
  fixedPrice,
  signedTotalPrices,
  signedPriceSecCodes,
  signedPriceCreditCards,
  createdAt,
  passengerName,
  startedAt,
  finishedAt,
  rating,
  voucher,
  scanVoucher,
  recebaakiTransaction,
  paymentField1,
  paymentField2,
  paymentField3,
  paymentField4,
  flagTaximeterActive,
  taximeterVersion,
  showJobTaximeter,
  showTaximeterPrice,
  showTaximeterDistance,
  stoppedTimeCounterPrice,
  stoppedTimeCounterStart,
  stoppedTimeCounterTotal,
  showPaymentOnJobOffer,
  askKmStart,
  askKmFinish,
  kmHasDecimals,
  kmStart2,
  kmFinish2,
  kmTotal,
  blockEditCost,
  pricePerKm,
  askForecast,
  showDestinationAfterPrev,
  showDestination,
  askDriverRating,
  etaLabel,
  showNotRate,
  showFinishPrice,
  navigateOriginType,
  navigateDestType,
  askOriginBeforeStart};

  /**
   * Returns the shared static array itself, so callers see every column in table order.
   */
  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Fills ContentValues for insert paths that take a key/value map; keys carry the same
   * backtick-quoted names as the SQL strings, and every column is written, including null ones.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Job model) {
    // The primary key is written first; put accepts null, so a Job without qru still produces a
    // map, and what happens then is left to the database.
    values.put("`qru`", model.getQru());
    values.put("`type`", model.getType());
    values.put("`qruMessage`", model.getQruMessage());
    values.put("`title`", model.getTitle());
    values.put("`client`", model.getClient());
    values.put("`paymentType`", model.getPaymentType());
    values.put("`selectedPaymentType`", model.getSelectedPaymentType());
    values.put("`observation`", model.getObservation());
    values.put("`ccNumber`", model.getCcNumber());
    values.put("`ccCode`", model.getCcCode());
    values.put("`ccCodeName`", model.getCcCodeName());
    // The null check keeps a null ccAtive as a NULL column instead of passing null to the
    // converter; a set value is stored as the converter's Integer.
    values.put("`ccAtive`", model.isCcAtive() != null ? global_typeConverterBooleanConverter.getDBValue(model.isCcAtive()) : null);
    values.put("`discountValue`", model.getDiscountValue());
    values.put("`discountPercent`", model.getDiscountPercent());
    values.put("`discountValue2`", model.getDiscountValue2());
    values.put("`discountValue2Label`", model.getDiscountValue2Label());
    values.put("`status`", model.getStatus());
    values.put("`lastMessage`", model.getLastMessage());
    // Plain Boolean flags are mapped here to 1 for true and 0 for false, so these columns hold
    // only those two integers when written by this adapter.
    values.put("`userConfirmedLastMessage`", model.isUserConfirmedLastMessage() ? 1 : 0);
    values.put("`askReStart`", model.isAskReStart() ? 1 : 0);
    values.put("`askPwdStart`", model.isAskPwdStart() ? 1 : 0);
    values.put("`reAndPwdStartValidated`", model.isReAndPwdStartValidated() ? 1 : 0);
    values.put("`askReFinish`", model.isAskReFinish() ? 1 : 0);
    values.put("`askPwdFinish`", model.isAskPwdFinish() ? 1 : 0);
    values.put("`minPrice`", model.getMinPrice());
    values.put("`minPriceWithDiscount`", model.getMinPriceWithDiscount());
    values.put("`costOnStart`", model.getCostOnStart());
    values.put("`costPerKmFlag1`", model.getCostPerKmFlag1());
    values.put("`costPerKmFlag2`", model.getCostPerKmFlag2());
    values.put("`costSlowSpeed`", model.getCostSlowSpeed());
    values.put("`price`", model.getPrice());
    values.put("`paymentField1Price`", model.getPaymentField1Price());
    values.put("`paymentField2Price`", model.getPaymentField2Price());
    values.put("`paymentField3Price`", model.getPaymentField3Price());
    values.put("`paymentField4Price`", model.getPaymentField4Price());
    values.put("`discount`", model.getDiscount());
    values.put("`totalPrice`", model.getTotalPrice());
    values.put("`fixedPrice`", model.isFixedPrice() ? 1 : 0);
    values.put("`signedTotalPrices`", model.getSignedTotalPrices());
    values.put("`signedPriceSecCodes`", model.getSignedPriceSecCodes());
    values.put("`signedPriceCreditCards`", model.getSignedPriceCreditCards());
    // Each Date column is written as the Long from DateConverter, or NULL when the Date is null;
    // createdAt being null then fails the NOT NULL rule in the table.
    values.put("`createdAt`", model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    values.put("`passengerName`", model.getPassengerName());
    values.put("`startedAt`", model.getStartedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getStartedAt()) : null);
    values.put("`finishedAt`", model.getFinishedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getFinishedAt()) : null);
    values.put("`rating`", model.getRating());
    values.put("`voucher`", model.getVoucher());
    values.put("`scanVoucher`", model.isScanVoucher() ? 1 : 0);
    values.put("`recebaakiTransaction`", model.getRecebaakiTransaction());
    values.put("`paymentField1`", model.getPaymentField1());
    values.put("`paymentField2`", model.getPaymentField2());
    values.put("`paymentField3`", model.getPaymentField3());
    values.put("`paymentField4`", model.getPaymentField4());
    values.put("`flagTaximeterActive`", model.isFlagTaximeterActive() ? 1 : 0);
    values.put("`taximeterVersion`", model.getTaximeterVersion());
    values.put("`showJobTaximeter`", model.isShowJobTaximeter() ? 1 : 0);
    values.put("`showTaximeterPrice`", model.isShowTaximeterPrice() ? 1 : 0);
    values.put("`showTaximeterDistance`", model.isShowTaximeterDistance() ? 1 : 0);
    values.put("`stoppedTimeCounterPrice`", model.getStoppedTimeCounterPrice());
    values.put("`stoppedTimeCounterStart`", model.getStoppedTimeCounterStart() != null ? global_typeConverterDateConverter.getDBValue(model.getStoppedTimeCounterStart()) : null);
    values.put("`stoppedTimeCounterTotal`", model.getStoppedTimeCounterTotal());
    values.put("`showPaymentOnJobOffer`", model.isShowPaymentOnJobOffer() ? 1 : 0);
    values.put("`askKmStart`", model.isAskKmStart() ? 1 : 0);
    values.put("`askKmFinish`", model.isAskKmFinish() ? 1 : 0);
    values.put("`kmHasDecimals`", model.isKmHasDecimals() ? 1 : 0);
    // Column kmStart2 takes the model's getKmStart value, and the next line does the same for
    // kmFinish2 and getKmFinish.
    values.put("`kmStart2`", model.getKmStart());
    values.put("`kmFinish2`", model.getKmFinish());
    values.put("`kmTotal`", model.getKmTotal());
    values.put("`blockEditCost`", model.isBlockEditCost() ? 1 : 0);
    values.put("`pricePerKm`", model.getPricePerKm());
    values.put("`askForecast`", model.isAskForecast() ? 1 : 0);
    values.put("`showDestinationAfterPrev`", model.isShowDestinationAfterPrev() ? 1 : 0);
    values.put("`showDestination`", model.getShowDestination());
    values.put("`askDriverRating`", model.isAskDriverRating() ? 1 : 0);
    values.put("`etaLabel`", model.getEtaLabel());
    values.put("`showNotRate`", model.isShowNotRate() ? 1 : 0);
    values.put("`showFinishPrice`", model.isShowFinishPrice() ? 1 : 0);
    values.put("`navigateOriginType`", model.getNavigateOriginType());
    values.put("`navigateDestType`", model.getNavigateDestType());
    values.put("`askOriginBeforeStart`", model.isAskOriginBeforeStart() ? 1 : 0);
  }

  /**
   * Binds all 80 columns for the compiled INSERT; start shifts every position, so with start 0 qru
   * binds at 1 and ccAtive at 12, and with start 5 they bind at 6 and 17.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Job model, int start) {
    // Positions must follow the column order in getCompiledStatementQuery; inserting a column
    // anywhere means renumbering every position after it here and in bindToUpdateStatement.
    statement.bindStringOrNull(1 + start, model.getQru());
    statement.bindStringOrNull(2 + start, model.getType());
    statement.bindStringOrNull(3 + start, model.getQruMessage());
    statement.bindStringOrNull(4 + start, model.getTitle());
    statement.bindStringOrNull(5 + start, model.getClient());
    statement.bindStringOrNull(6 + start, model.getPaymentType());
    statement.bindStringOrNull(7 + start, model.getSelectedPaymentType());
    statement.bindStringOrNull(8 + start, model.getObservation());
    statement.bindStringOrNull(9 + start, model.getCcNumber());
    statement.bindStringOrNull(10 + start, model.getCcCode());
    statement.bindStringOrNull(11 + start, model.getCcCodeName());
    // bindNumberOrNull binds SQL NULL when the converter step is skipped for a null ccAtive.
    statement.bindNumberOrNull(12 + start, model.isCcAtive() != null ? global_typeConverterBooleanConverter.getDBValue(model.isCcAtive()) : null);
    statement.bindDoubleOrNull(13 + start, model.getDiscountValue());
    statement.bindDoubleOrNull(14 + start, model.getDiscountPercent());
    statement.bindDoubleOrNull(15 + start, model.getDiscountValue2());
    statement.bindStringOrNull(16 + start, model.getDiscountValue2Label());
    statement.bindStringOrNull(17 + start, model.getStatus());
    statement.bindStringOrNull(18 + start, model.getLastMessage());
    // Flags are bound as 1L or 0L with bindLong, matching the INTEGER columns declared in
    // getCreationQuery.
    statement.bindLong(19 + start, model.isUserConfirmedLastMessage() ? 1L : 0L);
    statement.bindLong(20 + start, model.isAskReStart() ? 1L : 0L);
    statement.bindLong(21 + start, model.isAskPwdStart() ? 1L : 0L);
    statement.bindLong(22 + start, model.isReAndPwdStartValidated() ? 1L : 0L);
    statement.bindLong(23 + start, model.isAskReFinish() ? 1L : 0L);
    statement.bindLong(24 + start, model.isAskPwdFinish() ? 1L : 0L);
    statement.bindDoubleOrNull(25 + start, model.getMinPrice());
    statement.bindDoubleOrNull(26 + start, model.getMinPriceWithDiscount());
    statement.bindDoubleOrNull(27 + start, model.getCostOnStart());
    statement.bindDoubleOrNull(28 + start, model.getCostPerKmFlag1());
    statement.bindDoubleOrNull(29 + start, model.getCostPerKmFlag2());
    statement.bindDoubleOrNull(30 + start, model.getCostSlowSpeed());
    statement.bindDoubleOrNull(31 + start, model.getPrice());
    statement.bindDoubleOrNull(32 + start, model.getPaymentField1Price());
    statement.bindDoubleOrNull(33 + start, model.getPaymentField2Price());
    statement.bindDoubleOrNull(34 + start, model.getPaymentField3Price());
    statement.bindDoubleOrNull(35 + start, model.getPaymentField4Price());
    statement.bindDoubleOrNull(36 + start, model.getDiscount());
    statement.bindDoubleOrNull(37 + start, model.getTotalPrice());
    statement.bindLong(38 + start, model.isFixedPrice() ? 1L : 0L);
    statement.bindStringOrNull(39 + start, model.getSignedTotalPrices());
    statement.bindStringOrNull(40 + start, model.getSignedPriceSecCodes());
    statement.bindStringOrNull(41 + start, model.getSignedPriceCreditCards());
    // createdAt at position 42 is bound as the converted Long or NULL, and a NULL there violates
    // the NOT NULL rule.
    statement.bindNumberOrNull(42 + start, model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    statement.bindStringOrNull(43 + start, model.getPassengerName());
    statement.bindNumberOrNull(44 + start, model.getStartedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getStartedAt()) : null);
    statement.bindNumberOrNull(45 + start, model.getFinishedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getFinishedAt()) : null);
    // rating is bound as a number that may be NULL.
    statement.bindNumberOrNull(46 + start, model.getRating());
    statement.bindStringOrNull(47 + start, model.getVoucher());
    statement.bindLong(48 + start, model.isScanVoucher() ? 1L : 0L);
    statement.bindStringOrNull(49 + start, model.getRecebaakiTransaction());
    statement.bindStringOrNull(50 + start, model.getPaymentField1());
    statement.bindStringOrNull(51 + start, model.getPaymentField2());
    statement.bindStringOrNull(52 + start, model.getPaymentField3());
    statement.bindStringOrNull(53 + start, model.getPaymentField4());
    statement.bindLong(54 + start, model.isFlagTaximeterActive() ? 1L : 0L);
    statement.bindStringOrNull(55 + start, model.getTaximeterVersion());
    statement.bindLong(56 + start, model.isShowJobTaximeter() ? 1L : 0L);
    statement.bindLong(57 + start, model.isShowTaximeterPrice() ? 1L : 0L);
    statement.bindLong(58 + start, model.isShowTaximeterDistance() ? 1L : 0L);
    statement.bindDoubleOrNull(59 + start, model.getStoppedTimeCounterPrice());
    statement.bindNumberOrNull(60 + start, model.getStoppedTimeCounterStart() != null ? global_typeConverterDateConverter.getDBValue(model.getStoppedTimeCounterStart()) : null);
    // stoppedTimeCounterTotal is bound with plain bindLong, not a null-aware binder.
    statement.bindLong(61 + start, model.getStoppedTimeCounterTotal());
    statement.bindLong(62 + start, model.isShowPaymentOnJobOffer() ? 1L : 0L);
    statement.bindLong(63 + start, model.isAskKmStart() ? 1L : 0L);
    statement.bindLong(64 + start, model.isAskKmFinish() ? 1L : 0L);
    statement.bindLong(65 + start, model.isKmHasDecimals() ? 1L : 0L);
    // Positions 66 and 67 fill the kmStart2 and kmFinish2 columns from getKmStart and getKmFinish.
    statement.bindDoubleOrNull(66 + start, model.getKmStart());
    statement.bindDoubleOrNull(67 + start, model.getKmFinish());
    statement.bindDoubleOrNull(68 + start, model.getKmTotal());
    statement.bindLong(69 + start, model.isBlockEditCost() ? 1L : 0L);
    statement.bindDoubleOrNull(70 + start, model.getPricePerKm());
    statement.bindLong(71 + start, model.isAskForecast() ? 1L : 0L);
    statement.bindLong(72 + start, model.isShowDestinationAfterPrev() ? 1L : 0L);
    statement.bindStringOrNull(73 + start, model.getShowDestination());
    statement.bindLong(74 + start, model.isAskDriverRating() ? 1L : 0L);
    statement.bindStringOrNull(75 + start, model.getEtaLabel());
    statement.bindLong(76 + start, model.isShowNotRate() ? 1L : 0L);
    statement.bindLong(77 + start, model.isShowFinishPrice() ? 1L : 0L);
    statement.bindStringOrNull(78 + start, model.getNavigateOriginType());
    statement.bindStringOrNull(79 + start, model.getNavigateDestType());
    // Position 80 is the last insert parameter, matching the 80 placeholders in
    // getCompiledStatementQuery.
    statement.bindLong(80 + start, model.isAskOriginBeforeStart() ? 1L : 0L);
  }

  /**
   * Binds the parameters of getUpdateStatementQuery: positions 1 to 80 set every column in the
   * same order as the insert, and position 81 fills the WHERE qru condition.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Job model) {
    // Positions here have no start offset because the update statement is always bound from its
    // first parameter.
    statement.bindStringOrNull(1, model.getQru());
    statement.bindStringOrNull(2, model.getType());
    statement.bindStringOrNull(3, model.getQruMessage());
    statement.bindStringOrNull(4, model.getTitle());
    statement.bindStringOrNull(5, model.getClient());
    statement.bindStringOrNull(6, model.getPaymentType());
    statement.bindStringOrNull(7, model.getSelectedPaymentType());
    statement.bindStringOrNull(8, model.getObservation());
    statement.bindStringOrNull(9, model.getCcNumber());
    statement.bindStringOrNull(10, model.getCcCode());
    statement.bindStringOrNull(11, model.getCcCodeName());
    // Same null-aware conversion for ccAtive as in the insert binders, so updates and inserts
    // store the same form.
    statement.bindNumberOrNull(12, model.isCcAtive() != null ? global_typeConverterBooleanConverter.getDBValue(model.isCcAtive()) : null);
    statement.bindDoubleOrNull(13, model.getDiscountValue());
    statement.bindDoubleOrNull(14, model.getDiscountPercent());
    statement.bindDoubleOrNull(15, model.getDiscountValue2());
    statement.bindStringOrNull(16, model.getDiscountValue2Label());
    statement.bindStringOrNull(17, model.getStatus());
    statement.bindStringOrNull(18, model.getLastMessage());
    statement.bindLong(19, model.isUserConfirmedLastMessage() ? 1L : 0L);
    statement.bindLong(20, model.isAskReStart() ? 1L : 0L);
    statement.bindLong(21, model.isAskPwdStart() ? 1L : 0L);
    statement.bindLong(22, model.isReAndPwdStartValidated() ? 1L : 0L);
    statement.bindLong(23, model.isAskReFinish() ? 1L : 0L);
    statement.bindLong(24, model.isAskPwdFinish() ? 1L : 0L);
    statement.bindDoubleOrNull(25, model.getMinPrice());
    statement.bindDoubleOrNull(26, model.getMinPriceWithDiscount());
    statement.bindDoubleOrNull(27, model.getCostOnStart());
    statement.bindDoubleOrNull(28, model.getCostPerKmFlag1());
    statement.bindDoubleOrNull(29, model.getCostPerKmFlag2());
    statement.bindDoubleOrNull(30, model.getCostSlowSpeed());
    statement.bindDoubleOrNull(31, model.getPrice());
    statement.bindDoubleOrNull(32, model.getPaymentField1Price());
    statement.bindDoubleOrNull(33, model.getPaymentField2Price());
    statement.bindDoubleOrNull(34, model.getPaymentField3Price());
    statement.bindDoubleOrNull(35, model.getPaymentField4Price());
    statement.bindDoubleOrNull(36, model.getDiscount());
    statement.bindDoubleOrNull(37, model.getTotalPrice());
    statement.bindLong(38, model.isFixedPrice() ? 1L : 0L);
    statement.bindStringOrNull(39, model.getSignedTotalPrices());
    statement.bindStringOrNull(40, model.getSignedPriceSecCodes());
    statement.bindStringOrNull(41, model.getSignedPriceCreditCards());
    // createdAt is rewritten on every update, so a null createdAt on the model makes the update
    // fail on the NOT NULL rule.
    statement.bindNumberOrNull(42, model.getCreatedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getCreatedAt()) : null);
    statement.bindStringOrNull(43, model.getPassengerName());
    statement.bindNumberOrNull(44, model.getStartedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getStartedAt()) : null);
    statement.bindNumberOrNull(45, model.getFinishedAt() != null ? global_typeConverterDateConverter.getDBValue(model.getFinishedAt()) : null);
    statement.bindNumberOrNull(46, model.getRating());
    statement.bindStringOrNull(47, model.getVoucher());
    statement.bindLong(48, model.isScanVoucher() ? 1L : 0L);
    statement.bindStringOrNull(49, model.getRecebaakiTransaction());
    statement.bindStringOrNull(50, model.getPaymentField1());
    statement.bindStringOrNull(51, model.getPaymentField2());
    statement.bindStringOrNull(52, model.getPaymentField3());
    statement.bindStringOrNull(53, model.getPaymentField4());
    statement.bindLong(54, model.isFlagTaximeterActive() ? 1L : 0L);
    statement.bindStringOrNull(55, model.getTaximeterVersion());
    statement.bindLong(56, model.isShowJobTaximeter() ? 1L : 0L);
    statement.bindLong(57, model.isShowTaximeterPrice() ? 1L : 0L);
    statement.bindLong(58, model.isShowTaximeterDistance() ? 1L : 0L);
    statement.bindDoubleOrNull(59, model.getStoppedTimeCounterPrice());
    statement.bindNumberOrNull(60, model.getStoppedTimeCounterStart() != null ? global_typeConverterDateConverter.getDBValue(model.getStoppedTimeCounterStart()) : null);
    // Same plain bindLong for stoppedTimeCounterTotal as in the insert path.
    statement.bindLong(61, model.getStoppedTimeCounterTotal());
    statement.bindLong(62, model.isShowPaymentOnJobOffer() ? 1L : 0L);
    statement.bindLong(63, model.isAskKmStart() ? 1L : 0L);
    statement.bindLong(64, model.isAskKmFinish() ? 1L : 0L);
    statement.bindLong(65, model.isKmHasDecimals() ? 1L : 0L);
    statement.bindDoubleOrNull(66, model.getKmStart());
    statement.bindDoubleOrNull(67, model.getKmFinish());
    statement.bindDoubleOrNull(68, model.getKmTotal());
    statement.bindLong(69, model.isBlockEditCost() ? 1L : 0L);
    statement.bindDoubleOrNull(70, model.getPricePerKm());
    statement.bindLong(71, model.isAskForecast() ? 1L : 0L);
    statement.bindLong(72, model.isShowDestinationAfterPrev() ? 1L : 0L);
    statement.bindStringOrNull(73, model.getShowDestination());
    statement.bindLong(74, model.isAskDriverRating() ? 1L : 0L);
    statement.bindStringOrNull(75, model.getEtaLabel());
    statement.bindLong(76, model.isShowNotRate() ? 1L : 0L);
    statement.bindLong(77, model.isShowFinishPrice() ? 1L : 0L);
    statement.bindStringOrNull(78, model.getNavigateOriginType());
    statement.bindStringOrNull(79, model.getNavigateDestType());
    statement.bindLong(80, model.isAskOriginBeforeStart() ? 1L : 0L);
    // The WHERE value is the model's current qru, the same one just bound into the SET list, so
    // the update targets the row that already has that key; a Job whose qru was changed after
    // loading updates the row with the new key, not the old one.
    statement.bindStringOrNull(81, model.getQru());
  }

  /**
   * Binds the single parameter of getDeleteStatementQuery.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Job model) {
    // Deletion matches on qru alone, so at most one row goes, since qru is the primary key.
    statement.bindStringOrNull(1, model.getQru());
  }

  /**
   * Fills an existing Job from the cursor's current row, looking each column up by name, so column
   * order in the result set does not matter and columns absent from a partial projection fall back
   * to defaults.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, Job model) {
    // getStringOrDefault yields null when the column is missing from the cursor or is NULL, so
    // every String field can come back null.
    model.setQru(cursor.getStringOrDefault("qru"));
    model.setType(cursor.getStringOrDefault("type"));
    model.setQruMessage(cursor.getStringOrDefault("qruMessage"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setClient(cursor.getStringOrDefault("client"));
    model.setPaymentType(cursor.getStringOrDefault("paymentType"));
    model.setSelectedPaymentType(cursor.getStringOrDefault("selectedPaymentType"));
    model.setObservation(cursor.getStringOrDefault("observation"));
    model.setCcNumber(cursor.getStringOrDefault("ccNumber"));
    model.setCcCode(cursor.getStringOrDefault("ccCode"));
    model.setCcCodeName(cursor.getStringOrDefault("ccCodeName"));
    // getColumnIndex returns -1 for a column that is not in the cursor, which is checked before
    // reading.
    int index_ccAtive = cursor.getColumnIndex("ccAtive");
    // The value is converted only when the column exists and is not NULL; reading a NULL with
    // getInt would otherwise turn it into a number.
    if (index_ccAtive != -1 && !cursor.isNull(index_ccAtive)) {
      // The stored Integer is passed back through the same BooleanConverter that wrote it.
      model.setCcAtive(global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_ccAtive)));
    } else {
      // For a missing or NULL column the converter is asked for the model value of null instead of
      // the field being set directly, keeping the conversion in one place.
      model.setCcAtive((Boolean) global_typeConverterBooleanConverter.getModelValue(null));
    }
    // Doubles are read with an explicit null default, so an absent or NULL amount stays null
    // instead of 0.0.
    model.setDiscountValue(cursor.getDoubleOrDefault("discountValue", null));
    model.setDiscountPercent(cursor.getDoubleOrDefault("discountPercent", null));
    model.setDiscountValue2(cursor.getDoubleOrDefault("discountValue2", null));
    model.setDiscountValue2Label(cursor.getStringOrDefault("discountValue2Label"));
    model.setStatus(cursor.getStringOrDefault("status"));
    model.setLastMessage(cursor.getStringOrDefault("lastMessage"));
    // Plain Boolean flags use the same index and NULL guard as ccAtive but read the stored integer
    // straight back with getBoolean.
    int index_userConfirmedLastMessage = cursor.getColumnIndex("userConfirmedLastMessage");
    if (index_userConfirmedLastMessage != -1 && !cursor.isNull(index_userConfirmedLastMessage)) {
      model.setUserConfirmedLastMessage(cursor.getBoolean(index_userConfirmedLastMessage));
    } else {
      // A missing or NULL flag becomes false, so a row from before this column existed loads with
      // the flag off.
      model.setUserConfirmedLastMessage(false);
    }
    int index_askReStart = cursor.getColumnIndex("askReStart");
    if (index_askReStart != -1 && !cursor.isNull(index_askReStart)) {
      model.setAskReStart(cursor.getBoolean(index_askReStart));
    } else {
      model.setAskReStart(false);
    }
    int index_askPwdStart = cursor.getColumnIndex("askPwdStart");
    if (index_askPwdStart != -1 && !cursor.isNull(index_askPwdStart)) {
      model.setAskPwdStart(cursor.getBoolean(index_askPwdStart));
    } else {
      model.setAskPwdStart(false);
    }
    int index_reAndPwdStartValidated = cursor.getColumnIndex("reAndPwdStartValidated");
    if (index_reAndPwdStartValidated != -1 && !cursor.isNull(index_reAndPwdStartValidated)) {
      model.setReAndPwdStartValidated(cursor.getBoolean(index_reAndPwdStartValidated));
    } else {
      model.setReAndPwdStartValidated(false);
    }
    int index_askReFinish = cursor.getColumnIndex("askReFinish");
    if (index_askReFinish != -1 && !cursor.isNull(index_askReFinish)) {
      model.setAskReFinish(cursor.getBoolean(index_askReFinish));
    } else {
      model.setAskReFinish(false);
    }
    int index_askPwdFinish = cursor.getColumnIndex("askPwdFinish");
    if (index_askPwdFinish != -1 && !cursor.isNull(index_askPwdFinish)) {
      model.setAskPwdFinish(cursor.getBoolean(index_askPwdFinish));
    } else {
      model.setAskPwdFinish(false);
    }
    model.setMinPrice(cursor.getDoubleOrDefault("minPrice", null));
    model.setMinPriceWithDiscount(cursor.getDoubleOrDefault("minPriceWithDiscount", null));
    model.setCostOnStart(cursor.getDoubleOrDefault("costOnStart", null));
    model.setCostPerKmFlag1(cursor.getDoubleOrDefault("costPerKmFlag1", null));
    model.setCostPerKmFlag2(cursor.getDoubleOrDefault("costPerKmFlag2", null));
    model.setCostSlowSpeed(cursor.getDoubleOrDefault("costSlowSpeed", null));
    model.setPrice(cursor.getDoubleOrDefault("price", null));
    model.setPaymentField1Price(cursor.getDoubleOrDefault("paymentField1Price", null));
    model.setPaymentField2Price(cursor.getDoubleOrDefault("paymentField2Price", null));
    model.setPaymentField3Price(cursor.getDoubleOrDefault("paymentField3Price", null));
    model.setPaymentField4Price(cursor.getDoubleOrDefault("paymentField4Price", null));
    model.setDiscount(cursor.getDoubleOrDefault("discount", null));
    model.setTotalPrice(cursor.getDoubleOrDefault("totalPrice", null));
    // fixedPrice follows the same rule: false unless the column is present and non-NULL.
    int index_fixedPrice = cursor.getColumnIndex("fixedPrice");
    if (index_fixedPrice != -1 && !cursor.isNull(index_fixedPrice)) {
      model.setFixedPrice(cursor.getBoolean(index_fixedPrice));
    } else {
      model.setFixedPrice(false);
    }
    model.setSignedTotalPrices(cursor.getStringOrDefault("signedTotalPrices"));
    model.setSignedPriceSecCodes(cursor.getStringOrDefault("signedPriceSecCodes"));
    model.setSignedPriceCreditCards(cursor.getStringOrDefault("signedPriceCreditCards"));
    // Date columns are read as longs and turned back into Date by the shared DateConverter.
    int index_createdAt = cursor.getColumnIndex("createdAt");
    if (index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      model.setCreatedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdAt)));
    } else {
      // For a missing or NULL createdAt the converter is asked for the model value of null, as
      // with ccAtive.
      model.setCreatedAt((Date) global_typeConverterDateConverter.getModelValue(null));
    }
    model.setPassengerName(cursor.getStringOrDefault("passengerName"));
    int index_startedAt = cursor.getColumnIndex("startedAt");
    if (index_startedAt != -1 && !cursor.isNull(index_startedAt)) {
      model.setStartedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_startedAt)));
    } else {
      model.setStartedAt((Date) global_typeConverterDateConverter.getModelValue(null));
    }
    int index_finishedAt = cursor.getColumnIndex("finishedAt");
    if (index_finishedAt != -1 && !cursor.isNull(index_finishedAt)) {
      model.setFinishedAt(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_finishedAt)));
    } else {
      model.setFinishedAt((Date) global_typeConverterDateConverter.getModelValue(null));
    }
    // rating is read with a null default, so an unrated job keeps a null rating rather than 0.
    model.setRating(cursor.getIntOrDefault("rating", null));
    model.setVoucher(cursor.getStringOrDefault("voucher"));
    int index_scanVoucher = cursor.getColumnIndex("scanVoucher");
    if (index_scanVoucher != -1 && !cursor.isNull(index_scanVoucher)) {
      model.setScanVoucher(cursor.getBoolean(index_scanVoucher));
    } else {
      model.setScanVoucher(false);
    }
    model.setRecebaakiTransaction(cursor.getStringOrDefault("recebaakiTransaction"));
    model.setPaymentField1(cursor.getStringOrDefault("paymentField1"));
    model.setPaymentField2(cursor.getStringOrDefault("paymentField2"));
    model.setPaymentField3(cursor.getStringOrDefault("paymentField3"));
    model.setPaymentField4(cursor.getStringOrDefault("paymentField4"));
    int index_flagTaximeterActive = cursor.getColumnIndex("flagTaximeterActive");
    if (index_flagTaximeterActive != -1 && !cursor.isNull(index_flagTaximeterActive)) {
      model.setFlagTaximeterActive(cursor.getBoolean(index_flagTaximeterActive));
    } else {
      model.setFlagTaximeterActive(false);
    }
    model.setTaximeterVersion(cursor.getStringOrDefault("taximeterVersion"));
    int index_showJobTaximeter = cursor.getColumnIndex("showJobTaximeter");
    if (index_showJobTaximeter != -1 && !cursor.isNull(index_showJobTaximeter)) {
      model.setShowJobTaximeter(cursor.getBoolean(index_showJobTaximeter));
    } else {
      model.setShowJobTaximeter(false);
    }
    int index_showTaximeterPrice = cursor.getColumnIndex("showTaximeterPrice");
    if (index_showTaximeterPrice != -1 && !cursor.isNull(index_showTaximeterPrice)) {
      model.setShowTaximeterPrice(cursor.getBoolean(index_showTaximeterPrice));
    } else {
      model.setShowTaximeterPrice(false);
    }
    int index_showTaximeterDistance = cursor.getColumnIndex("showTaximeterDistance");
    if (index_showTaximeterDistance != -1 && !cursor.isNull(index_showTaximeterDistance)) {
      model.setShowTaximeterDistance(cursor.getBoolean(index_showTaximeterDistance));
    } else {
      model.setShowTaximeterDistance(false);
    }
    model.setStoppedTimeCounterPrice(cursor.getDoubleOrDefault("stoppedTimeCounterPrice", null));
    int index_stoppedTimeCounterStart = cursor.getColumnIndex("stoppedTimeCounterStart");
    if (index_stoppedTimeCounterStart != -1 && !cursor.isNull(index_stoppedTimeCounterStart)) {
      model.setStoppedTimeCounterStart(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_stoppedTimeCounterStart)));
    } else {
      model.setStoppedTimeCounterStart((Date) global_typeConverterDateConverter.getModelValue(null));
    }
    // stoppedTimeCounterTotal uses getLongOrDefault without a null default, so a missing or NULL
    // value becomes the cursor's default long instead of null.
    model.setStoppedTimeCounterTotal(cursor.getLongOrDefault("stoppedTimeCounterTotal"));
    int index_showPaymentOnJobOffer = cursor.getColumnIndex("showPaymentOnJobOffer");
    if (index_showPaymentOnJobOffer != -1 && !cursor.isNull(index_showPaymentOnJobOffer)) {
      model.setShowPaymentOnJobOffer(cursor.getBoolean(index_showPaymentOnJobOffer));
    } else {
      model.setShowPaymentOnJobOffer(false);
    }
    int index_askKmStart = cursor.getColumnIndex("askKmStart");
    if (index_askKmStart != -1 && !cursor.isNull(index_askKmStart)) {
      model.setAskKmStart(cursor.getBoolean(index_askKmStart));
    } else {
      model.setAskKmStart(false);
    }
    int index_askKmFinish = cursor.getColumnIndex("askKmFinish");
    if (index_askKmFinish != -1 && !cursor.isNull(index_askKmFinish)) {
      model.setAskKmFinish(cursor.getBoolean(index_askKmFinish));
    } else {
      model.setAskKmFinish(false);
    }
    int index_kmHasDecimals = cursor.getColumnIndex("kmHasDecimals");
    if (index_kmHasDecimals != -1 && !cursor.isNull(index_kmHasDecimals)) {
      model.setKmHasDecimals(cursor.getBoolean(index_kmHasDecimals));
    } else {
      model.setKmHasDecimals(false);
    }
    // The kmStart2 and kmFinish2 columns feed setKmStart and setKmFinish, mirroring the binders.
    model.setKmStart(cursor.getDoubleOrDefault("kmStart2", null));
    model.setKmFinish(cursor.getDoubleOrDefault("kmFinish2", null));
    model.setKmTotal(cursor.getDoubleOrDefault("kmTotal", null));
    int index_blockEditCost = cursor.getColumnIndex("blockEditCost");
    if (index_blockEditCost != -1 && !cursor.isNull(index_blockEditCost)) {
      model.setBlockEditCost(cursor.getBoolean(index_blockEditCost));
    } else {
      model.setBlockEditCost(false);
    }
    model.setPricePerKm(cursor.getDoubleOrDefault("pricePerKm", null));
    int index_askForecast = cursor.getColumnIndex("askForecast");
    if (index_askForecast != -1 && !cursor.isNull(index_askForecast)) {
      model.setAskForecast(cursor.getBoolean(index_askForecast));
    } else {
      model.setAskForecast(false);
    }
    int index_showDestinationAfterPrev = cursor.getColumnIndex("showDestinationAfterPrev");
    if (index_showDestinationAfterPrev != -1 && !cursor.isNull(index_showDestinationAfterPrev)) {
      model.setShowDestinationAfterPrev(cursor.getBoolean(index_showDestinationAfterPrev));
    } else {
      model.setShowDestinationAfterPrev(false);
    }
    model.setShowDestination(cursor.getStringOrDefault("showDestination"));
    int index_askDriverRating = cursor.getColumnIndex("askDriverRating");
    if (index_askDriverRating != -1 && !cursor.isNull(index_askDriverRating)) {
      model.setAskDriverRating(cursor.getBoolean(index_askDriverRating));
    } else {
      model.setAskDriverRating(false);
    }
    model.setEtaLabel(cursor.getStringOrDefault("etaLabel"));
    int index_showNotRate = cursor.getColumnIndex("showNotRate");
    if (index_showNotRate != -1 && !cursor.isNull(index_showNotRate)) {
      model.setShowNotRate(cursor.getBoolean(index_showNotRate));
    } else {
      model.setShowNotRate(false);
    }
    int index_showFinishPrice = cursor.getColumnIndex("showFinishPrice");
    if (index_showFinishPrice != -1 && !cursor.isNull(index_showFinishPrice)) {
      model.setShowFinishPrice(cursor.getBoolean(index_showFinishPrice));
    } else {
      model.setShowFinishPrice(false);
    }
    model.setNavigateOriginType(cursor.getStringOrDefault("navigateOriginType"));
    model.setNavigateDestType(cursor.getStringOrDefault("navigateDestType"));
    int index_askOriginBeforeStart = cursor.getColumnIndex("askOriginBeforeStart");
    if (index_askOriginBeforeStart != -1 && !cursor.isNull(index_askOriginBeforeStart)) {
      model.setAskOriginBeforeStart(cursor.getBoolean(index_askOriginBeforeStart));
    } else {
      // A missing or NULL askOriginBeforeStart loads as false, like the other flags, which
      // completes the 80 columns.
      model.setAskOriginBeforeStart(false);
    }
  }

  /**
   * Reports whether a row with the model's qru is stored, by running a count query filtered with
   * getPrimaryConditionClause on the given database wrapper.
   */
  @Override
  public final boolean exists(Job model, DatabaseWrapper wrapper) {
    // selectCountOf builds SELECT COUNT(*) FROM Job, and hasData is true when that count is above
    // zero, which for a primary key means one row.
    return SQLite.selectCountOf()
    .from(Job.class)
    .where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  /**
   * Builds the WHERE condition that identifies this model's row; exists uses it, and it must stay
   * in line with the qru condition in the update and delete SQL.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(Job model) {
    // Starts an empty condition group, so further key columns could be added with and(...).
    OperatorGroup clause = OperatorGroup.clause();
    // The only key condition is qru equal to the model's current qru.
    clause.and(qru.eq(model.getQru()));
    return clause;
  }

  /**
   * The INSERT text that bindToInsertStatement fills; its column list and 80 placeholders must
   * match the binder positions one for one.
   */
  @Override
  public final String getCompiledStatementQuery() {
    // Column order here is the same as in ALL_COLUMN_PROPERTIES and the binders; a new column
    // needs a new name and a new placeholder in the same place.
    return "INSERT INTO `Job`(`qru`,`type`,`qruMessage`,`title`,`client`,`paymentType`,`selectedPaymentType`,`observation`,`ccNumber`,`ccCode`,`ccCodeName`,`ccAtive`,`discountValue`,`discountPercent`,`discountValue2`,`discountValue2Label`,`status`,`lastMessage`,`userConfirmedLastMessage`,`askReStart`,`askPwdStart`,`reAndPwdStartValidated`,`askReFinish`,`askPwdFinish`,`minPrice`,`minPriceWithDiscount`,`costOnStart`,`costPerKmFlag1`,`costPerKmFlag2`,`costSlowSpeed`,`price`,`paymentField1Price`,`paymentField2Price`,`paymentField3Price`,`paymentField4Price`,`discount`,`totalPrice`,`fixedPrice`,`signedTotalPrices`,`signedPriceSecCodes`,`signedPriceCreditCards`,`createdAt`,`passengerName`,`startedAt`,`finishedAt`,`rating`,`voucher`,`scanVoucher`,`recebaakiTransaction`,`paymentField1`,`paymentField2`,`paymentField3`,`paymentField4`,`flagTaximeterActive`,`taximeterVersion`,`showJobTaximeter`,`showTaximeterPrice`,`showTaximeterDistance`,`stoppedTimeCounterPrice`,`stoppedTimeCounterStart`,`stoppedTimeCounterTotal`,`showPaymentOnJobOffer`,`askKmStart`,`askKmFinish`,`kmHasDecimals`,`kmStart2`,`kmFinish2`,`kmTotal`,`blockEditCost`,`pricePerKm`,`askForecast`,`showDestinationAfterPrev`,`showDestination`,`askDriverRating`,`etaLabel`,`showNotRate`,`showFinishPrice`,`navigateOriginType`,`navigateDestType`,`askOriginBeforeStart`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Table definition run when the database is created; IF NOT EXISTS leaves an existing table
   * untouched, so columns added later do not reach existing tables by this statement.
   */
  @Override
  public final String getCreationQuery() {
    // Only status and createdAt are NOT NULL with ON CONFLICT FAIL, Booleans and Dates are
    // INTEGER, Doubles are REAL, and qru is the sole primary key.
    return "CREATE TABLE IF NOT EXISTS `Job`(`qru` TEXT, `type` TEXT, `qruMessage` TEXT, `title` TEXT, `client` TEXT, `paymentType` TEXT, `selectedPaymentType` TEXT, `observation` TEXT, `ccNumber` TEXT, `ccCode` TEXT, `ccCodeName` TEXT, `ccAtive` INTEGER, `discountValue` REAL, `discountPercent` REAL, `discountValue2` REAL, `discountValue2Label` TEXT, `status` TEXT NOT NULL ON CONFLICT FAIL, `lastMessage` TEXT, `userConfirmedLastMessage` INTEGER, `askReStart` INTEGER, `askPwdStart` INTEGER, `reAndPwdStartValidated` INTEGER, `askReFinish` INTEGER, `askPwdFinish` INTEGER, `minPrice` REAL, `minPriceWithDiscount` REAL, `costOnStart` REAL, `costPerKmFlag1` REAL, `costPerKmFlag2` REAL, `costSlowSpeed` REAL, `price` REAL, `paymentField1Price` REAL, `paymentField2Price` REAL, `paymentField3Price` REAL, `paymentField4Price` REAL, `discount` REAL, `totalPrice` REAL, `fixedPrice` INTEGER, `signedTotalPrices` TEXT, `signedPriceSecCodes` TEXT, `signedPriceCreditCards` TEXT, `createdAt` INTEGER NOT NULL ON CONFLICT FAIL, `passengerName` TEXT, `startedAt` INTEGER, `finishedAt` INTEGER, `rating` INTEGER, `voucher` TEXT, `scanVoucher` INTEGER, `recebaakiTransaction` TEXT, `paymentField1` TEXT, `paymentField2` TEXT, `paymentField3` TEXT, `paymentField4` TEXT, `flagTaximeterActive` INTEGER, `taximeterVersion` TEXT, `showJobTaximeter` INTEGER, `showTaximeterPrice` INTEGER, `showTaximeterDistance` INTEGER, `stoppedTimeCounterPrice` REAL, `stoppedTimeCounterStart` INTEGER, `stoppedTimeCounterTotal` INTEGER, `showPaymentOnJobOffer` INTEGER, `askKmStart` INTEGER, `askKmFinish` INTEGER, `kmHasDecimals` INTEGER, `kmStart2` REAL, `kmFinish2` REAL, `kmTotal` REAL, `blockEditCost` INTEGER, `pricePerKm` REAL, `askForecast` INTEGER, `showDestinationAfterPrev` INTEGER, `showDestination` TEXT, `askDriverRating` INTEGER, `etaLabel` TEXT, `showNotRate` INTEGER, `showFinishPrice` INTEGER, `navigateOriginType` TEXT, `navigateDestType` TEXT, `askOriginBeforeStart` INTEGER, PRIMARY KEY(`qru`))";
  }

  /**
   * The DELETE text that bindToDeleteStatement fills with the model's qru.
   */
  @Override
  public final String getDeleteStatementQuery() {
    // One placeholder, bound at position 1 with qru.
    return "DELETE FROM `Job` WHERE `qru`=?";
  }

  /**
   * The table name is returned already quoted with backticks, matching the names used in the SQL
   * strings.
   */
  @Override
  public final String getTableName() {
    // The name must stay in line with the CREATE, INSERT, UPDATE and DELETE strings, which spell
    // it out separately.
    return "`Job`";
  }

  /**
   * The UPDATE text that bindToUpdateStatement fills; it has 81 placeholders, 80 in the SET list
   * and one in the WHERE clause.
   */
  @Override
  public final String getUpdateStatementQuery() {
    // Every column, qru included, is rewritten on update, so the model must hold every value it
    // wants kept, and the key in the WHERE clause is the model's current qru.
    return "UPDATE `Job` SET `qru`=?,`type`=?,`qruMessage`=?,`title`=?,`client`=?,`paymentType`=?,`selectedPaymentType`=?,`observation`=?,`ccNumber`=?,`ccCode`=?,`ccCodeName`=?,`ccAtive`=?,`discountValue`=?,`discountPercent`=?,`discountValue2`=?,`discountValue2Label`=?,`status`=?,`lastMessage`=?,`userConfirmedLastMessage`=?,`askReStart`=?,`askPwdStart`=?,`reAndPwdStartValidated`=?,`askReFinish`=?,`askPwdFinish`=?,`minPrice`=?,`minPriceWithDiscount`=?,`costOnStart`=?,`costPerKmFlag1`=?,`costPerKmFlag2`=?,`costSlowSpeed`=?,`price`=?,`paymentField1Price`=?,`paymentField2Price`=?,`paymentField3Price`=?,`paymentField4Price`=?,`discount`=?,`totalPrice`=?,`fixedPrice`=?,`signedTotalPrices`=?,`signedPriceSecCodes`=?,`signedPriceCreditCards`=?,`createdAt`=?,`passengerName`=?,`startedAt`=?,`finishedAt`=?,`rating`=?,`voucher`=?,`scanVoucher`=?,`recebaakiTransaction`=?,`paymentField1`=?,`paymentField2`=?,`paymentField3`=?,`paymentField4`=?,`flagTaximeterActive`=?,`taximeterVersion`=?,`showJobTaximeter`=?,`showTaximeterPrice`=?,`showTaximeterDistance`=?,`stoppedTimeCounterPrice`=?,`stoppedTimeCounterStart`=?,`stoppedTimeCounterTotal`=?,`showPaymentOnJobOffer`=?,`askKmStart`=?,`askKmFinish`=?,`kmHasDecimals`=?,`kmStart2`=?,`kmFinish2`=?,`kmTotal`=?,`blockEditCost`=?,`pricePerKm`=?,`askForecast`=?,`showDestinationAfterPrev`=?,`showDestination`=?,`askDriverRating`=?,`etaLabel`=?,`showNotRate`=?,`showFinishPrice`=?,`navigateOriginType`=?,`navigateDestType`=?,`askOriginBeforeStart`=? WHERE `qru`=?";
  }
}
