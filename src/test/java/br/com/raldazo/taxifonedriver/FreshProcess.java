package br.com.raldazo.taxifonedriver;

import androidx.core.content.FileProvider;

import br.com.raldazo.taxifonedriver.service.Preferences;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric gives each test a new application but keeps the app's static singletons from the
 * tests before; a phone starts each process without them. Tests call start() first.
 */
public class FreshProcess {

    public static void start() throws Exception {
        clear(Preferences.class, "instance");
        clear(EventBus.class, "defaultInstance");
        // FileProvider keeps each authority's roots as the first app's files dir resolved them.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
