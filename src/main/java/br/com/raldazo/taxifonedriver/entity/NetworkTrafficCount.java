/*
 * Holds one byte count for a date and a traffic type, with static helpers that select or delete
 * these rows by date. The queries compare the date column through NetworkTrafficCount_Table, where
 * the Date is stored as a number, so a lookup only matches rows saved with exactly the same Date
 * value.
 */
package br.com.raldazo.taxifonedriver.entity;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.List;

public class NetworkTrafficCount extends BaseModel {

    /**
     * Traffic type values written to the type column; together with date they form the row key.
     */
    public static final String TYPE_MIDDLEWARE_IN = "MIDDLEWARE_IN";
    public static final String TYPE_MIDDLEWARE_OUT = "MIDDLEWARE_OUT";
    public static final String TYPE_FIREBASE_IN = "FIREBASE_IN";
    public static final String TYPE_PROPERTIES_IN = "PROPERTIES_IN";
    public static final String TYPE_FTP_OUT = "FTP_OUT";

    public static final String TYPE_PROPERTIES_UPDATES = "TYPE_PROPERTIES_UPDATES";

    private Date date;

    private String type;

    private Long bytes;

    /**
     * Returns at most one row, since date and type form the primary key, or null when none is
     * saved.
     */
    public static NetworkTrafficCount findByDateAndType(Date date, String type) {
        return SQLite.select()
                .from(NetworkTrafficCount.class)
                .where(NetworkTrafficCount_Table.date.eq(date))
                .and(NetworkTrafficCount_Table.type.eq(type))
                .querySingle();
    }

    public static List<NetworkTrafficCount> findByDate(Date date) {
        return SQLite.select()
                .from(NetworkTrafficCount.class)
                .where(NetworkTrafficCount_Table.date.eq(date))
                .queryList();
    }

    public static void deleteAllByDate(Date date) {
        SQLite.delete()
                .from(NetworkTrafficCount.class)
                .where(NetworkTrafficCount_Table.date.eq(date))
                .execute();
    }

    /**
     * Only strictly earlier dates are removed; rows on the given date itself are kept.
     */
    public static void deleteAllByDateLessThan(Date date) {
        SQLite.delete()
                .from(NetworkTrafficCount.class)
                .where(NetworkTrafficCount_Table.date.lessThan(date))
                .execute();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getBytes() {
        return bytes;
    }

    public void setBytes(Long bytes) {
        this.bytes = bytes;
    }
}
