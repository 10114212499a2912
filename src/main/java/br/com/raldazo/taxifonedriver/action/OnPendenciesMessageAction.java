/*
 * Keeps the latest list of pending jobs in a static field shared by every instance. Each
 * pendencies message replaces the list and is posted to EventBus, even when it is empty.
 * getPendencies reads the list, and clearPendencies empties it and broadcasts PENDENCIES_CLEARED
 * through ProgressReceiver.
 */
package br.com.raldazo.taxifonedriver.action;

import android.content.Context;
import android.content.Intent;

import br.com.raldazo.taxifonedriver.activity.HomeActivity;
import br.com.raldazo.taxifonedriver.activity.NewJobGoogleMapActivity;
import br.com.raldazo.taxifonedriver.androidservice.SoundService;
import br.com.raldazo.taxifonedriver.event.MessageEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage;
import br.com.raldazo.taxifonedriver.message.PendenciesMessage.Pendency;
import br.com.raldazo.taxifonedriver.receiver.ProgressReceiver;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OnPendenciesMessageAction implements MessageAction {

    public static final String PENDENCIES_CLEARED = "PENDENCIES_CLEARED";

    private static List<Pendency> pendencies = new ArrayList<>();

    @Override
    public void execute(Message message, Context context) {
        PendenciesMessage pendenciesMessage = (PendenciesMessage) message;

        List<Pendency> newPendencies = pendenciesMessage.getBody().getJobList();

        if(newPendencies.size() != 0) {
            // Only the counts are compared: going from 2 to 3 pendencies plays the sound, but
            // replacing two jobs with two other jobs stays silent. No sound plays while a new-job
            // offer is on screen.
            if (pendencies.size() != newPendencies.size()) {
                boolean flgOffering = HomeActivity.isOfferingNewJob()
                        || NewJobGoogleMapActivity.isOfferingNewJob();
                if (!flgOffering) {
                    SoundService.playPendencies(context);
                }
            }
        }

        // The list is replaced even when the new one is empty, so an empty message clears the
        // pendencies without any sound.
        pendencies = newPendencies;
        EventBus.getDefault().post(new MessageEvent(pendenciesMessage));
    }

    public static List<Pendency> getPendencies(){
        // The shared list itself is returned, not a copy, so callers see the same instance that
        // the next message replaces.
        return pendencies != null ? pendencies : new ArrayList<>();
    }

    public static void clearPendencies(Context context){
        pendencies = new ArrayList<>();
        Intent intent = ProgressReceiver.intent(PENDENCIES_CLEARED, "", null);
        context.sendBroadcast(intent);
    }

}
