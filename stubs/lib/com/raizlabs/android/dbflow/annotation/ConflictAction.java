package com.raizlabs.android.dbflow.annotation;

/**
 * Stand-in for DBFlow, which no registry serves. SQLite's ON CONFLICT actions.
 */
public enum ConflictAction {
    NONE, ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
}
