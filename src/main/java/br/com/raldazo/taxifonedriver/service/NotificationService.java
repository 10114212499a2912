/*
 * Creates the app's two notification channels and builds or shows its notifications. These are a
 * cached notification for a foreground service, login-error and missing-location-permission alerts
 * under fixed ids, and login-detail alerts under a fresh id each time. On Android O and later,
 * notifications are only shown on channels that exist, so createNotificationChannels has to run
 * before any of these are posted. Tapping a notification opens HomeActivity or
 * CompanyConfigurationActivity through its PendingIntent.
 */
package br.com.raldazo.taxifonedriver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.activity.CompanyConfigurationActivity;
import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.util.AppToast;

import com.google.gson.Gson;

import java.util.Map;

public class NotificationService {

    private static final String TAG = "NotificationService";

    /**
     * Posting again under one of these fixed ids replaces the notification already shown with that
     * id. hideNotification and hideLoginNotification cancel notifications by these ids.
     */
    public static final int NOTIFICATION_ID_SESSION = 1;
    public static final int NOTIFICATION_ID_LOGIN = 10;
    public static final int NOTIFICATION_ID_JOB = 11;
    public static final int NOTIFICATION_ID_NO_LOCATION_PERMISSION = 12;

    /**
     * The session channel is created with low importance; the channel for the other alerts uses
     * default importance.
     */
    public static final String CHANNEL_ID_SESSION = "br.com.raldazo.taxifonedriver.session";
    private static final String CHANNEL_ID_SEVERAL = "br.com.raldazo.taxifonedriver.several";

    /**
     * Static, so one Notification object is shared by every instance for the life of the process,
     * built from whichever context first asked for it.
     */
    private static Notification foregroundServiceNotification;

    private Context context;

    public NotificationService(Context context) {
        this.context = context;
    }

    /**
     * Creating a channel whose id already exists does not add a duplicate, so repeated calls leave
     * the existing channels in place.
     */
    public void createNotificationChannels() {
        createSessionNotificationChannel();
        createSeveralNotificationChannel();
    }

    private void createSessionNotificationChannel() {
        // Below Android O there are no channels; NotificationCompat ignores the channel id there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final CharSequence name = context.getString(R.string.app_name);
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID_SESSION, name, NotificationManager.IMPORTANCE_LOW);
            final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void createSeveralNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final CharSequence name = context.getString(R.string.app_name);
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID_SEVERAL, name, NotificationManager.IMPORTANCE_DEFAULT);
            final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Built lazily on the first call; every later call returns the cached object unchanged, even
     * with a different context. Its PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT.
     */
    public Notification createForegroundServiceNotification() {
        if (foregroundServiceNotification == null) {
            final Intent intent = HomeActivity.showIntent(context);
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            foregroundServiceNotification = new NotificationCompat.Builder(context, CHANNEL_ID_SESSION)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .build();
        }
        return foregroundServiceNotification;
    }

    public void hideNotification(int id) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * FLAG_ONE_SHOT lets the PendingIntent fire only once. FLAG_ACTIVITY_CLEAR_TOP reuses an
     * existing CompanyConfigurationActivity on the back stack instead of stacking a new copy.
     */
    public void showLoginErrorNotification(String message) {
        final Intent intent = new Intent(context, CompanyConfigurationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID_SEVERAL)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(context.getString(R.string.auth_failure))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id means a new login error replaces the previous one rather than adding
        // another. Auto-cancel removes it when tapped.
        notificationManager.notify(NOTIFICATION_ID_LOGIN, builder.build());
    }


    public void hideLoginNotification() {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID_LOGIN);
    }

    /**
     * Uses the fixed NOTIFICATION_ID_NO_LOCATION_PERMISSION, so repeated calls refresh a single
     * notification. Its title is a literal string, not a string resource.
     */
    public void showNoLocationPermissionNotification() {
        final Intent intent = HomeActivity.showIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID_SEVERAL)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle("Sem Permissão de Localização")
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_ID_NO_LOCATION_PERMISSION, builder.build());
    }

    /**
     * The details map is serialised to JSON once. That same string is shown as a toast and passed
     * in the EXTRA_LOGIN_DATA extra for CompanyConfigurationActivity to read.
     */
    public void showLoginDetailsNotification(String title, String message, Map<String, String> loginDetailsMap) {
        final Intent intent = new Intent(context, CompanyConfigurationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final String serializedData = new Gson().toJson(loginDetailsMap);
        AppToast.show(context, serializedData);
        intent.putExtra(CompanyConfigurationActivity.EXTRA_LOGIN_DATA, serializedData);
        // A fresh id for each call, also its intent's request code, so several login-detail
        // notifications stack instead of replacing one another, each with its own data.
        int notificationId = Preferences.getInstance().nextNotificationId();
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID_SEVERAL)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // These ids are not kept here, so a caller that wants to cancel one later through
        // hideNotification has no id to pass.
        notificationManager.notify(notificationId, builder.build());
    }
}
