/*
 * Stores and queries taximeter segments with DBFlow's SQLite query builder. First and last are
 * decided by the id column: ascending order gives the first segment, descending order the last.
 * Age purges compare the serverDate column against a cutoff.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Date;
import java.util.List;

public class SQLiteTaximeterSegmentRepository implements TaximeterSegmentRepository {

    @Override
    public void save(TaximeterSegment segment) {
        // The model's own DBFlow insert adds a new row; nothing here updates an existing segment.
        segment.insert();
    }

    @Override
    public void deleteAllByCreatedAtLessThan(Date time) {
        // The comparison is strict, so a segment whose serverDate equals the cutoff is kept.
        SQLite.delete().from(TaximeterSegment.class)
                .where(TaximeterSegment_Table.serverDate.lessThan(time)).execute();
    }

    @Override
    public List<TaximeterSegment> findLastOnesBySessionId(Long sessionId, int limit) {
        // Returns at most limit segments of the session, highest id first.
        return SQLite.select()
                .from(TaximeterSegment.class)
                .where(TaximeterSegment_Table.sessionId.eq(sessionId))
                .orderBy(TaximeterSegment_Table.id, false)
                .limit(limit)
                .queryList();
    }

    @Override
    public TaximeterSegment findFirstBySessionId(Long sessionId) {
        // querySingle gives null when the session has no segments, and callers in Taximeter check
        // for that.
        return SQLite.select()
                .from(TaximeterSegment.class)
                .where(TaximeterSegment_Table.sessionId.eq(sessionId))
                .orderBy(TaximeterSegment_Table.id, true)
                .limit(1)
                .querySingle();
    }

    @Override
    public TaximeterSegment findLastBySessionId(Long sessionId) {
        // Taximeter treats this newest row as the last segment whenever nothing is cached.
        return SQLite.select()
                .from(TaximeterSegment.class)
                .where(TaximeterSegment_Table.sessionId.eq(sessionId))
                .orderBy(TaximeterSegment_Table.id, false)
                .limit(1)
                .querySingle();
    }

    @Override
    public TaximeterSegment findById(Long id) {
        // Yields null when no segment has that id.
        return SQLite.select().from(TaximeterSegment.class).where(TaximeterSegment_Table.id.eq(id))
                .querySingle();
    }

    @Override
    public void deleteAllByRideId(String rideId) {
        SQLite.delete().from(TaximeterSegment.class)
                .where(TaximeterSession_Table.rideId.eq(rideId)).execute();
    }

}
