/*
 * Starts message jobs and keeps a database record of each one, keyed by message id. postMessageJob
 * stamps a job with its message id, start time and NEW status, then passes the job and its message
 * to UpstreamMessageService in an Intent. persist inserts or updates the job's row, including a
 * JSON snapshot of the whole job. retrieve and deserialize rebuild the concrete job class from the
 * stored type string. Writing and reading both use Gson with the same Date adapter, so dates are
 * read back in the format they were written.
 */
package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.MessageJobTracking;
import br.com.raldazo.taxifonedriver.messagejob.GenerateJobMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.messagejob.PaymentMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.PaymentOptionsMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.ReportMessageJob;
import br.com.raldazo.taxifonedriver.util.GsonDateFormatAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class MessageJobService {

    private static final String TAG = "MessageJobService";

    /**
     * The job's message id is copied from its message header, so that header must already carry an
     * id; persist and retrieve key rows by it. The id, start date and status are all set before
     * the Intent is built, so the extras carry the stamped job.
     */
    public void postMessageJob(MessageJob messageJob, Context context) {
        messageJob.start();
        messageJob.setMessageId(messageJob.getMessage().getHeader().getMessageId());
        messageJob.setStartDate(new Date());
        messageJob.setStatus(MessageJobStatus.NEW);

        final Intent intent = new Intent(context, UpstreamMessageService.class);
        intent.putExtra("EXTRA_MESSAGE", messageJob.getMessage());
        intent.putExtra("EXTRA_MESSAGE_JOB", messageJob);

        // This only hands the work to the service; nothing here writes the job to the database.
        context.startService(intent);
    }

    /**
     * Inserts or updates by message id. A new row gets id, start date, job type, status and
     * snapshot. An existing row gets only its status and snapshot replaced, so its start date and
     * type stay as first written.
     */
    public void persist(final MessageJob messageJob) {
        final MessageJobTracking tracking = MessageJobTracking.findByMessageId(messageJob.getMessageId());
        if (tracking == null) {
            final MessageJobTracking newTracking = new MessageJobTracking();
            newTracking.setMessageId(messageJob.getMessageId());
            newTracking.setStartDate(messageJob.getStartDate());
            newTracking.setJobType(messageJob.getJobType());
            newTracking.setStatus(messageJob.getStatus());
            newTracking.setSerializedMessageJob(
                    new GsonBuilder()
                            .registerTypeAdapter(Date.class, new GsonDateFormatAdapter())
                            .create()
                            .toJson(messageJob));
            newTracking.save();
        } else {
            tracking.setStatus(messageJob.getStatus());
            tracking.setSerializedMessageJob(
                    new GsonBuilder()
                            .registerTypeAdapter(Date.class, new GsonDateFormatAdapter())
                            .create()
                            .toJson(messageJob));
            tracking.save();
        }
    }

    /**
     * Returns null both when no row has this id and when deserialize cannot rebuild the job.
     */
    public MessageJob retrieve(String messageId) {
        final MessageJobTracking tracking = MessageJobTracking.findByMessageId(messageId);
        if (tracking != null) {
            return deserialize(tracking.getJobType(), tracking.getSerializedMessageJob());
        } else {
            Log.d(TAG, "job não encontrado; messageId " + messageId);
            return null;
        }
    }

    /**
     * Picks the target class from the type string: two types are matched against literal class
     * names, three against each class's JOB_TYPE constant. An unknown type returns null, and so
     * does any parse error, which is logged at debug level only.
     */
    public MessageJob deserialize(String jobType, String serialized) {
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new GsonDateFormatAdapter())
                .create();

        try {
            if ("LoginMessageJob".equals(jobType)) {
                return gson.fromJson(serialized, LoginMessageJob.class);

            } else if (ReportMessageJob.JOB_TYPE.equals(jobType)) {
                return gson.fromJson(serialized, ReportMessageJob.class);

            } else if ("PaymentOptionsMessageJob".equals(jobType)) {
                return gson.fromJson(serialized, PaymentOptionsMessageJob.class);

            } else if (GenerateJobMessageJob.JOB_TYPE.equals(jobType)) {
                return gson.fromJson(serialized, GenerateJobMessageJob.class);

            } else if (PaymentMessageJob.JOB_TYPE.equals(jobType)) {
                return gson.fromJson(serialized, PaymentMessageJob.class);

            } else {
                return null;
            }

        } catch (Exception e) {
            Log.d(TAG, "erro inesperado", e);
            return null;
        }
    }
}
