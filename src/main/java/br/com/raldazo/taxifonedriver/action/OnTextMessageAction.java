/*
 * Handles text messages from the server by type, after first deleting stored messages older than
 * thirty days. TOAST and AREA_CHANGE are shown at once as a toast with an optional beep. They are
 * stored only when they carry a filter, and then the oldest unanswered message is shown again.
 * DIALOG, QUIZ, ALARM, INPUT and INBOX are stored as unviewed only while the session is
 * authenticated, then posted to the foreground UI or opened through HomeActivity. Other types are
 * ignored.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.entity.TextMessageEntity;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.MessageHeader;
import br.com.raldazo.taxifonedriver.message.TextMessage;
import br.com.raldazo.taxifonedriver.message.TextMessage.TextMessageBody;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.AppToast;
import br.com.raldazo.taxifonedriver.util.DateBuilder;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class OnTextMessageAction implements MessageAction {

    @Override
    public void execute(Message message, Context context) {

        // The pruning runs for every incoming message, including types that are then ignored.
        deleteOldTextMessages();

        TextMessage textMessage = (TextMessage) message;

        TextMessageBody body = textMessage.getBody();
        String type = body.getType();

        if ("TOAST".equals(type) || "AREA_CHANGE".equals(type)) {

            if (!StringUtil.isNullOrEmpty(body.getFilter())) {
                TextMessageEntity textMessageEntity = createTextMessageEntity(textMessage);
                // Filtered toasts are stored as already responded, so findFirstNotResponded below
                // never returns them.
                textMessageEntity.setResponded(true);
                textMessageEntity.save();
            }

            if ("TOAST".equals(type)) {
                playSound(body, context);

            }
            else if ("AREA_CHANGE".equals(type)) {
                // AREA_CHANGE beeps only when the preference allows it, while TOAST always goes
                // through playSound.
                if (Preferences.getInstance(context).getAreaChangePlaySound()) {
                    playSound(body, context);
                }
            }

            // Posted to the main looper so the toast is shown on the main thread, whichever thread
            // runs execute.
            new Handler(Looper.getMainLooper()).post(() -> AppToast.show(context, body.getText()));

            TextMessageEntity firstNotRespondedTextMessage = TextMessageEntity.findFirstNotResponded();
            if (firstNotRespondedTextMessage != null) {
                // The answer carries only a header whose message id is the stored origin id. In
                // the background, the unanswered text is shown as a toast instead.
                TextMessage answer = new TextMessage();
                MessageHeader header = new MessageHeader();
                header.setMessageId(firstNotRespondedTextMessage.getMessageOriginId());
                answer.setHeader(header);
                if (TaxifoneDriverApplication.isInForeground()) {
                    EventBus.getDefault().post(new MessageEvent(answer));
                }
                else {
                    AppToast.show(context, firstNotRespondedTextMessage.getText());
                }
            }
        } else if (TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess()
                && ("DIALOG".equals(type) || "QUIZ".equals(type) || "ALARM".equals(type)
                || "INPUT".equals(type) || "INBOX".equals(type))) {

            TextMessageEntity textMessageEntity = createTextMessageEntity(textMessage);
            textMessageEntity.setViewed(false);
            textMessageEntity.save();
            if (TaxifoneDriverApplication.isInForeground()) {
                EventBus.getDefault().post(new MessageEvent(textMessage));
            } else {

                // In the background an INBOX message is only stored; the other types open the
                // text-message screen by the stored entity id.
                if (!"INBOX".equals(type)) {
                    context.startActivity(HomeActivity.newTextMessageIntent(context, textMessageEntity.getId()));
                }
            }
        }
    }

    private void playSound(TextMessageBody body, Context context) {
        String soundType = StringUtil.valueOrElse(body.getSoundType(), "NONE");
        // Only the sound type "ONCE" plays a sound.
        if (soundType.equals("ONCE")) {
            SoundService.play(R.raw.beep4, context);
        }
    }

    private TextMessageEntity createTextMessageEntity(TextMessage textMessage) {
        String type = textMessage.getBody().getType();
        TextMessageBody textBody = textMessage.getBody();

        TextMessageEntity textMessageEntity = new TextMessageEntity();
        // The header's message id becomes the origin id, and that id is later placed in the header
        // of the answer built in execute.
        textMessageEntity.setMessageOriginId(textMessage.getHeader().getMessageId());
        textMessageEntity.setType(type);
        textMessageEntity.setText(textBody.getText());
        textMessageEntity.setSoundType(textBody.getSoundType());
        textMessageEntity.setResponded(false);
        textMessageEntity.setFilter(textBody.getFilter());
        textMessageEntity.setCreatedAt(new Date());
        return textMessageEntity;
    }

    private void deleteOldTextMessages(){
        TextMessageEntity.deleteAllByCreatedAtLessThan(new DateBuilder().firstMoment().plusDays(-30).build());
    }
}
