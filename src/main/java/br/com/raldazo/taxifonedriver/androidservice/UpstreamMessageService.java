/*
 * Started service that posts one upstream Message to the server for each start command and, when a
 * MessageJob is attached, records the result. The message is read from the intent and a task
 * tagged with the message's class name is queued on the shared TaskExecutor. For location
 * messages, queued location tasks that are not yet running are dropped first, so only the newest
 * one waits. Downstream test messages get a sent date saved before the post, and that data is
 * deleted when the post fails. An attached job is saved as POSTED on an HTTP OK. Otherwise it is
 * marked FAIL, finished and broadcast.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import br.com.raldazo.taxifonedriver.message.DownstreamTestMessage;
import br.com.raldazo.taxifonedriver.message.LocationMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.receiver.MessageJobReceiver;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.util.Date;

public class UpstreamMessageService extends Service {

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    public static final String EXTRA_MESSAGE_JOB = "EXTRA_MESSAGE_JOB";

    private static final String TAG = UpstreamMessageService.class.getSimpleName();

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        try {

            final Message message = (Message) intent.getSerializableExtra(EXTRA_MESSAGE);

            if (message instanceof LocationMessage) {
                // Only tasks with the location tag that are not running are removed. Running tasks
                // are not touched.
                TaskExecutor.getInstance().removeAllNotRunning(LocationMessage.class.getName());
            }

            TaskExecutor.getInstance().queue(new TaskExecutor.Task() {
                @Override
                public String getTag() {
                    // The tag is the message's class name, which is what removeAllNotRunning
                    // matches on above.
                    return message.getClass().getName();
                }

                @Override
                public Object doInBackground() {
                    if (message instanceof DownstreamTestMessage) {
                        // Saved before the post, so the stored date is the send time and not the
                        // response time.
                        DownstreamMessageTestService.saveSentDate(
                                message.getHeader().getMessageId(), new Date());
                    }

                    RemoteServiceResponse response = RemoteService.postMessage(message, UpstreamMessageService.this);

                    // Two separate checks on the response: the test data is deleted when isSuccess
                    // is false, but the job result below depends on isStatusCodeOK.
                    if (!response.isSuccess() && message instanceof DownstreamTestMessage) {
                        DownstreamMessageTestService.deleteDownstreamMessageTestData(message.getHeader().getMessageId());
                    }

                    MessageJob messageJob = null;
                    // intent() and send() add only the message, so a job is present only when a
                    // caller put EXTRA_MESSAGE_JOB on its own intent.
                    if (intent.hasExtra(EXTRA_MESSAGE_JOB)) {
                        messageJob = (MessageJob) intent.getSerializableExtra(EXTRA_MESSAGE_JOB);
                    }

                    if (messageJob != null) {
                        // Set first on every path. With an OK status the job is saved as POSTED
                        // and is not finished here.
                        messageJob.setStatus(MessageJobStatus.POSTED);

                        if (response.isStatusCodeOK()) {
                            new MessageJobService().persist(messageJob);
                        } else {
                            // On failure the status changes from POSTED to FAIL and the result
                            // wraps the response as REQUEST_FAIL. The job is then saved, finished
                            // and broadcast, so receivers learn of the failure.
                            messageJob.setStatus(MessageJobStatus.FAIL);
                            messageJob.setResult(new MessageJobResult<>(MessageJobResult.Status.REQUEST_FAIL, response));
                            new MessageJobService().persist(messageJob);
                            messageJob.finish();
                            sendBroadcast(MessageJobReceiver.intent(messageJob));
                        }

                    }

                    return null;
                }
            }, Preferences.getInstance().getHttpTotalTimeout());
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }

        // The system does not restart the service after it is killed, and the intent is not
        // delivered again.
        return START_NOT_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static Intent intent(Message message, Context context) {
        Intent i = new Intent(context, UpstreamMessageService.class);
        i.putExtra(EXTRA_MESSAGE, message);
        return i;
    }

    public static void send(Message message, Context context) {
        context.startService(UpstreamMessageService.intent(message, context));
    }

}
