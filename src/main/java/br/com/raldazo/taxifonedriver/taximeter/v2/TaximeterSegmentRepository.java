/*
 * Storage contract for taximeter segments: saving, purges by age and by ride, and lookups of a
 * session's first, last, recent or specific segment.
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import java.util.Date;
import java.util.List;

public interface TaximeterSegmentRepository {

    void save(TaximeterSegment segment);

    void deleteAllByCreatedAtLessThan(Date time);

    /**
     * The SQLite version returns at most limit segments, newest first.
     */
    List<TaximeterSegment> findLastOnesBySessionId(Long sessionId, int limit);

    TaximeterSegment findFirstBySessionId(Long sessionId);

    TaximeterSegment findLastBySessionId(Long sessionId);

    TaximeterSegment findById(Long id);

    void deleteAllByRideId(String rideId);

}
