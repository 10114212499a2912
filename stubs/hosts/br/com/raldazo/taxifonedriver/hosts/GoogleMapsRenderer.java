package br.com.raldazo.taxifonedriver.hosts;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzw;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzaj;
import com.google.android.gms.maps.internal.zzal;
import com.google.android.gms.maps.internal.zzap;
import com.google.android.gms.maps.internal.zzbd;
import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zzc;
import com.google.android.gms.maps.internal.zze;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.PolyUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

/**
 * Stand-in for the Google Maps renderer that Google Play services loads into the app on a phone
 * (play-services-maps asks it for every SupportMapFragment's map, camera update and bitmap
 * descriptor). Installed, each SupportMapFragment gets a map that draws nothing on screen but
 * keeps what the app draws: markers, polygons and circles with their options, tags and removal;
 * moves its camera as the app's updates say; builds a marker's info window with the app's adapter;
 * and calls the app back as a loaded map does, on the main looper: the map ready, then loaded, the
 * camera idle after each move, the end of an animation, and a tap (on a clickable polygon there,
 * or else on the map). The app gets a real GoogleMap over this renderer's delegates.
 */
public final class GoogleMapsRenderer {

    private final List<RenderedMap> maps = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Serves the maps of the SupportMapFragments created from now on. */
    public static GoogleMapsRenderer install() {
        GoogleMapsRenderer renderer = new GoogleMapsRenderer();
        setCreator(proxy(zze.class, renderer::create));
        return renderer;
    }

    /** As on a phone without Play services: the fragments get no map again. */
    public void uninstall() {
        setCreator(null);
    }

    /** The creator play-services-maps otherwise loads from Play services, once per process. */
    private static void setCreator(Object creator) {
        try {
            Field field = zzbz.class.getDeclaredField("zzcl");
            field.setAccessible(true);
            field.set(null, creator);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map of the newest SupportMapFragment. */
    public RenderedMap map() {
        return maps.get(maps.size() - 1);
    }

    private Object create(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "zzc": // a SupportMapFragment's delegate
                RenderedMap map = new RenderedMap();
                maps.add(map);
                return proxy(IMapFragmentDelegate.class, map::fragment);
            case "zze":
                return proxy(ICameraUpdateFactoryDelegate.class, GoogleMapsRenderer::cameraUpdate);
            case "zzf": // BitmapDescriptorFactory's delegate: a descriptor holds its image (bitmap, asset, resource, hue)
                return proxy(com.google.android.gms.internal.maps.zze.class, (p, m, a) -> ObjectWrapper.wrap(a.length == 0 ? null : a[0]));
            default: // init with the renderer's resources
                return null;
        }
    }

    /** A camera update is the change it makes to the camera. */
    private static Object cameraUpdate(Object proxy, Method method, Object[] a) {
        UnaryOperator<CameraPosition> update;
        switch (method.getName()) {
            case "newLatLngZoom":
                update = camera -> new CameraPosition((LatLng) a[0], (Float) a[1], camera.tilt, camera.bearing);
                break;
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                update = camera -> new CameraPosition(((LatLngBounds) a[0]).getCenter(), camera.zoom, camera.tilt, camera.bearing);
                break;
            default:
                throw new UnsupportedOperationException(method.getName());
        }
        return ObjectWrapper.wrap(update);
    }

    /** One map: what is drawn on it, its camera and the app's listeners. */
    public final class RenderedMap {

        final IGoogleMapDelegate delegate = proxy(IGoogleMapDelegate.class, this::call);
        private final IUiSettingsDelegate uiSettings = proxy(IUiSettingsDelegate.class, properties(new HashMap<>()));
        /** Listeners and settings the app set, by name (OnMapClickListener, MapStyle…). */
        private final Map<String, Object> values = new HashMap<>();
        private final List<Shape> shapes = new ArrayList<>();
        /** Where the camera went, in order. */
        public final List<CameraPosition> cameraMoves = new ArrayList<>();
        private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

        public List<Shape> markers() {
            return drawn("marker");
        }

        public List<Shape> polygons() {
            return drawn("polygon");
        }

        public List<Shape> circles() {
            return drawn("circle");
        }

        private List<Shape> drawn(String kind) {
            return shapes.stream().filter(shape -> shape.kind.equals(kind)).collect(Collectors.toList());
        }

        /** A tap on the map at latLng. */
        public void tap(LatLng latLng) throws Exception {
            zzbd polygonClick = (zzbd) values.get("OnPolygonClickListener");
            for (Shape polygon : polygons()) {
                if (polygonClick != null && Boolean.TRUE.equals(polygon.get("Clickable"))
                        && PolyUtil.containsLocation(latLng, polygon.get("Points"), polygon.get("Geodesic"))) {
                    polygonClick.zza((zzw) polygon.delegate);
                    return;
                }
            }
            zzaj mapClick = (zzaj) values.get("OnMapClickListener");
            if (mapClick != null) {
                mapClick.onMapClick(latLng);
            }
        }

        private Object fragment(Object proxy, Method method, Object[] a) {
            switch (method.getName()) {
                case "onCreateView":
                    return ObjectWrapper.wrap(new FrameLayout(((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0])).getContext()));
                case "getMapAsync":
                    post(() -> ((zzap) a[0]).zza(delegate));
                    return null;
                case "getMap":
                    return delegate;
                case "isReady":
                    return true;
                default: // the fragment's lifecycle
                    return null;
            }
        }

        @SuppressWarnings("unchecked")
        private Object call(Object proxy, Method method, Object[] a) throws Throwable {
            String name = method.getName();
            switch (name) {
                case "addMarker":
                    return new Shape("marker", zzt.class, a[0]).delegate;
                case "addPolygon":
                    return new Shape("polygon", zzw.class, a[0]).delegate;
                case "addCircle":
                    return new Shape("circle", com.google.android.gms.internal.maps.zzh.class, a[0]).delegate;
                case "clear":
                    shapes.clear();
                    return null;
                case "getUiSettings":
                    return uiSettings;
                case "getCameraPosition":
                    return camera;
                case "moveCamera":
                case "animateCamera":
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    camera = ((UnaryOperator<CameraPosition>) ObjectWrapper.unwrap((IObjectWrapper) a[0])).apply(camera);
                    cameraMoves.add(camera);
                    zzc callback = a[a.length - 1] instanceof zzc ? (zzc) a[a.length - 1] : null;
                    post(() -> {
                        if (callback != null) {
                            callback.onFinish();
                        }
                        cameraIdle();
                    });
                    return null;
                case "setMapStyle":
                    values.put("MapStyle", a[0]);
                    return true;
                case "setOnMapLoadedCallback":
                    values.put("OnMapLoadedCallback", a[0]);
                    // this map has nothing to load: it is loaded as soon as it is shown
                    post(() -> {
                        if (a[0] != null && values.get("OnMapLoadedCallback") == a[0]) {
                            ((zzal) a[0]).onMapLoaded();
                        }
                    });
                    return null;
                case "setOnCameraIdleListener":
                    values.put("OnCameraIdleListener", a[0]);
                    post(this::cameraIdle);
                    return null;
                default:
                    return properties(values).invoke(proxy, method, a);
            }
        }

        private void cameraIdle() throws Exception {
            zzn listener = (zzn) values.get("OnCameraIdleListener");
            if (listener != null) {
                listener.onCameraIdle();
            }
        }

        /**
         * A marker, polygon or circle on the map: its options' values by name (Position, Title,
         * Snippet, Icon, Points, Center, Radius, StrokeColor, FillColor…), its Tag, InfoWindowShown
         * and the InfoWindow view, as the app set them.
         */
        public final class Shape {

            public final String kind;
            private final Map<String, Object> values = new HashMap<>();
            final Object delegate;

            Shape(String kind, Class<?> delegateType, Object options) {
                this.kind = kind;
                for (Method getter : options.getClass().getMethods()) {
                    String name = getter.getName();
                    if (getter.getParameterCount() == 0 && getter.getDeclaringClass() != Object.class
                            && (name.startsWith("get") || name.startsWith("is"))) {
                        try {
                            values.put(name.substring(name.startsWith("is") ? 2 : 3), image(getter.invoke(options)));
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                delegate = proxy(delegateType, this::call);
                shapes.add(this);
            }

            @SuppressWarnings("unchecked")
            public <T> T get(String name) {
                return (T) values.get(name);
            }

            private Object image(Object value) {
                return value instanceof BitmapDescriptor ? ObjectWrapper.unwrap(((BitmapDescriptor) value).zzb()) : value;
            }

            private Object call(Object proxy, Method method, Object[] a) throws Throwable {
                switch (method.getName()) {
                    case "remove":
                        shapes.remove(this);
                        return null;
                    case "getId":
                        return kind + System.identityHashCode(this);
                    case "showInfoWindow":
                        values.put("InfoWindowShown", true);
                        com.google.android.gms.maps.internal.zzh adapter = (com.google.android.gms.maps.internal.zzh) RenderedMap.this.values.get("InfoWindowAdapter");
                        if (adapter != null) {
                            View window = (View) ObjectWrapper.unwrap(adapter.zzh((zzt) proxy));
                            values.put("InfoWindow", window != null ? window : ObjectWrapper.unwrap(adapter.zzi((zzt) proxy)));
                        }
                        return null;
                    case "hideInfoWindow":
                        values.put("InfoWindowShown", false);
                        return null;
                    case "zze": // setTag
                        values.put("Tag", ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                        return null;
                    case "zzk": // getTag
                        return ObjectWrapper.wrap(values.get("Tag"));
                    case "zzg": // setIcon
                        values.put("Icon", ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                        return null;
                    case "zzj": // hashCode, or equals for a marker
                    case "zzb": // equals
                        return a.length == 0 ? (Object) System.identityHashCode(proxy) : (Object) (proxy == a[0]);
                    default:
                        return properties(values).invoke(proxy, method, a);
                }
            }
        }
    }

    /** setX(value) keeps X; getX() and isX() give it back. */
    private static InvocationHandler properties(Map<String, Object> values) {
        return (proxy, method, a) -> {
            String name = method.getName();
            if (name.startsWith("set")) {
                values.put(name.substring(3), a.length == 1 ? a[0] : Arrays.asList(a));
            } else if (name.startsWith("get") || name.startsWith("is")) {
                return values.get(name.substring(name.startsWith("is") ? 2 : 3));
            }
            return null;
        };
    }

    private interface Callback {
        void run() throws Exception;
    }

    private void post(Callback callback) {
        main.post(() -> {
            try {
                callback.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            Object[] args = a == null ? new Object[0] : a;
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            Object result = method.getName().equals("asBinder") ? null : handler.invoke(proxy, method, args);
            Class<?> returned = method.getReturnType();
            return result == null && returned.isPrimitive() && returned != void.class ? Array.get(Array.newInstance(returned, 1), 0) : result;
        });
    }
}
