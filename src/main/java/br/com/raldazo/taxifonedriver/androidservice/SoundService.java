/*
 * Plays raw sound resources through one reusable MediaPlayer on the notification stream, driven by
 * intents that the static helpers send. The helpers request a one-shot sound, a pendency beep at a
 * preferred volume, a looping sound with optional vibration, a looping sound with a timeout, or a
 * stop. onStartCommand decodes the extras and calls play or stop, and the handler holds a delayed
 * stop for timeouts. One-shot sounds with a volume extra raise or lower the stream volume and put
 * the original level back when playback completes.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.service.Preferences;

public class SoundService extends Service implements MediaPlayer.OnPreparedListener {

    /**
     * Keys are prefixed with the class name so they cannot clash with other extras on the same
     * intent.
     */
    private static final String EXTRA_SOUND_RES_ID = SoundService.class.getName() + ".EXTRA_SOUND_RES_ID";
    private static final String EXTRA_IS_LOOPING = SoundService.class.getName() + ".EXTRA_IS_LOOPING";
    private static final String EXTRA_VIBRATE = SoundService.class.getName() + ".EXTRA_VIBRATE";
    private static final String EXTRA_TIMEOUT_MILLIS = SoundService.class.getName() + ".EXTRA_TIMEOUT_MILIS";
    private static final String EXTRA_STOP_PLAYING = SoundService.class.getName() + ".EXTRA_STOP_PLAYING";
    private static final String EXTRA_VOLUME = SoundService.class.getName() + ".EXTRA_VOLUME";
    /**
     * VOLUME_NONE suppresses playback twice: playPendencies sends no intent for it, and
     * onStartCommand ignores an intent that carries it.
     */
    public static final int VOLUME_HIGH = 1;
    public static final int VOLUME_LOW = 2;
    public static final int VOLUME_NONE = 3;
    public static final int STREAM_TYPE_DEFAULT = AudioManager.STREAM_NOTIFICATION;

    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private Handler handler;
    /**
     * A single shared instance, so removeCallbacks can cancel a timeout posted by an earlier
     * request.
     */
    private Runnable stopRunnable = () -> SoundService.this.stop();

    public static void play(int soundRawResId, Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.putExtra(EXTRA_SOUND_RES_ID, soundRawResId);
        intent.putExtra(EXTRA_IS_LOOPING, false);
        context.startService(intent);
    }

    public static void playPendencies(Context context) {
        int volume = Preferences.getInstance(context).getPendencyBeepVolume();
        if (volume != VOLUME_NONE) {
            Intent intent = new Intent(context, SoundService.class);
            intent.putExtra(EXTRA_SOUND_RES_ID, R.raw.beep3);
            intent.putExtra(EXTRA_VOLUME, volume);
            intent.putExtra(EXTRA_IS_LOOPING, false);
            context.startService(intent);
        }
    }

    public static void playLooping(int soundRawResId, boolean vibrate, Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.putExtra(EXTRA_SOUND_RES_ID, soundRawResId);
        intent.putExtra(EXTRA_IS_LOOPING, true);
        intent.putExtra(EXTRA_VIBRATE, vibrate);
        context.startService(intent);
    }

    /**
     * Loops without vibration until the handler runs stopRunnable after timeoutMillis.
     */
    public static void playLooping(int soundRawResId, long timeoutMillis, Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.putExtra(EXTRA_SOUND_RES_ID, soundRawResId);
        intent.putExtra(EXTRA_IS_LOOPING, true);
        intent.putExtra(EXTRA_TIMEOUT_MILLIS, timeoutMillis);
        context.startService(intent);
    }

    public static void stopPlaying(Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.putExtra(EXTRA_STOP_PLAYING, true);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null volume means the stream volume is left untouched; only playPendencies sets this
        // extra.
        Integer volume = intent.hasExtra(EXTRA_VOLUME) ? intent.getIntExtra(EXTRA_VOLUME, VOLUME_LOW) : null;
        if (volume == null || volume != VOLUME_NONE) {
            if (handler == null) {
                handler = new Handler();
            }
            if (intent.hasExtra(EXTRA_SOUND_RES_ID)) {
                int soundRawResId = intent.getIntExtra(EXTRA_SOUND_RES_ID, -1);
                if (soundRawResId != -1) {
                    // Cancels an earlier timeout so it cannot cut the new sound short.
                    handler.removeCallbacks(stopRunnable);
                    play(soundRawResId, volume, intent.getBooleanExtra(EXTRA_IS_LOOPING, false),
                            intent.getBooleanExtra(EXTRA_VIBRATE, false));
                    if (intent.hasExtra(EXTRA_TIMEOUT_MILLIS)) {
                        long timeoutMillis = intent.getLongExtra(EXTRA_TIMEOUT_MILLIS, 0L);
                        // The timeout is measured from this request; a later play request cancels
                        // it at the removeCallbacks step.
                        handler.postDelayed(stopRunnable, timeoutMillis);
                    }
                }
            } else if (intent.hasExtra(EXTRA_STOP_PLAYING)) {
                stop();
            }
        }
        return START_NOT_STICKY;
    }

    private void play(int soundResId, Integer volume, boolean loop, boolean vibrate) {
        try {
            // A reused player is stopped and reset back to idle, because MediaPlayer accepts a new
            // data source only in that state.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(STREAM_TYPE_DEFAULT);
            } else {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            }
            // Cancels vibration left from an earlier looping request so it does not continue under
            // the new sound.
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
            AssetFileDescriptor assetFileDescriptor = getResources().openRawResourceFd(soundResId);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.setLooping(loop);
            if (loop && vibrate) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Waits 200 ms, vibrates 600 ms, pauses 200 ms; repeat index 0 replays the whole
                // pattern until cancel is called.
                long[] pattern = {200, 600, 200};
                vibrator.vibrate(pattern, 0);
            }
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Captured before any change so the completion listener can restore this level.
            int originalVolume = audioManager.getStreamVolume(STREAM_TYPE_DEFAULT);
            // Volume applies only to one-shots. Example: max 7 gives HIGH 7 and LOW 7/2+1 = 4; any
            // other value keeps the original level.
            if (!loop && volume != null) {
                int maxVolume = audioManager.getStreamMaxVolume(STREAM_TYPE_DEFAULT);
                int newVolume = originalVolume;
                if (volume == VOLUME_HIGH) {
                    newVolume = maxVolume;
                } else if (volume == VOLUME_LOW) {
                    newVolume = maxVolume / 2 + 1;
                }
                audioManager.setStreamVolume(STREAM_TYPE_DEFAULT, newVolume, 0);
            }
            // Playback starts once asynchronous preparation completes; the listener is set before
            // prepareAsync so the event is not missed.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnCompletionListener(mp -> {
                // Looping players never reach completion, so only one-shots reset the player here
                // and restore the original volume.
                if (!mp.isLooping()) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    if (audioManager.getStreamVolume(STREAM_TYPE_DEFAULT) != originalVolume) {
                        audioManager.setStreamVolume(STREAM_TYPE_DEFAULT, originalVolume, 0);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, such as a bad resource id or an illegal player state, is logged and
            // swallowed so onStartCommand still returns normally.
            Log.e("app", "erro inesperado", e);
        }
    }

    /**
     * Reset rather than release keeps the player object for reuse by the next play call.
     */
    private void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        mediaPlayer.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Release frees the native player; nulling the field makes a later play create a new one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
