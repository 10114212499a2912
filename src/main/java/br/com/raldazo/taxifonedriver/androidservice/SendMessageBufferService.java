/*
 * Uploads buffered location messages from the message repository to the server in batches, on the
 * IntentService worker thread. Each stored item's JSON body becomes one BufferLocation inside a
 * single LocationBufferMessage per batch. The static running flag tells callers whether a drain is
 * in progress, and start queues another drain.
 */
package br.com.raldazo.taxifonedriver.androidservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.raldazo.taxifonedriver.entity.MessageBuffer;
import br.com.raldazo.taxifonedriver.message.LocationBufferMessage;
import br.com.raldazo.taxifonedriver.repository.MessageBufferRepository;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.RemoteService;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

public class SendMessageBufferService extends IntentService {

    private static final String TAG = SendMessageBufferService.class.getSimpleName();
    /**
     * True only while onHandleIntent is executing; the finally block resets it even when the
     * upload throws.
     */
    private static boolean running;

    public SendMessageBufferService() {
        super(SendMessageBufferService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        running = true;
        try {
            MessageBufferRepository repository = new MessageBufferRepository();
            List<MessageBuffer> newBufferItems = getNewBufferItems(repository);
            // Drains in batches of up to 100 items with status "N", ordered by id, until a query
            // comes back empty. Items are deleted only after the server took them, so a failed
            // post or an exception leaves the batch for the next run.
            while (!newBufferItems.isEmpty()) {
                // A fresh message for each batch keeps every post at no more than 100 locations.
                LocationBufferMessage locationBufferMessage =
                        new MessageBuilder(this).createLocationBufferMessage();
                for (MessageBuffer bufferItem : newBufferItems) {
                    // Each stored body is JSON of a single BufferLocation, parsed with Gson and
                    // appended in id order.
                    locationBufferMessage.addLocation(new Gson().fromJson(bufferItem.getMessageBody(), LocationBufferMessage.BufferLocation.class));
                }
                if (!RemoteService.postMessage(locationBufferMessage, this).isStatusCodeOK()) {
                    break;
                }
                repository.deleteAll(newBufferItems);

                // Ler mais mensagens do buffer caso existam
                newBufferItems = getNewBufferItems(repository);
            }
        } finally {
            running = false;
        }
    }

    private List<MessageBuffer> getNewBufferItems(MessageBufferRepository repository) {
        // Selects up to 100 items of type "LocationBufferMessage" whose status is "N", ordered by
        // id.
        return repository.findByMessageTypeAndStatusOrderById(
                "LocationBufferMessage", "N", 100);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * IntentService handles queued intents one after another, so a start during a drain runs
     * another drain afterwards instead of in parallel.
     */
    public static void start(Context context) {
        Intent serviceIntent = new Intent(context, SendMessageBufferService.class);
        serviceIntent.putExtra("EXTRA_MESSAGE_RECEIVED_DATE", new Date());
        context.startService(serviceIntent);
    }
}
