/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the driver app. A data push
 * carrying a message field is counted as incoming traffic, optionally base64-decoded and
 * gunzipped, and parsed from JSON into a Message. That Message is handed to
 * DownstreamMessageService unless the service reports it as already processed. A push without that
 * field is handled only when its messageType is LoginDetailsMessage, which shows a notification.
 * New tokens are sent upstream in a registry message when a company is configured.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.event.NetworkTrafficEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.RegistryMobileMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.NetworkTrafficService;
import br.com.raldazo.taxifonedriver.service.NotificationService;
import br.com.raldazo.taxifonedriver.service.Preferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            try {

                Map<String, String> params = remoteMessage.getData();

                String encodedMessage = params.get("message");

                if(encodedMessage != null){

                    NetworkTrafficService networkTrafficService = new NetworkTrafficService(this);
                    // Counts the size of the payload as received, in UTF-8 bytes, before any
                    // decompression.
                    networkTrafficService.incrementForToday("FIREBASE_IN", encodedMessage.getBytes("UTF-8").length);

                    EventBus.getDefault().post(new NetworkTrafficEvent());

                    // Only the exact string true turns decoding on. A missing or different gzip
                    // value leaves the payload as plain JSON.
                    boolean gZipEncoded = params.containsKey("gzip") && params.get("gzip").equals("true");
                    if(gZipEncoded) {
                        encodedMessage = this.decodeMessage(encodedMessage);
                    }

                    // A failed decode returns null and the push is dropped here, after it has
                    // already been counted as traffic.
                    if (encodedMessage == null) {
                        return;
                    }

                    Message message = this.parseMessage(encodedMessage);
                    if (message == null) {
                        return;
                    }

                    // evita processar a mesma mensagem múltiplas vezes
                    if (DownstreamMessageService.isAlreadyProcessed(message)) {

                        Log.d(TAG, "mensagem já processada, ignorando" + "; messageId: " + message.getHeader().getMessageId());

                    } else {

                        // The parsed message is processed by DownstreamMessageService; this class
                        // only routes it.
                        Intent downstreamMessageService = DownstreamMessageService.intent(message, this);
                        this.startService(downstreamMessageService);
                    }
                    // Returning here stops a message push from also being checked as a
                    // login-details push.
                    return;
                }

                final String messageType = params.get("messageType");

                if (messageType != null && messageType.equals("LoginDetailsMessage")) {

                    RemoteMessage.Notification notification = remoteMessage.getNotification();

                    NotificationService notificationService = new NotificationService((this));
                    // Takes title and body from the notification part of the push and passes the
                    // whole data map along.
                    notificationService.showLoginDetailsNotification(notification.getTitle(), notification.getBody(), params);

                }

            } catch (Exception e){

                Log.e(TAG, "erro inesperado", e);
            }
        }
    }

    /**
     * The whole gzip stream is read as one token because the \A delimiter matches only at the
     * start of input; an empty stream yields null. Any failure is logged, reported through
     * acraHandleException and turned into null, so the caller gets null rather than an exception.
     */
    private String decodeMessage(final String message) throws Exception {

        try {

            byte[] decoded = Base64.decode(message, Base64.DEFAULT);

            GZIPInputStream gzipInput = new GZIPInputStream(new ByteArrayInputStream(decoded));

            Scanner scanner = new Scanner(gzipInput, "UTF-8").useDelimiter("\\A");

            String decodedMessage = scanner.hasNext() ? scanner.next() : null;

            Log.d(TAG, "mensagem decodificada: " + decodedMessage);

            return decodedMessage;

        } catch (Exception e){

            Log.e(TAG, "erro ao decodificar mensagem: " + message, e);

            TaxifoneDriverApplication.acraHandleException(new Exception("erro ao decodificar mensagem: " + message, e));
        }

        return null;
    }

    /**
     * The header object is required, and a missing header throws and yields null. The body is
     * optional and is passed on as null when absent. Both parts are re-serialised to strings for
     * MessageBuilder.
     */
    private Message parseMessage(final String message) {

        try {

            JSONObject jsonMessage = new JSONObject(message);

            String header = jsonMessage.getJSONObject("header").toString();
            String body = jsonMessage.has("body") ? jsonMessage.getJSONObject("body").toString() : null;

            return MessageBuilder.messageFromHeaderAndBody(header, body);

        } catch (Exception e) {

            Log.e(TAG, "erro ao ler mensagem", e);

            TaxifoneDriverApplication.acraHandleException(new Exception("erro ao ler mensagem: " + message,e ));
        }

        return null;
    }

    /**
     * Chamado quando um novo token é gerado.
     */
    @Override
    public void onNewToken(String token) {

        super.onNewToken(token);

        sendRegistrationToServer(token);
    }

    /**
     * Envia ao servidor a mensagem de registro do dispositivo, se houver empresa configurada.
     */
    private void sendRegistrationToServer(String token) {

        // Without a stored company, no registration is sent for this token.
        Company company = Preferences.getInstance(this).getCompany();
        if(company != null) {

            // The new registry message gets the fresh token in its body before it is handed to
            // UpstreamMessageService.
            RegistryMobileMessage message = new MessageBuilder(this).createRegistryMobileMessage(company);
            message.getBody().setMessagingServiceToken(token);

            UpstreamMessageService.send(message, this);
        }
    }

    /**
     * Reads the current instance token synchronously from FirebaseInstanceId; it may be null
     * before a token has been generated.
     */
    public static final String getFirebaseInstanceToken () {

        return FirebaseInstanceId.getInstance().getToken();
    }

}
