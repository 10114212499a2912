/*
 * Maps MessageBuffer objects to the `MessageBuffer` SQLite table for DBFlow, holding an
 * auto-incremented id plus type, body and status text. Plain inserts leave id out so SQLite
 * assigns it, and the AutoIncrementModelSaver copies the new key back through updateAutoIncrement;
 * update, delete and the exists check match on id alone. The insert binders cover only the three
 * text columns, while bindToStatement and bindToContentValues put the id first and then reuse
 * them, so their placeholder offsets must stay in step.
 */
package br.com.raldazo.taxifonedriver.entity;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class MessageBuffer_Table extends ModelAdapter<MessageBuffer> {
    public static final Property<Long> id = new Property<Long>(MessageBuffer.class, "id");

    public static final Property<String> messageType = new Property<String>(MessageBuffer.class, "messageType");

    public static final Property<String> messageBody = new Property<String>(MessageBuffer.class, "messageBody");

    public static final Property<String> status = new Property<String>(MessageBuffer.class, "status");

    /**
     * Same order as the columns of getCompiledStatementQuery and the SET list of the update query.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {id,messageType,messageBody,status};

    public MessageBuffer_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<MessageBuffer> getModelClass() {
        return MessageBuffer.class;
    }

    @Override
    public final MessageBuffer newInstance() {
        return new MessageBuffer();
    }

    @Override
    public final Property getProperty(String name) {
        // Backtick-quotes a bare name so "status" and "`status`" both match the case below.
        name = QueryBuilder.quoteIfNeeded(name);
        switch (name) {
            case "`id`": {
                return id;
            }
            case "`messageType`": {
                return messageType;
            }
            case "`messageBody`": {
                return messageBody;
            }
            case "`status`": {
                return status;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final void updateAutoIncrement(MessageBuffer model,
                                          Number id) {
        // Receives the key SQLite assigned after an insert and stores it as a long, so exists,
        // update and delete can then find the row by id.
        model.setId(id.longValue());
    }

    @Override
    public final Number getAutoIncrementingId(MessageBuffer model) {
        return model.getId();
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final ModelSaver<MessageBuffer> createSingleModelSaver() {
        // Replaces the default saver with one that works through the auto-increment methods above
        // to pick the insert form and write the assigned id back.
        return new AutoIncrementModelSaver<MessageBuffer>();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values,
                                         MessageBuffer model) {
        // id is left out because getInsertStatementQuery names only these three columns and SQLite
        // fills in the key.
        values.put("`messageType`", model.getMessageType());
        values.put("`messageBody`", model.getMessageBody());
        values.put("`status`", model.getStatus());
    }

    @Override
    public final void bindToContentValues(ContentValues values,
                                          MessageBuffer model) {
        // Puts id first for paths that write a full row, then reuses the three insert values so
        // the column set stays in one place.
        values.put("`id`", model.getId());
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement,
                                            MessageBuffer model, int start) {
        // With start 0 these fill placeholders 1 to 3 of getInsertStatementQuery; bindToStatement
        // passes start 1, moving them to 2 to 4 after the id.
        statement.bindStringOrNull(1 + start, model.getMessageType());
        statement.bindStringOrNull(2 + start, model.getMessageBody());
        statement.bindStringOrNull(3 + start, model.getStatus());
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement,
                                      MessageBuffer model) {
        // Fills the first placeholder of getCompiledStatementQuery; a null id binds NULL, and
        // SQLite then assigns a key for the INTEGER PRIMARY KEY column.
        statement.bindNumberOrNull(1, model.getId());
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement,
                                            MessageBuffer model) {
        // Position 1 sets id in the SET list and position 5 selects the row in the WHERE clause,
        // both from the same getter, so the key is rewritten unchanged.
        statement.bindNumberOrNull(1, model.getId());
        statement.bindStringOrNull(2, model.getMessageType());
        statement.bindStringOrNull(3, model.getMessageBody());
        statement.bindStringOrNull(4, model.getStatus());
        statement.bindNumberOrNull(5, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement,
                                            MessageBuffer model) {
        statement.bindNumberOrNull(1, model.getId());
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor,
                                     MessageBuffer model) {
        // getLongOrDefault with a null default leaves id null when the column is NULL or absent
        // from the cursor.
        model.setId(cursor.getLongOrDefault("id",null));
        model.setMessageType(cursor.getStringOrDefault("messageType"));
        model.setMessageBody(cursor.getStringOrDefault("messageBody"));
        model.setStatus(cursor.getStringOrDefault("status"));
    }

    @Override
    public final boolean exists(MessageBuffer model,
                                DatabaseWrapper wrapper) {
        // The count query runs only when id is null or above zero; an id of zero or below returns
        // false without touching the database. For example id 0 gives false, while id 7 checks for
        // a row whose id is 7.
        return ((model.getId() != null && model.getId() > 0) || model.getId() == null) && SQLite.selectCountOf()
                .from(MessageBuffer.class)
                .where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(
            MessageBuffer model) {
        OperatorGroup clause = OperatorGroup.clause();
        // id is the only primary key column, so this single equality identifies the row.
        clause.and(id.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `MessageBuffer`(`id`,`messageType`,`messageBody`,`status`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before in this table, so
        // ids of deleted rows are not reused.
        return "CREATE TABLE IF NOT EXISTS `MessageBuffer`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `messageType` TEXT, `messageBody` TEXT, `status` TEXT)";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `MessageBuffer` WHERE `id`=?";
    }

    @Override
    public final String getInsertStatementQuery() {
        // Unlike getCompiledStatementQuery this omits id, and it pairs with bindToInsertStatement
        // at start 0.
        return "INSERT INTO `MessageBuffer`(`messageType`,`messageBody`,`status`) VALUES (?,?,?)";
    }

    @Override
    public final String getTableName() {
        return "`MessageBuffer`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `MessageBuffer` SET `id`=?,`messageType`=?,`messageBody`=?,`status`=? WHERE `id`=?";
    }
}
