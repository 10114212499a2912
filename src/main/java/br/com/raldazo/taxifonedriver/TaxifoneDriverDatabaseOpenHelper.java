/*
 * Builds and migrates the app's local SQLite schema through SQLiteOpenHelper. On a fresh install
 * onCreate creates every table at the current version in one pass, and no upgrade step runs. On an
 * existing install onUpgrade walks the versions from old+1 to new, finds a public method named
 * upgradeToVersionN by reflection, and invokes it with the open database. onDowngrade walks the
 * other way using downgradeFromVersionN names. The three private create helpers are shared by
 * onCreate and the upgrade steps that introduced those tables, while the other tables are written
 * out both in onCreate and in their own upgrade step.
 */
package br.com.raldazo.taxifonedriver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.raldazo.taxifonedriver.util.SqliteUtil;

import java.lang.reflect.Method;

/**
 * Migration steps are looked up with getClass(), so a subclass's public methods with the same
 * names would also be found and invoked.
 */
public class TaxifoneDriverDatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = TaxifoneDriverDatabaseOpenHelper.class.getSimpleName();

    /**
     * Base name without extension; the helper itself opens DATABASE_COMPLETE_NAME.
     */
    public static final String DATABASE_NAME = "TaxifoneDriverDatabase";
    public static final String DATABASE_COMPLETE_NAME = DATABASE_NAME + ".db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on devices holding a lower stored
     * version. Every number in between needs a public upgradeToVersionN, or the walk stops at the
     * gap. onCreate must also be edited to produce the same schema, because fresh installs skip
     * the upgrade steps.
     */
    public static final int DATABASE_VERSION = 37;

    public TaxifoneDriverDatabaseOpenHelper(Context context) {
        // A null CursorFactory gives the platform's default cursors.
        super(context, DATABASE_COMPLETE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each sent or received pair is tracked per messageId, with an autoincrement id as the
        // key.
        db.execSQL("CREATE TABLE `DownstreamMessageTestData`("
                + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " `messageId` TEXT,"
                + " `sent` INTEGER,"
                + " `received` INTEGER"
                + ");");

        // Job rows are keyed by qru, and inserts must supply status and createdAt since both are
        // NOT NULL. Columns that later versions added by ALTER are also listed here, so a new
        // install starts with the full set at once.
        db.execSQL("CREATE TABLE `Job`("
                + " `qru` TEXT,"
                + " `type` TEXT,"
                + " `qruMessage` TEXT,"
                + " `title` TEXT,"
                + " `client` TEXT,"
                + " `paymentType` TEXT,"
                + " `selectedPaymentType` TEXT,"
                + " `observation` TEXT,"
                + " `ccNumber` TEXT,"
                + " `ccCode` TEXT,"
                + " `ccCodeName` TEXT,"
                + " `ccAtive` INTEGER,"
                + " `discountValue` REAL,"
                + " `discountPercent` REAL,"
                + " `discountValue2` REAL,"
                + " `discountValue2Label` TEXT,"
                + " `status` TEXT NOT NULL,"
                + " `lastMessage` TEXT,"
                + " `userConfirmedLastMessage` INTEGER,"
                + " `askReStart` INTEGER,"
                + " `askPwdStart` INTEGER,"
                + " `reAndPwdStartValidated` INTEGER,"
                + " `askReFinish` INTEGER,"
                + " `askPwdFinish` INTEGER,"
                + " `minPrice` REAL,"
                + " `minPriceWithDiscount` REAL,"
                + " `costOnStart` REAL,"
                + " `costPerKmFlag1` REAL,"
                + " `costPerKmFlag2` REAL,"
                + " `costSlowSpeed` REAL,"
                + " `price` REAL,"
                + " `paymentField1Price` REAL,"
                + " `paymentField2Price` REAL,"
                + " `paymentField3Price` REAL,"
                + " `paymentField4Price` REAL,"
                + " `discount` REAL,"
                + " `totalPrice` REAL,"
                + " `fixedPrice` INTEGER,"
                + " `signedTotalPrices` TEXT,"
                + " `signedPriceSecCodes` TEXT,"
                + " `signedPriceCreditCards` TEXT,"
                + " `createdAt` INTEGER NOT NULL,"
                + " `passengerName` TEXT,"
                + " `startedAt` INTEGER,"
                + " `finishedAt` INTEGER,"
                + " `rating` INTEGER,"
                + " `voucher` TEXT,"
                + " `scanVoucher` INTEGER,"
                + " `voucherSent` INTEGER,"
                + " `recebaakiTransaction` TEXT,"
                + " `paymentField1` TEXT,"
                + " `paymentField2` TEXT,"
                + " `paymentField3` TEXT,"
                + " `paymentField4` TEXT,"
                + " `flagTaximeterActive` INTEGER,"
                + " `taximeterVersion` TEXT,"
                + " `showJobTaximeter` INTEGER,"
                + " `showTaximeterPrice` INTEGER,"
                + " `showTaximeterDistance` INTEGER,"
                + " `stoppedTimeCounterPrice` REAL,"
                + " `stoppedTimeCounterRunning` INTEGER,"
                + " `stoppedTimeCounterStart` INTEGER,"
                + " `stoppedTimeCounterTotal` INTEGER,"
                + " `showPaymentOnJobOffer` INTEGER,"
                + " `askKmStart` INTEGER,"
                + " `askKmFinish` INTEGER,"
                + " `kmHasDecimals` INTEGER,"
                + " `kmStart2` INTEGER,"
                + " `kmFinish2` INTEGER,"
                + " `kmTotal` REAL,"
                + " `pricePerKm` REAL,"
                + " `blockEditCost` INTEGER,"
                + " `askForecast` INTEGER,"
                + " `askDriverRating` INTEGER,"
                + " `showDestinationAfterPrev` INTEGER,"
                + " `showDestination` TEXT,"
                + " `etaLabel` TEXT,"
                + " `showNotRate` INTEGER,"
                + " `showFinishPrice` INTEGER,"
                + " `navigateOriginType` TEXT,"
                + " `navigateDestType` TEXT,"
                + " `askOriginBeforeStart` INTEGER,"
                + " PRIMARY KEY(`qru`)"
                + ");");

        // The composite key lets one job hold several passengers but each passengerId only once
        // per qru, so inserting the same pair twice violates the key.
        db.execSQL("CREATE TABLE `JobPassenger`("
                + " `qru` TEXT,"
                + " `passengerId` TEXT,"
                + " `name` TEXT,"
                + " `mobile` TEXT,"
                + " `re` TEXT,"
                + " `password` TEXT,"
                + " `addressOrigin` TEXT,"
                + " `addressOriginReference` TEXT,"
                + " `latitudeOrigin` REAL,"
                + " `longitudeOrigin` REAL,"
                + " `addressDestination` TEXT,"
                + " `latitudeDestination` REAL,"
                + " `longitudeDestination` REAL,"
                + " `validateStartDistance` TEXT,"
                + " `embarkedAt` INTEGER,"
                + " `disembarkedAt` INTEGER,"
                + " PRIMARY KEY(`qru`,`passengerId`)"
                + ");");

        // Rows are keyed by messageId, so one tracking row exists per message.
        db.execSQL("CREATE TABLE `MessageJobTracking`("
                + " `messageId` TEXT,"
                + " `startDate` INTEGER,"
                + " `jobType` TEXT,"
                + " `status` null,"
                + " `serializedMessageJob` TEXT,"
                + " PRIMARY KEY(`messageId`)"
                + ");");

        // createdAt is NOT NULL, and the filter and viewed columns match those added by upgrade
        // steps 11 and 29.
        db.execSQL("CREATE TABLE `TextMessageEntity`("
                + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " `messageOriginId` TEXT,"
                + " `type` TEXT,"
                + " `soundType` TEXT,"
                + " `text` TEXT,"
                + " `responded` INTEGER,"
                + " `response` TEXT,"
                + " `filter` TEXT,"
                + " `createdAt` INTEGER NOT NULL,"
                + " `viewed` INTEGER"
                + ");");

        // Same definition as upgradeToVersion3, so fresh and upgraded databases get identical
        // JobLog tables.
        db.execSQL("CREATE TABLE `JobLog`("
                + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " `qru` TEXT,"
                + " `messageId` TEXT,"
                + " `log` TEXT"
                + ");");

        // The key allows only one row per date and type pair.
        db.execSQL("CREATE TABLE `NetworkTrafficCount`("
                + " `date` TEXT,"
                + " `type` TEXT,"
                + " `bytes` INTEGER,"
                + " PRIMARY KEY(`date`, `type`)"
                + ");");

        // These helpers log their own exceptions instead of throwing, so onCreate continues even
        // if one of them fails.
        createTaximeterSessionTable(db);
        createTaximeterSegmentTable(db);
        createMessageBufferTable(db);

    }

    /**
     * Scans getMethods(), which covers only public members, including inherited ones, so each
     * migration step must be public to be found. It matches by name alone, ignoring parameter
     * types, and returns the first hit. When nothing matches it returns null, which both callers
     * treat as the end of the chain.
     */
    private Method getMigrationMethod(String metodo) {
        try {
            for (Method m : getClass().getMethods()) {
                if (m.getName().equals(metodo)) {
                    return m;
                }
            }
        } catch (Exception ex) {
            // A failure while listing methods is also reported as null, so the calling loop stops
            // rather than throwing.
            return null;
        }
        return null;
    }

    // Runs the public upgradeToVersionN methods in order, found by reflection; stops at the first missing one.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: oldVersion 35 and newVersion 37 run upgradeToVersion36 and then
        // upgradeToVersion37, in ascending order, because later steps alter tables and columns
        // made by earlier ones.
        for (int i = (oldVersion + 1); i <= newVersion; i++) {
            Method metodoMigracao = getMigrationMethod("upgradeToVersion" + i);
            if (metodoMigracao == null)
                break;
            try {
                // The database is the only argument. An exception thrown inside the step arrives
                // wrapped in InvocationTargetException and is caught just below.
                metodoMigracao.invoke(this, db);
            } catch (Exception ex) {
                // The failure is only logged and the loop moves on to the next version. Once this
                // method returns, SQLiteOpenHelper records newVersion on the file, so the failed
                // step is not retried on a later open.
                Log.d(TAG, "erro inesperado", ex);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: oldVersion 5 and newVersion 3 give i = 4, then i = 3.
        for (int i = (oldVersion - 1); i >= newVersion; i--) {
            // The name uses i + 1, the version being left, so the example looks up
            // downgradeFromVersion5 and then downgradeFromVersion4.
            Method metodoMigracao = getMigrationMethod("downgradeFromVersion" + (i + 1));
            // The first name with no public method ends the loop, and the remaining versions are
            // not attempted.
            if (metodoMigracao == null)
                break;
            try {
                // As in onUpgrade, an exception from the step is logged and the next version is
                // tried.
                metodoMigracao.invoke(this, db);
            } catch (Exception ex) {
                Log.d(TAG, "erro inesperado", ex);
            }
        }
    }

    /**
     * Shared by onCreate and upgradeToVersion31. Any failure, such as the table already existing,
     * is logged and swallowed rather than thrown.
     */
    private void createTaximeterSessionTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE `TaximeterSession`("
                    + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " `serverDate` INTEGER,"
                    + " `rideId` TEXT,"
                    + " `costOnStart` REAL,"
                    + " `costSlowSpeed` REAL,"
                    + " `costPerKmFlag1` REAL,"
                    + " `costPerKmFlag2` REAL,"
                    + " `slowSpeedKm` INTEGER,"
                    + " `flag1StartTime` INTEGER,"
                    + " `flag1EndTime` INTEGER,"
                    + " `flag1StartTimeSat` INTEGER,"
                    + " `flag1EndTimeSat` INTEGER,"
                    + " `status` TEXT,"
                    + " `finishSegmentId` INTEGER"
                    + ");");
        } catch (Exception ex) {
            Log.d(TAG, "erro inesperado", ex);
        }
    }

    /**
     * Shared by onCreate and upgradeToVersion31, with the same catch-and-log handling as the
     * session table.
     */
    private void createTaximeterSegmentTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE `TaximeterSegment`("
                    + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " `sessionId` INTEGER,"
                    + " `rideId` TEXT,"
                    + " `serverDate` INTEGER,"
                    + " `flag` TEXT,"
                    + " `provider` TEXT,"
                    + " `time` INTEGER,"
                    + " `elapsedRealtimeNanos` INTEGER,"
                    + " `latitude` REAL,"
                    + " `longitude` REAL,"
                    + " `altitude` REAL,"
                    + " `speed` REAL,"
                    + " `bearing` REAL,"
                    + " `accuracy` REAL,"
                    + " `distance` REAL,"
                    + " `distanceTotal` REAL,"
                    + " `distanceFlag1Total` REAL,"
                    + " `distanceFlag2Total` REAL,"
                    + " `slowSpeed` INTEGER,"
                    + " `price` REAL,"
                    + " `priceTotal` REAL,"
                    + " `stoppedTimeTotal` INTEGER"
                    + ");");
        } catch (Exception ex) {
            Log.d(TAG, "erro inesperado", ex);
        }
    }

    /**
     * Shared by onCreate and upgradeToVersion33. A failure is logged, not thrown, so the calling
     * step still completes normally.
     */
    private void createMessageBufferTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE `MessageBuffer`("
                    + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " `messageType` TEXT,"
                    + " `messageBody` TEXT,"
                    + " `status` TEXT"
                    + ");");
        } catch (Exception ex) {
            Log.d(TAG, "erro inesperado", ex);
        }
    }

    public void upgradeToVersion2(SQLiteDatabase db) {
        db.execSQL("alter table Job add column rating integer;");
    }

    /**
     * This statement is not guarded, so if JobLog already exists it throws and onUpgrade only logs
     * the error.
     */
    public void upgradeToVersion3(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE `JobLog`("
                + " `id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " `qru` TEXT,"
                + " `messageId` TEXT,"
                + " `log` TEXT"
                + ");");
    }

    /**
     * The only step that checks SqliteUtil.columnExists first, so running it on a table that
     * already has the column issues no ALTER.
     */
    public void upgradeToVersion4(SQLiteDatabase db) {
        if (!SqliteUtil.columnExists("Job", "signedTotalPrices", db))
            db.execSQL("ALTER TABLE Job ADD COLUMN signedTotalPrices TEXT;");
    }

    /**
     * The six statements run in sequence with no catch between them. If one throws, the remaining
     * ALTERs of this step are skipped, and onUpgrade logs the error and goes on to step 6.
     */
    public void upgradeToVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN signedPriceSecCodes TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN signedPriceCreditCards TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN selectedPaymentType TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN voucher TEXT;");
        db.execSQL("ALTER TABLE JobPassenger ADD COLUMN `embarkedAt` INTEGER;");
        db.execSQL("ALTER TABLE JobPassenger ADD COLUMN `disembarkedAt` INTEGER;");
    }

    public void upgradeToVersion6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN recebaakiTransaction TEXT;");
    }

    public void upgradeToVersion7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN fixedPrice INTEGER;");
    }

    public void upgradeToVersion8(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField1 TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField2 TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField1Price REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField2Price REAL;");
    }

    public void upgradeToVersion9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN scanVoucher INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN voucherSent INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN flagTaximeterActive INTEGER;");
    }

    public void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN showPaymentOnJobOffer INTEGER;");
    }

    /**
     * The ALTER must run before the two updates, which write into the new filter column.
     */
    public void upgradeToVersion11(SQLiteDatabase db) {

        db.execSQL("ALTER TABLE TextMessageEntity ADD COLUMN filter TEXT;");
        // Only existing DIALOG and QUIZ rows receive this filter value, and rows of any other type
        // keep a null filter.
        db.execSQL("update TextMessageEntity set filter = 'Mensagem' where type = 'DIALOG';");
        db.execSQL("update TextMessageEntity set filter = 'Mensagem' where type = 'QUIZ';");

        // Same definition as the one in onCreate.
        db.execSQL("CREATE TABLE `NetworkTrafficCount`("
                + " `date` TEXT,"
                + " `type` TEXT,"
                + " `bytes` INTEGER,"
                + " PRIMARY KEY(`date`, `type`)"
                + ");");
    }

    /**
     * The kmStart and kmFinish columns added here are read again by upgradeToVersion19 when it
     * copies their values.
     */
    public void upgradeToVersion12(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN askKmStart INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN askKmFinish INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN kmStart INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN kmFinish INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN pricePerKm REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN blockEditCost INTEGER;");
    }

    public void upgradeToVersion13(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN askForecast INTEGER;");
    }

    public void upgradeToVersion14(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN askDriverRating INTEGER;");
    }

    public void upgradeToVersion15(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN showDestinationAfterPrev INTEGER;");
    }

    /**
     * Reruns steps 10 through 15 as direct calls, so exceptions arrive unwrapped. Each call has
     * its own try, so a failure in one, for instance a column that already exists, does not skip
     * the rest. These logs omit the exception itself.
     */
    public void upgradeToVersion16(SQLiteDatabase db) {
        try {
            upgradeToVersion10(db);
        } catch (Exception ex) {
            Log.d(TAG, "erro ao atualizar banco");
        }
        try {
            upgradeToVersion11(db);
        } catch (Exception ex) {
            Log.d(TAG, "erro ao atualizar banco");
        }
        try {
            upgradeToVersion12(db);
        } catch (Exception ex) {
            Log.d(TAG, "erro ao atualizar banco");
        }
        try {
            upgradeToVersion13(db);
        } catch (Exception ex) {
            Log.d(TAG, "erro ao atualizar banco");
        }
        try {
            upgradeToVersion14(db);
        } catch (Exception ex) {
            Log.d(TAG, "erro ao atualizar banco");
        }
        try {
            upgradeToVersion15(db);
        } catch (Exception ex) {
            Log.d(TAG, "erro ao atualizar banco");
        }
    }

    public void upgradeToVersion17(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN reAndPwdStartValidated INTEGER;");
    }

    public void upgradeToVersion18(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN minPrice REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN showJobTaximeter INTEGER;");
    }

    /**
     * The copy below depends on both new columns existing, so it must come after the two ALTERs.
     */
    public void upgradeToVersion19(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN kmStart2 REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN kmFinish2 REAL;");
        // Copies the values of every existing Job row into the new columns. Rows created after
        // this step get only what the app writes.
        db.execSQL("update Job set kmStart2 = kmStart, kmFinish2 = kmFinish;");
    }

    public void upgradeToVersion20(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN ccCodeName TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN showDestination TEXT;");
    }

    public void upgradeToVersion21(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN etaLabel TEXT;");
    }

    public void upgradeToVersion22(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN showNotRate INTEGER;");
    }

    public void upgradeToVersion23(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN showFinishPrice INTEGER;");
    }

    public void upgradeToVersion24(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN kmHasDecimals INTEGER;");
    }

    public void upgradeToVersion25(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN minPriceWithDiscount REAL;");
    }

    /**
     * The three columns are added in one step, so an error on the first leaves the other two
     * unadded until something else creates them.
     */
    public void upgradeToVersion26(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN kmTotal REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN navigateOriginType TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN navigateDestType TEXT;");

    }

    public void upgradeToVersion27(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField3 TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField3Price REAL;");
    }

    public void upgradeToVersion28(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN costOnStart REAL;");
    }

    public void upgradeToVersion29(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE TextMessageEntity ADD COLUMN `viewed` INTEGER;");
    }

    /**
     * Intentionally empty: onUpgrade ends the walk at the first version with no public method, so
     * this keeps versions 31 and later reachable.
     */
    public void upgradeToVersion30(SQLiteDatabase db) {
    }

    /**
     * The ALTER has its own try, so the two table creations below still run when the column
     * already exists.
     */
    public void upgradeToVersion31(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Job ADD COLUMN taximeterVersion TEXT;");
        } catch (Exception ex) {
            Log.d(TAG, "erro inesperado", ex);
        }

        // Both helpers catch and log their own failures, so an existing table does not stop this
        // step.
        createTaximeterSessionTable(db);
        createTaximeterSegmentTable(db);

    }

    public void upgradeToVersion32(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE Job ADD COLUMN askOriginBeforeStart INTEGER;");
        } catch (Exception ex) {
            Log.d(TAG, "erro inesperado", ex);
        }
    }

    /**
     * The helper swallows its own errors, so this step never throws.
     */
    public void upgradeToVersion33(SQLiteDatabase db) {
        createMessageBufferTable(db);
    }
    public void upgradeToVersion34(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField4 TEXT;");
        db.execSQL("ALTER TABLE Job ADD COLUMN paymentField4Price REAL;");
    }

    public void upgradeToVersion35(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN `discountValue2` REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN `discountValue2Label` TEXT;");
    }
    /**
     * The first three ALTERs target Job, and the last one targets the segment table created by
     * step 31.
     */
    public void upgradeToVersion36(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN `costPerKmFlag1` REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN `costPerKmFlag2` REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN `costSlowSpeed` REAL;");
        db.execSQL("ALTER TABLE TaximeterSegment ADD COLUMN `rideId` TEXT;");
    }

    /**
     * Highest step, matching DATABASE_VERSION 37. Adding a version 38 needs a public
     * upgradeToVersion38, a raised constant, and matching columns in onCreate.
     */
    public void upgradeToVersion37(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE Job ADD COLUMN `stoppedTimeCounterPrice` REAL;");
        db.execSQL("ALTER TABLE Job ADD COLUMN `stoppedTimeCounterRunning` INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN `stoppedTimeCounterStart` INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN `stoppedTimeCounterTotal` INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN `showTaximeterPrice` INTEGER;");
        db.execSQL("ALTER TABLE Job ADD COLUMN `showTaximeterDistance` INTEGER;");
    }

}
