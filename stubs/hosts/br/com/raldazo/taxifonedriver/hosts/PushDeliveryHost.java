package br.com.raldazo.taxifonedriver.hosts;

import android.content.Context;
import android.provider.Settings;

import br.com.raldazo.taxifonedriver.androidservice.MyFirebaseMessagingService;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Stand-in for the push delivery that Google Play services does on a phone: takes each downstream
 * message the CompanyServerHost queued for this device and hands it, as the FCM data map ("message",
 * "gzip"), to MyFirebaseMessagingService.onMessageReceived, on the caller's thread. Firebase is
 * initialised with local options, as a google-services config would do on a phone; without Play
 * services the messaging token stays null.
 */
public class PushDeliveryHost {

    private final CompanyServerHost server;
    private final Receiver receiver;
    private final String mobileId;

    /** The app's messaging service, attached to the app's context as the system would. */
    private static class Receiver extends MyFirebaseMessagingService {
        Receiver(Context context) {
            attachBaseContext(context);
        }
    }

    public PushDeliveryHost(CompanyServerHost server, Context context) {
        initialiseFirebase(context);
        this.server = server;
        this.receiver = new Receiver(context.getApplicationContext());
        this.mobileId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void initialiseFirebase(Context context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId("1:0:android:0")
                    .setProjectId("local")
                    .setApiKey("local")
                    .setGcmSenderId("0")
                    .build());
        }
    }

    /** This device's id, as the app writes it in each message header. */
    public String mobileId() {
        return mobileId;
    }

    /** Hands over everything queued for this device and returns how many messages. */
    public int deliver() {
        int count = 0;
        for (Map<String, String> data : server.takeDownstream(mobileId)) {
            receiver.onMessageReceived(new RemoteMessage.Builder("local@stand-in").setData(data).build());
            count++;
        }
        return count;
    }

    /** Waits up to timeoutMillis for something queued for this device, then delivers it all. */
    public int awaitAndDeliver(long timeoutMillis) throws InterruptedException {
        server.awaitDownstream(mobileId, timeoutMillis);
        return deliver();
    }
}
