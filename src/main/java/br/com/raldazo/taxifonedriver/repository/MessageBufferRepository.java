/*
 * Database access for buffered messages through DBFlow. Rows are inserted one at a time. They are
 * fetched in batches by message type and status, then either re-marked with a new status or
 * deleted, both matched by id in a single statement.
 */
package br.com.raldazo.taxifonedriver.repository;

import br.com.raldazo.taxifonedriver.entity.MessageBuffer;
import br.com.raldazo.taxifonedriver.entity.MessageBuffer_Table;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class MessageBufferRepository {

    public void save(MessageBuffer messageBuffer) {
        messageBuffer.insert();
    }

    /**
     * Runs one UPDATE over all listed ids; ids with no row are simply not matched.
     */
    public void updateStatusByIdIn(String status, List<Long> ids) {
        SQLite
                .update(MessageBuffer.class)
                .set(MessageBuffer_Table.status.eq(status))
                .where(MessageBuffer_Table.id.in(ids))
                .execute();
    }

    public void deleteAll(List<MessageBuffer> messageBuffers) {
        // Only the ids of the passed objects are used; rows are deleted by id, not by their other
        // fields.
        List<Long> ids = Stream.of(messageBuffers).map(MessageBuffer::getId).collect(Collectors.toList());
        SQLite
                .delete()
                .from(MessageBuffer.class)
                .where(MessageBuffer_Table.id.in(ids))
                .execute();
    }

    /**
     * Ascending id order returns the lowest ids first. The limit caps the batch, for example limit
     * 10 gives at most ten rows.
     */
    public List<MessageBuffer> findByMessageTypeAndStatusOrderById(String messageType, String status, int limit) {
        return SQLite
                .select()
                .from(MessageBuffer.class)
                .where(MessageBuffer_Table.messageType.eq(messageType))
                .and(MessageBuffer_Table.status.eq(status))
                .orderBy(MessageBuffer_Table.id, true)
                .limit(limit)
                .queryList();
    }

}
