package br.com.raldazo.taxifonedriver.hosts;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import br.com.raldazo.taxifonedriver.androidservice.DownstreamMessageService;
import br.com.raldazo.taxifonedriver.androidservice.UpdatePreferencesAndLoginService;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the part of the Android system that Robolectric leaves out: it runs the services
 * the app starts (an IntentService's work on the calling thread), hands over the pushes the company
 * server queued for this device and runs the main looper, as a phone does between the app's steps.
 * It runs the message services, plus the service classes it is given.
 */
public class DeviceRunner {

    private final Application app;
    private final PushDeliveryHost push;
    private final List<Class<?>> services = new ArrayList<>(Arrays.asList(
            UpstreamMessageService.class, DownstreamMessageService.class, UpdatePreferencesAndLoginService.class));

    public DeviceRunner(Application app, PushDeliveryHost push, Class<?>... moreServices) {
        this.app = app;
        this.push = push;
        services.addAll(Arrays.asList(moreServices));
    }

    /**
     * Plays the device until done says so; fails after 10 s.
     */
    public void runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("tempo esgotado");
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                start(intent);
                continue;
            }
            push.deliver();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
        if (!services.contains(serviceClass)) {
            return;
        }
        Service service = Robolectric.buildService((Class<? extends Service>) serviceClass, intent).create().get();
        if (service instanceof IntentService) {
            Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            onHandleIntent.setAccessible(true);
            onHandleIntent.invoke(service, intent);
        } else {
            service.onStartCommand(intent, 0, 1);
        }
    }
}
