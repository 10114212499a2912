package br.com.raldazo.taxifonedriver.androidservice;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the tests what the system does for the app: each service the app starts is created once
 * and handed every start intent, a bind gets the binder of the one instance, a stopped service is
 * destroyed.
 */
public class ServiceRunner {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<String> created = new HashSet<>();
    private int startId;

    /**
     * Robolectric hands a bind the binder known when bindService is called, so a service that is
     * bound as it starts is made ready first.
     */
    public void prepare(Class<? extends Service> serviceClass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), serviceClass);
        ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, intent);
        app.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), controller.get().onBind(intent));
        services.put(serviceClass.getName(), controller);
    }

    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (created.remove(name)) {
                services.remove(name).destroy();
            }
        }
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                prepare((Class<? extends Service>) Class.forName(name));
            }
            if (created.add(name)) {
                services.get(name).create();
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }
    }

    public <T extends Service> T get(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass.getName()).get());
    }
}
