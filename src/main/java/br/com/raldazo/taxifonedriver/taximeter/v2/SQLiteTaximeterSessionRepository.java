/*
 * Persists taximeter sessions through DBFlow, with separate insert and update paths. It finds
 * sessions by ride id or by the running status code "R".
 */
package br.com.raldazo.taxifonedriver.taximeter.v2;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Date;
import java.util.List;

public class SQLiteTaximeterSessionRepository implements TaximeterSessionRepository {

    @Override
    public void save(TaximeterSession session) {
        // Use this only for a new session; later status changes go through update.
        session.insert();
    }

    @Override
    public void update(TaximeterSession session) {
        session.update();
    }

    @Override
    public void deleteAllByCreatedAtLessThan(Date time) {
        // Strict less-than, so a session created exactly at the cutoff survives the purge.
        SQLite.delete().from(TaximeterSession.class)
                .where(TaximeterSession_Table.serverDate.lessThan(time)).execute();
    }

    @Override
    public void deleteAllByRideId(String rideId) {
        SQLite.delete().from(TaximeterSession.class)
                .where(TaximeterSession_Table.rideId.eq(rideId)).execute();
    }

    @Override
    public TaximeterSession findByRideId(String rideId) {
        // If several sessions share the ride id, the descending id order makes the newest one win.
        return SQLite.select().from(TaximeterSession.class)
                .where(TaximeterSession_Table.rideId.eq(rideId))
                .orderBy(TaximeterSession_Table.id, false)
                .querySingle();
    }

    @Override
    public List<TaximeterSession> listRunning() {
        // Only status "R" counts as running; sessions in "P" or "F" are left out.
        return SQLite.select().from(TaximeterSession.class)
                .where(TaximeterSession_Table.status.eq("R"))
                .queryList();
    }

}
