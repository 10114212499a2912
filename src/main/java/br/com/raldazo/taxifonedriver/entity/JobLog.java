/*
 * Persists free-text log lines tied to a job's qru in the JobLog table through DBFlow, with an
 * auto-increment id. Static helpers add one entry, delete entries by qru or all at once, and list
 * them. Rows are read and written through the JobLog_Table adapter that the Table annotation binds
 * to this class.
 */
package br.com.raldazo.taxifonedriver.entity;

import br.com.raldazo.taxifonedriver.TaxifoneDriverDatabase;
import br.com.raldazo.taxifonedriver.message.JobMessage;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

@Table(database = TaxifoneDriverDatabase.class)
public class JobLog extends BaseModel {

    @Column
    @PrimaryKey(autoincrement = true)
    private Long id;

    @Column
    private String qru;

    @Column
    private String messageId;

    @Column
    private String log;

    public static void create(JobMessage jobMessage, String log) {
        // Job messages are not logged.
    }

    /**
     * A null job still saves a row, with qru left null. messageId is never set here, and save
     * inserts the row with an id chosen by the database.
     */
    public static void create(Job job, String log) {
        JobLog jobLog = new JobLog();
        if (job != null) {
            jobLog.setQru(job.getQru());
        }
        jobLog.setLog(log);
        jobLog.save();
    }

    public static void deleteAllByQru(String qru) {
        SQLite.delete().from(JobLog.class)
            .where(JobLog_Table.qru.eq(qru))
            .execute();
    }

    public static void deleteAll() {
        SQLite.delete().from(JobLog.class)
            .execute();
    }

    /**
     * The true flag sorts ascending, so entries come back lowest id first.
     */
    public static List<JobLog> listOrderById() {
        return SQLite.select().from(JobLog.class)
            .orderBy(JobLog_Table.id, true)
            .queryList();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQru() {
        return qru;
    }

    public void setQru(String qru) {
        this.qru = qru;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
