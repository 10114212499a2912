package br.com.raldazo.taxifonedriver;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * The app's database, TaxifoneDriverDatabase.db. TaxifoneDriverDatabaseOpenHelper creates and
 * upgrades it; the entities reach it through the *_Table adapters.
 */
public class TaxifoneDriverDatabase {

    public static DatabaseWrapper getWritableDatabase() {
        return FlowManager.getDatabase(TaxifoneDriverDatabase.class).getWritableDatabase();
    }
}
