/*
 * Stores text messages with a display type, sound type, optional response, and viewed and
 * responded flags, and provides static queries over them. Inbox rows are tracked through the
 * viewed flag, and the other types through the responded flag. The list queries only return rows
 * whose filter is set, and listDistinctFilter supplies those filter values for choosing one.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.Context;
import android.database.Cursor;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.message.TextResponseMessage;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Collections;
import java.util.Date;

public class TextMessageEntity extends BaseModel {

    /**
     * Values for soundType; the type constants below are values for type, and INBOX rows are
     * excluded from findFirstNotResponded.
     */
    public static final String SOUND_TYPE_INTERMITENT = "INTERMITENT";
    public static final String SOUND_TYPE_ONCE = "ONCE";
    public static final String SOUND_TYPE_NONE = "NONE";

    public static final String TYPE_INBOX = "INBOX";
    public static final String TYPE_DIALOG = "DIALOG";
    public static final String TYPE_TOAST = "TOAST";
    public static final String TYPE_ALARM = "ALARM";
    public static final String TYPE_QUIZ = "QUIZ";
    public static final String TYPE_INPUT = "INPUT";
    public static final String TYPE_AREA_CHANGE = "AREA_CHANGE";

    /**
     * Oldest unanswered message that a dialog answers (never an INBOX row) by ascending id.
     * Returns null when none is left.
     */
    public static TextMessageEntity findFirstNotResponded() {
        return SQLite.select()
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.responded.eq(false))
                .and(TextMessageEntity_Table.type.notIn(Collections.singletonList(TYPE_INBOX)))
                .orderBy(TextMessageEntity_Table.id, true)
                .querySingle();
    }

    /**
     * Rows whose viewed is NULL are not counted, since comparing NULL with false is not true in
     * SQL.
     */
    public static long countInboxNotViewd() {
        return SQLite.selectCountOf(TextMessageEntity_Table.id)
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.type.eq(TextMessageEntity.TYPE_INBOX))
                .and(TextMessageEntity_Table.viewed.eq(false))
                .orderBy(TextMessageEntity_Table.id, true)
                .count();
    }

    /**
     * Returns the lowest id among unviewed INBOX rows, or null when there are none; limit 1 keeps
     * the query to a single row.
     */
    public static TextMessageEntity findFirstInboxNotViewd() {
        return SQLite.select()
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.type.eq(TextMessageEntity.TYPE_INBOX))
                .and(TextMessageEntity_Table.viewed.eq(false))
                .orderBy(TextMessageEntity_Table.id, true)
                .limit(1)
                .querySingle();
    }

    /**
     * Returns null both when no row has this id and when that row is already responded.
     */
    public static TextMessageEntity findByIdAndNotResponded(Long id) {
        return SQLite.select()
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.id.eq(id)).and(TextMessageEntity_Table.responded.eq(false))
                .querySingle();
    }

    /**
     * Several unanswered rows may share an origin id; ordering by id descending returns the one
     * with the highest id.
     */
    public static TextMessageEntity findByMessageOriginIdAndNotResponded(String messageOriginId) {
        return SQLite.select()
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.messageOriginId.eq(messageOriginId)).and(TextMessageEntity_Table.responded.eq(false))
                .orderBy(TextMessageEntity_Table.id, false)
                .querySingle();
    }

    /**
     * Only strictly older rows are removed; rows created exactly at createdAt stay.
     */
    public static void deleteAllByCreatedAtLessThan(Date createdAt) {
        SQLite.delete()
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.createdAt.lessThan(createdAt))
                .execute();
    }

    /**
     * Returns rows created at or after createdAt that have a filter; a null or empty filter
     * returns every filtered row, otherwise only that filter's rows. The result is a
     * FlowCursorList holding a cursor with model caching on, so the caller closes it when
     * finished.
     */
    public static FlowCursorList<TextMessageEntity> findAllByCreatedAtGreaterThanOrEqAndFilter(
            Date createdAt, String filter) {
        Where where = SQLite.select()
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.createdAt.greaterThanOrEq(createdAt))
                .and(TextMessageEntity_Table.filter.isNotNull());

        if (!StringUtil.isNullOrEmpty(filter)) {
            where.and(TextMessageEntity_Table.filter.eq(filter));
        }

        where.orderBy(Job_Table.createdAt, false);

        return new FlowCursorList.Builder<>(TextMessageEntity.class)
                .modelQueriable(where)
                .cacheModels(true)
                .build();
    }

    /**
     * Returns a raw cursor with one column of distinct non-null filter values in ascending order;
     * the caller owns it and must close it.
     */
    public static Cursor listDistinctFilter() {
        return SQLite.select(TextMessageEntity_Table.filter)
                .distinct()
                .from(TextMessageEntity.class)
                .where(TextMessageEntity_Table.filter.isNotNull())
                .orderBy(TextMessageEntity_Table.filter, true)
                .query();
    }

    private Long id;

    private String type;

    private String text;

    private String response;

    private Date createdAt;

    /**
     * These boxed flags may be NULL in the table, and such rows never match the eq(false) lookups
     * above.
     */
    private Boolean responded;

    private String messageOriginId;

    private String soundType;

    /**
     * Groups messages for the list queries; rows where it is null are left out of both.
     */
    private String filter;

    private Boolean viewed;

    /**
     * Turns the stored YES and NO response constants into the app's localized strings; null stays
     * null and any other response is returned as stored.
     */
    public String getResponseLocalized(Context context) {
        if (this.response == null) {
            return null;
        }

        if (this.response.equals(TextResponseMessage.TextResponseMessageBody.RESPONSE_YES)) {
            return context.getString(R.string.yes);
        }

        if (this.response.equals(TextResponseMessage.TextResponseMessageBody.RESPONSE_NO)) {
            return context.getString(R.string.no);
        }

        return this.response;
    }

    public String getMessageOriginId() {
        return messageOriginId;
    }

    public void setMessageOriginId(String messageOriginId) {
        this.messageOriginId = messageOriginId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean isResponded() {
        return responded;
    }

    public void setResponded(Boolean responded) {
        this.responded = responded;
    }

    public String getSoundType() {
        return soundType;
    }

    public void setSoundType(String soundType) {
        this.soundType = soundType;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public Boolean isViewed() {
        return viewed;
    }

    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }
}
