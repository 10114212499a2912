package br.com.raldazo.taxifonedriver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.entity.MessageBuffer;
import br.com.raldazo.taxifonedriver.entity.MessageJobTracking;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.repository.MessageBufferRepository;
import br.com.raldazo.taxifonedriver.taximeter.v2.SQLiteTaximeterSegmentRepository;
import br.com.raldazo.taxifonedriver.taximeter.v2.SQLiteTaximeterSessionRepository;
import br.com.raldazo.taxifonedriver.taximeter.v2.TaximeterSegment;
import br.com.raldazo.taxifonedriver.taximeter.v2.TaximeterSession;
import br.com.raldazo.taxifonedriver.util.SqliteUtil;

import com.raizlabs.android.dbflow.list.FlowCursorList;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The database as the app opens it at start: schema by TaxifoneDriverDatabaseOpenHelper, rows
 * through the entities and repositories.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxifoneDriverDatabaseTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static Job job(String qru, String status, String type, Date createdAt) {
        Job job = new Job();
        job.setQru(qru);
        job.setStatus(status);
        job.setType(type);
        job.setCreatedAt(createdAt);
        return job;
    }

    private static long count(String sql) {
        try (Cursor cursor = TaxifoneDriverDatabase.getWritableDatabase().rawQuery(sql, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Test
    public void freshInstallSavesJobWithPassengersAndUpdatesTheSameRow() {
        assertEquals(37, count("PRAGMA user_version"));

        Date createdAt = new Date();
        Job job = job("1234", "Recebida", "NORMAL", createdAt);
        job.setCcAtive(true);
        job.setPrice(35.5);
        job.setKmStart(1250.5);
        job.save();
        for (String id : new String[]{"2", "1"}) {
            JobPassenger passenger = new JobPassenger();
            passenger.setQru("1234");
            passenger.setPassengerId(id);
            passenger.setName("Passageiro " + id);
            passenger.save();
        }

        job.setStatus("Aceita");
        job.stoppedTimeCounterStart(new Date(createdAt.getTime()));
        job.stoppedTimeCounterStop(new Date(createdAt.getTime() + 90000));
        job.save();

        assertEquals(1, count("select count(*) from Job"));
        Job found = Job.findByQru("1234");
        assertEquals("Aceita", found.getStatus());
        assertEquals(createdAt, found.getCreatedAt());
        assertTrue(found.isCcAtive());
        assertEquals(35.5, found.getPrice(), 0);
        assertEquals(1250.5, found.getKmStart(), 0);
        assertEquals(90000, found.getStoppedTimeCounterTotal());
        assertFalse(found.isStoppedTimeCounterStarted());
        assertNull(Job.findByQru("999"));

        List<JobPassenger> passengers = JobPassenger.findAllByQruOrderByPassengerId("1234");
        assertEquals(2, passengers.size());
        assertEquals("Passageiro 1", passengers.get(0).getName());
    }

    @Test
    public void oldDatabaseIsUpgradedByTheHelperAtStart() {
        RuntimeEnvironment.getApplication().deleteDatabase(TaxifoneDriverDatabaseOpenHelper.DATABASE_COMPLETE_NAME);
        // A version-30 file: the current schema without what versions 31 to 37 add.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath(TaxifoneDriverDatabaseOpenHelper.DATABASE_COMPLETE_NAME), null);
        new TaxifoneDriverDatabaseOpenHelper(RuntimeEnvironment.getApplication()).onCreate(old);
        for (String table : new String[]{"TaximeterSession", "TaximeterSegment", "MessageBuffer"}) {
            old.execSQL("DROP TABLE `" + table + "`");
        }
        for (String column : new String[]{"taximeterVersion", "askOriginBeforeStart", "paymentField4",
                "paymentField4Price", "discountValue2", "discountValue2Label", "costPerKmFlag1",
                "costPerKmFlag2", "costSlowSpeed", "stoppedTimeCounterPrice", "stoppedTimeCounterRunning",
                "stoppedTimeCounterStart", "stoppedTimeCounterTotal", "showTaximeterPrice",
                "showTaximeterDistance"}) {
            old.execSQL("ALTER TABLE `Job` DROP COLUMN `" + column + "`");
        }
        old.execSQL("INSERT INTO Job(qru, status, type, createdAt) VALUES ('77', 'Finalizada', 'NORMAL', 1000)");
        old.setVersion(30);
        assertFalse(SqliteUtil.columnExists("Job", "costSlowSpeed", old));
        old.close();

        RuntimeEnvironment.getApplication().onCreate();

        assertEquals(37, count("PRAGMA user_version"));
        Job job = Job.findByQru("77");
        assertEquals("Finalizada", job.getStatus());
        job.setCostSlowSpeed(30.0);
        job.setStoppedTimeCounterPrice(12.0);
        job.save();
        assertEquals(30.0, Job.findByQru("77").getCostSlowSpeed(), 0);

        TaximeterSession session = new TaximeterSession();
        session.setRideId("77");
        new SQLiteTaximeterSessionRepository().save(session);
        TaximeterSegment segment = new TaximeterSegment(session, null, new Date(), "1");
        new SQLiteTaximeterSegmentRepository().save(segment);
        assertEquals(segment.getId(), new SQLiteTaximeterSegmentRepository().findLastBySessionId(session.getId()).getId());
        MessageBuffer buffer = new MessageBuffer();
        buffer.setStatus("N");
        new MessageBufferRepository().save(buffer);
        assertEquals(1, (long) buffer.getId());
    }

    @Test
    public void jobHistoryListsTheLastDaysNewestFirst() {
        long now = System.currentTimeMillis();
        job("1", "Finalizada", "NORMAL", new Date(now - 3 * DAY)).save();
        job("2", "Aceita", "NORMAL", new Date(now - DAY)).save();
        job("3", "Cancelada", "NORMAL", new Date(now - 2 * DAY)).save();
        job("4", "Finalizada", "OFERTA", new Date(now)).save();
        job("5", "Finalizada", "NORMAL", new Date(now - 40 * DAY)).save();
        Date from = new Date(now - 30 * DAY);

        FlowCursorList<Job> history = Job.findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(
                from, new String[]{"Sem Resposta", "Recebida", "Cancelada"}, new String[]{"NORMAL"});
        assertEquals(2, history.getCount());
        assertEquals("2", history.getItem(0).getQru());
        assertEquals("1", history.getItem(1).getQru());
        history.close();

        FlowCursorList<Job> details = Job.findAllByCreatedAtGreaterThanOrEqAndStatusNotInAndType(
                from, null, new String[]{"NORMAL"});
        assertEquals(3, details.getCount());
        details.close();

        Job.deleteAllByCreatedAtLessThan(from);
        assertNull(Job.findByQru("5"));
        assertEquals(4, count("select count(*) from Job"));
    }

    @Test
    public void messageBufferByStatusAndTrackingByMessageId() {
        MessageBufferRepository repository = new MessageBufferRepository();
        Long[] ids = new Long[3];
        for (int i = 0; i < 3; i++) {
            MessageBuffer buffer = new MessageBuffer();
            buffer.setMessageType("LocationBufferMessage");
            buffer.setMessageBody("{\"n\":" + i + "}");
            buffer.setStatus("N");
            repository.save(buffer);
            ids[i] = buffer.getId();
        }
        repository.updateStatusByIdIn("S", Arrays.asList(ids[0]));
        List<MessageBuffer> pending = repository.findByMessageTypeAndStatusOrderById("LocationBufferMessage", "N", 100);
        assertEquals(Arrays.asList(ids[1], ids[2]), Arrays.asList(pending.get(0).getId(), pending.get(1).getId()));
        assertEquals(1, repository.findByMessageTypeAndStatusOrderById("LocationBufferMessage", "N", 1).size());
        repository.deleteAll(pending.subList(0, 1));
        assertEquals("{\"n\":2}", repository.findByMessageTypeAndStatusOrderById("LocationBufferMessage", "N", 100).get(0).getMessageBody());

        for (String messageId : new String[]{"a1", "b2"}) {
            MessageJobTracking tracking = new MessageJobTracking();
            tracking.setMessageId(messageId);
            tracking.setJobType("LoginMessageJob");
            tracking.setStatus(MessageJobStatus.NEW);
            tracking.save();
        }
        MessageJobTracking tracking = MessageJobTracking.findByMessageId("b2");
        tracking.setStatus(MessageJobStatus.SUCCESS);
        tracking.save();
        assertEquals(MessageJobStatus.SUCCESS, MessageJobTracking.findByMessageId("b2").getStatus());
        assertEquals(MessageJobStatus.NEW, MessageJobTracking.findByMessageId("a1").getStatus());
        assertNull(MessageJobTracking.findByMessageId("c3"));
        assertEquals(2, count("select count(*) from MessageJobTracking"));
    }
}
