package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * Stand-in for DBFlow, which no registry serves. A query whose rows load as models.
 */
public interface ModelQueriable<T> {

    /**
     * Runs the query; the caller closes the cursor.
     */
    FlowCursor query();
}
