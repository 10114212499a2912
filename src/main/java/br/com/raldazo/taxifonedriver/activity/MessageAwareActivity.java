/*
 * An abstract base activity that sends message jobs to a server while tracking one awaited reply,
 * and shows incoming text messages as dialogs. Posting a job records its id, schedules a timeout
 * on the main-thread handler and can show a blocking progress dialog. A broadcast whose job id
 * matches cancels the timeout and goes to the subclass hooks, while the timeout runnable reports
 * failure instead; both paths clear the tracked id. Receivers and the EventBus subscription are
 * active between onResume and onPause, and the tracked id survives recreation through the saved
 * instance state. Text messages are looked up in a local table and shown by type, and once one is
 * handled the next unresponded one is shown.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.TextMessage;
import br.com.raldazo.taxifonedriver.message.TextResponseMessage;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobStatus;
import br.com.raldazo.taxifonedriver.receiver.LogoutReceiver;
import br.com.raldazo.taxifonedriver.receiver.MessageJobReceiver;
import br.com.raldazo.taxifonedriver.receiver.ProgressReceiver;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.MessageJobService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.UIUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Classe base com tratamento de recebimento de mensagens
 */
public abstract class MessageAwareActivity extends AppCompatActivity {

    /**
     * Intent extra key; a Serializable Message stored under it is handed to onMessage at the end
     * of onCreate.
     */
    public static final String EXTRA_IN_MESSAGE = "EXTRA_IN_MESSAGE";
    /**
     * Bundle key that carries currentMessageJobId across activity recreation.
     */
    private static String STATE_CURRENT_MESSAGE_JOB_ID = "STATE_CURRENT_MESSAGE_JOB_ID";
    private static String TAG = "MessageAwareActivity";
    /**
     * Delay in milliseconds before an awaited job counts as timed out; it is read when each job is
     * posted, so assigning it elsewhere affects only jobs posted afterwards.
     */
    public static int MESSAGE_TIMEOUT = 20 * 1000;
    /**
     * Id of the job whose reply is awaited, or null when none is; set by postMessageJob and
     * cleared by a matching reply or by the timeout.
     */
    private String currentMessageJobId;
    private ProgressDialog messageProgressDialog;
    /**
     * Created in onCreate on the main thread, so postMessageJob must not be called before onCreate
     * has run.
     */
    private Handler handler;
    /**
     * Holds only the most recently scheduled timeout; createTimeoutRunnable cancels the previous
     * one before replacing it.
     */
    private Runnable timeoutRunnable;
    private AlertDialog textMessageAlertDialog;
    /**
     * When true, replies that do not match currentMessageJobId go to
     * onReceiveUnregisteredMessageJob; when false they are dropped.
     */
    private boolean receiveUnregisteredMessageJobs = false;

    /**
     * Processa o recebimento da mensagem via broadcast
     */
    private MessageJobReceiver messageJobReceiver = new MessageJobReceiver() {
        @Override
        public void onReceive(MessageJob messageJob) {
            if (messageJob == null) {
                return;
            }
            // With no job awaited, currentMessageJobId is null and never equals a job id, so every
            // reply takes the unregistered branch.
            if (messageJob.getMessageId().equals(currentMessageJobId)) {
                if (messageProgressDialog != null) {
                    messageProgressDialog.dismiss();
                }
                try {
                    // Cancels the pending timeout so it cannot also fire for a job that has been
                    // answered; any exception is swallowed so the reply is still processed.
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception e) {
                    // Nao faz nada
                }
                processMessageJobResponse(messageJob);
            } else if (receiveUnregisteredMessageJobs) {
                onReceiveUnregisteredMessageJob(messageJob);
            }
        }
    };

    /**
     * Forwards progress broadcasts to the onProgress hook; it is registered in onResume and
     * unregistered in onPause.
     */
    private ProgressReceiver progressReceiver = new ProgressReceiver() {
        @Override
        public void onReceive(String jobId, String uniqueId, String message) {
            MessageAwareActivity.this.onProgress(jobId, uniqueId, message);
        }
    };

    /**
     * Delivered on the main thread, so dialogs can be shown and activities started directly; the
     * subscription exists only while the activity is resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {
        Message message = messageEvent.getMessage();
        if (message instanceof TextMessage) {
            showTextMessage((TextMessage) message);
        }
        // A job update opens JobActivity unless this activity already is one; every message, of
        // any type, then reaches onMessage.
        if (message instanceof JobUpdateMessage && !(this instanceof JobActivity)) {

            JobUpdateMessage jobUpdateMessage = (JobUpdateMessage) message;

            Intent intent = JobActivity.intent(jobUpdateMessage.getBody().getQru(), this);
            startActivity(intent);
        }
        onMessage(message);
    }

    /**
     * Runs the subclass hook first, then clears the id so later broadcasts for the same job count
     * as unregistered.
     */
    private void processMessageJobResponse(MessageJob messageJob) {
        onReceiveMessageJob(messageJob);
        currentMessageJobId = null;
    }

    /**
     * The runnable captures the job it was made for, and only the latest one stays scheduled, so
     * only the most recently posted job can time out.
     */
    private Runnable createTimeoutRunnable(final MessageJob messageJob) {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        timeoutRunnable = () -> {
            if (messageProgressDialog != null) {
                messageProgressDialog.dismiss();
            }
            onMessageJobTimeout(messageJob);
            // Clearing the id here means a reply that arrives after the timeout no longer matches
            // and is treated as unregistered.
            currentMessageJobId = null;
        };
        return timeoutRunnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Aplica o tema e a escala de fonte da aplicacao
        getAppThemeService()
                .setAppTheme()
                .setFontScale();
        UIUtil.addAppStandardWindowFlags(this.getWindow());
        if (keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // If the restored job already has a status other than NEW or POSTED, its reply came while
        // the activity was gone and is processed now; otherwise the id stays set and a later
        // matching broadcast completes it.
        if (savedInstanceState != null) {
            currentMessageJobId = savedInstanceState.getString(STATE_CURRENT_MESSAGE_JOB_ID);
            if (currentMessageJobId != null) {
                // Pesquisa se ja tem uma resposta e repassa para processar
                MessageJob messageJob = new MessageJobService().retrieve(currentMessageJobId);
                if (messageJob.getStatus() != MessageJobStatus.NEW && messageJob.getStatus() != MessageJobStatus.POSTED) {
                    // This runs inside super.onCreate, so a subclass's onReceiveMessageJob runs
                    // before the rest of that subclass's onCreate.
                    processMessageJobResponse(messageJob);
                }
            }
        }
        handler = new Handler();
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_IN_MESSAGE)) {
            // Also called from within super.onCreate, before the subclass has finished its own
            // setup.
            onMessage((Message) intent.getSerializableExtra(EXTRA_IN_MESSAGE));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the font-size theme each time the activity starts, so a changed preference
        // takes effect on return.
        this.updateFontSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(messageJobReceiver, MessageJobReceiver.intentFilter());
        registerLogoutReceiver();
        registerProgressReceiver();
        // The isRegistered check avoids registering this instance with EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All three unregistrations share one try block; a failure is swallowed and the steps
        // after it are skipped.
        try {
            unregisterReceiver(messageJobReceiver);
            unregisterReceiver(progressReceiver);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            // Nao faz nada
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fecha o dialog de mensagem
        if (this.messageProgressDialog != null) {
            this.messageProgressDialog.dismiss();
        }
        if (textMessageAlertDialog != null && textMessageAlertDialog.isShowing()) {
            textMessageAlertDialog.dismiss();
        }
    }

    /**
     * Atualiza o tamanho da fonte a partir da preferencia
     */
    protected void updateFontSize() {
        String defaultValue = getString(R.string.font_size_default_value);
        // The preference value is compared with the medium and large resource values to pick
        // FontStyle_Medium or FontStyle_Large.
        String fontSizeValue = PreferenceManager.getDefaultSharedPreferences(this).getString("fontSizePref", defaultValue);
        int id = 0;
        if (fontSizeValue.equals(getString(R.string.font_size_medium_value))) {
            id = R.style.FontStyle_Medium;
		} else if (fontSizeValue.equals(getString(R.string.font_size_large_value))) {
            id = R.style.FontStyle_Large;
		}
        this.setTheme(id);
    }

    private void registerLogoutReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LogoutReceiver.NAME);
    }

    /**
     * Registered again on each resume; the matching unregister is in onPause.
     */
    private void registerProgressReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ProgressReceiver.NAME);
        registerReceiver(progressReceiver, intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores null when no job is awaited, so a restore then finds nothing to check.
        outState.putString(STATE_CURRENT_MESSAGE_JOB_ID, currentMessageJobId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Exibe o dialog de loading de envio ou recebimento de mensagens
     *
     * @param message
     */
    private void showLoadingProgressDialog(String message) {
        try {
            // A single dialog instance is reused; it is dismissed first if showing and is
            // non-cancelable, so only a reply or the timeout closes it. Failures are logged rather
            // than thrown.
            if (messageProgressDialog == null) {
                messageProgressDialog = new ProgressDialog(this, 0);
            }
            if (messageProgressDialog.isShowing()) {
                messageProgressDialog.dismiss();
            }
            messageProgressDialog.setCancelable(false);
            messageProgressDialog.setTitle(R.string.wait);
            messageProgressDialog.setMessage(message);
            messageProgressDialog.show();
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }

    /**
     * Envia a tarefa para servidor. Esta nao exibe o dialog da tarefa.
     *
     * @param messageJob
     */
    protected void postMessageJob(MessageJob messageJob) {
        // The timeout is scheduled before the post and the id is recorded after it; a reply is
        // recognized only once the id is set.
        startMessageTimeoutRunnable(messageJob);
        new MessageJobService().postMessageJob(messageJob, this);
        currentMessageJobId = messageJob.getMessageId();
    }

    protected void postMessageJob(MessageJob messageJob, String dialogMessage) {
        // The dialog shown here is dismissed by the matching reply or by the timeout.
        showLoadingProgressDialog(dialogMessage);
        postMessageJob(messageJob);
    }

    private void startMessageTimeoutRunnable(MessageJob messageJob) {
        Runnable timeoutRunnable = createTimeoutRunnable(messageJob);
        // With MESSAGE_TIMEOUT at 20 * 1000, the timeout fires 20000 ms (20 s) after posting
        // unless a matching reply cancels it.
        handler.postDelayed(timeoutRunnable, MESSAGE_TIMEOUT);
    }

    /**
     * Mensagem recebida
     *
     * @param message
     */
    protected void onMessage(Message message) {
    }

    /**
     * Mensagem de resposta do recebimento de tarefas
     *
     * @param messageJob
     */
    protected void onReceiveMessageJob(MessageJob messageJob) {

    }

    /**
     * Timeout da operacao. Nao recebeu a resposta do servidor.
     *
     * @param messageJob
     */
    protected void onMessageJobTimeout(MessageJob messageJob) {

    }

    /**
     * Nas classes que extender esta, se setado que deseja receber mensagens de tarefas que nao sao registradas
     *
     * @param messageJob
     */
    protected void onReceiveUnregisteredMessageJob(MessageJob messageJob) {

    }

    public void setReceiveUnregisteredMessageJobs(boolean receiveUnregisteredMessageJobs) {
        this.receiveUnregisteredMessageJobs = receiveUnregisteredMessageJobs;
    }

    protected void onProgress(String jobId, String uniqueId, String message) {
    }

    /**
     * Atualiza o inbox caso a activity simule o inbox
     */
    protected void updateInbox() {
        // Nao faz nada aqui
    }

    protected void showFirstUnrespondedTextMessage() {
        // Shows the first locally stored unresponded message, if any; it is called after each
        // answer so pending messages appear one after another.
        TextMessageEntity textMessageEntity = TextMessageEntity.findFirstNotResponded();
        if (textMessageEntity != null) {
            showTextMessage(textMessageEntity);
        }
    }

    protected void showTextMessage(TextMessage textMessage) {
        // Busca a entidade da tabela local
        String messageOriginId = textMessage.getHeader().getMessageId();
        // Only unresponded rows are searched, so a message already answered shows nothing.
        TextMessageEntity textMessageEntity = TextMessageEntity.findByMessageOriginIdAndNotResponded(messageOriginId);
        if (textMessageEntity != null) {
            showTextMessage(textMessageEntity);
        }
    }

    protected void showTextMessage(TextMessageEntity textMessageEntity) {
        if ("ALARM".equals(textMessageEntity.getType())) {
            showTextMessageAlarm(textMessageEntity);
        } else {
            showTextMessageNotAlarm(textMessageEntity);
        }
    }

    private void showTextMessageNotAlarm(final TextMessageEntity textMessageEntity) {

        // INBOX messages open no dialog; they only trigger the updateInbox hook.
        if ("INBOX".equals(textMessageEntity.getType())) {
            updateInbox();
            return;
        }

        // Only one text dialog is kept; a new message replaces the one on screen.
        if (textMessageAlertDialog != null) {
            textMessageAlertDialog.dismiss();
        }
        final int beepSound;
        // ONCE plays the beep once, INTERMITENT loops it, and any other sound type is silent;
        // beepSound is 1 only for the looping case, which adds a stop-sound button.
        boolean onceSound = "ONCE".equals(textMessageEntity.getSoundType());
        boolean intermitentSound = "INTERMITENT".equals(textMessageEntity.getSoundType());
        if (onceSound) {
            beepSound = 0;
            SoundService.play(R.raw.beep, this);
        } else if (intermitentSound) {
            beepSound = 1;
            SoundService.playLooping(R.raw.beep, false, this);
        } else {
            beepSound = 0;
        }
        // Every non-INBOX message vibrates, whatever its sound type.
        DeviceUtil.vibrate(this);
        String message = textMessageEntity.getText();
        SpannableString s = new SpannableString(message);
        // Linkify turns URLs, emails and phone numbers into link spans; the LinkMovementMethod set
        // after show makes them clickable.
        Linkify.addLinks(s, Linkify.ALL);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(R.string.attention).setCancelable(false);
        // DIALOG only marks the message responded locally; QUIZ and INPUT send a yes or no reply
        // to the server, and INPUT's yes also sends the typed text while its no sends none.
        if ("DIALOG".equals(textMessageEntity.getType())) {
            ad.setMessage(s);
            ad.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                SoundService.stopPlaying(MessageAwareActivity.this);
                textMessageEntity.setResponded(true);
                textMessageEntity.save();
                showFirstUnrespondedTextMessage();
            });
        } else if ("QUIZ".equals(textMessageEntity.getType())) {
            ad.setMessage(s);
            ad.setPositiveButton(R.string.yes, (dialog, which) -> {
                SoundService.stopPlaying(MessageAwareActivity.this);
                textMessageSendResponseAndFinish(textMessageEntity, TextResponseMessage.TextResponseMessageBody.RESPONSE_YES, null);
            });
            ad.setNegativeButton(R.string.no, (dialog, which) -> {
                SoundService.stopPlaying(MessageAwareActivity.this);
                textMessageSendResponseAndFinish(textMessageEntity, TextResponseMessage.TextResponseMessageBody.RESPONSE_NO, null);
            });
        } else if ("INPUT".equals(textMessageEntity.getType())) {
            View view = getLayoutInflater().inflate(R.layout.text_message_input, null);
            TextView messageTextView = view.findViewById(R.id.messageTextView);
            final EditText inputEditText = view.findViewById(R.id.inputEditText);
            messageTextView.setText(s);
            ad.setView(view);
            ad.setPositiveButton(R.string.yes, (dialog, which) -> {
                SoundService.stopPlaying(MessageAwareActivity.this);
                textMessageSendResponseAndFinish(textMessageEntity, TextResponseMessage.TextResponseMessageBody.RESPONSE_YES, inputEditText.getText().toString());
            });
            ad.setNegativeButton(R.string.no, (dialog, which) -> {
                SoundService.stopPlaying(MessageAwareActivity.this);
                textMessageSendResponseAndFinish(textMessageEntity, TextResponseMessage.TextResponseMessageBody.RESPONSE_NO, null);
            });
        } else {
            ad.setMessage(s);
            // Other types just close the dialog, so the message stays unresponded in the local
            // table.
            ad.setPositiveButton(android.R.string.ok, null);
        }
        // Apenas o som intermitente ganha o botao para parar o som
        if (beepSound != 0) {
            // The null listener is replaced after show: a button set through getButton does not
            // dismiss the dialog, so the sound stops while the dialog stays open.
            ad.setNeutralButton("Parar Som", null);
            textMessageAlertDialog = ad.create();
            textMessageAlertDialog.setOnShowListener(dialogInterface -> {
                Button button = textMessageAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                button.setOnClickListener(view -> SoundService.stopPlaying(MessageAwareActivity.this));
            });
        } else {
            textMessageAlertDialog = ad.create();
        }
        textMessageAlertDialog.show();
        TextView textView = textMessageAlertDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showTextMessageAlarm(final TextMessageEntity textMessageEntity) {

        if (textMessageAlertDialog != null) {
            textMessageAlertDialog.dismiss();
        }

        // Inicia o som de notification
        SoundService.playLooping(Preferences.getInstance(this).getJobSoundResId(), true, this);
        // Abre a mensagem de forma "legivel" - com link clicavel
        String message = textMessageEntity.getText();
        SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.ALL);
        textMessageAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.attention)
                .setMessage(s)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Para o som
                    SoundService.stopPlaying(MessageAwareActivity.this);
                    // Alarms are marked responded locally; no reply is sent to the server.
                    textMessageEntity.setResponded(true);
                    textMessageEntity.save();
                    showFirstUnrespondedTextMessage();
                }).create();
        textMessageAlertDialog.show();
        TextView textView = textMessageAlertDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Posts the reply in the background behind a progress dialog; on failure a toast is shown and
     * the message stays unresponded, on success the response code is saved and the next pending
     * message is shown.
     */
    private void textMessageSendResponseAndFinish(final TextMessageEntity textMessageEntity, final String responseCode, final String responseText) {

        // Envia a resposta pro servidor em background
        ProgressDialogTask<RemoteServiceResponse> dialogTask = new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
            @Override
            public RemoteServiceResponse doInBackgroundOverride() {
                // The reply refers to the original message through its stored origin id.
                TextResponseMessage textResponseMessage = new MessageBuilder(activity).createTextResponseMessage(responseCode, responseText, textMessageEntity.getMessageOriginId());
                return RemoteService.postMessage(textResponseMessage, activity);
            }

            @Override
            public void onCompleteOverride(RemoteServiceResponse remoteResponse) {

                if (!remoteResponse.isSuccess()) {
                    AppToast.show(activity, R.string.message_send_generic_error);
                } else {
                    // Armazena a resposta e exibe a proxima mensagem pendente
                    textMessageEntity.setResponded(true);
                    textMessageEntity.setResponse(responseCode);
                    textMessageEntity.save();
                    showFirstUnrespondedTextMessage();
                }
            }
        };
        // Queued with the total HTTP timeout from preferences as the task limit.
        TaskExecutor.getInstance().queue(dialogTask, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Pode ser sobrescrito para alterar o servico de tema
     */
    protected AppThemeService getAppThemeService() {
        // Called in onCreate right after super.onCreate, so an override takes effect before the
        // subclass sets its content.
        return new AppThemeService(this);
    }

    protected boolean keepScreenOn() {
        // Subclasses return false to let the screen turn off.
        return true;
    }
}
