package com.welvetix.commons;

/**
 * The SDK's built-in data: the default parameter rows ({name, value, timestamp}) and the SQL
 * scripts of its database.
 */
public class Resources {

    public static final String[][] APIParametersInitialization = {};

    public static final String zoopapi_template_sql =
            "CREATE TABLE IF NOT EXISTS ZoopParameters (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, setId TEXT, vdate TEXT, endUserAccessType INTEGER);"
            + "CREATE TABLE IF NOT EXISTS Log (id INTEGER PRIMARY KEY AUTOINCREMENT, vdate DEFAULT CURRENT_TIMESTAMP, logId INTEGER, text TEXT, textExtra TEXT, numberExtra INTEGER, logType INTEGER);";

    public static final String zoopapi_template_upgrade_sql = zoopapi_template_sql;

    public static final String zoopapi_upgrade_from_version_4_to_version_5 = zoopapi_template_sql;
}
