package it.zalvanex.bitride.fragments;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Test double for what Google's map renderer does with a GoogleMap (it can't run here): a real
 * GoogleMap over a delegate that records the markers, the info-window adapter and the info-window
 * tap listener that the app hands it, and a bitmap-descriptor factory that keeps the bitmaps.
 * The renderer's internal interfaces are reached through the public methods' types.
 */
final class RecordingMap {

    private static final Class<?> MARKER = method(IGoogleMapDelegate.class, "addMarker").getReturnType();

    final List<MarkerOptions> markerOptions = new ArrayList<>();
    /** The renderer's side of each marker the app added, in order. */
    final List<Object> markers = new ArrayList<>();
    private Object infoWindowAdapter;
    private Object infoWindowClickListener;
    final GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, (name, args) -> {
        if (name.equals("addMarker")) {
            markerOptions.add((MarkerOptions) args[0]);
            markers.add(newMarker());
            return markers.get(markers.size() - 1);
        }
        if (name.equals("setInfoWindowAdapter")) infoWindowAdapter = args[0];
        if (name.equals("setOnInfoWindowClickListener")) infoWindowClickListener = args[0];
        return null;
    }));

    RecordingMap() {
        for (Method install : BitmapDescriptorFactory.class.getMethods()) {
            if (Modifier.isStatic(install.getModifiers()) && install.getParameterCount() == 1 && install.getParameterTypes()[0].isInterface()) {
                invoke(install, null, proxy(install.getParameterTypes()[0], (name, args) ->
                        args.length == 1 && args[0] instanceof Bitmap ? ObjectWrapper.wrap(args[0]) : null));
            }
        }
    }

    static Bitmap bitmapOf(BitmapDescriptor icon) {
        return icon == null ? null : (Bitmap) ObjectWrapper.unwrap(icon.zzb());
    }

    /** The view the app's info-window adapter gives for the marker, as the renderer would ask. */
    View infoWindowFor(Object marker) {
        View view = null;
        for (Method m : method(IGoogleMapDelegate.class, "setInfoWindowAdapter").getParameterTypes()[0].getMethods()) {
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == MARKER && view == null) {
                view = (View) ObjectWrapper.unwrap((IObjectWrapper) invoke(m, infoWindowAdapter, marker));
            }
        }
        return view;
    }

    /** The user taps the info window of the marker. */
    void tapInfoWindow(Object marker) {
        for (Method m : method(IGoogleMapDelegate.class, "setOnInfoWindowClickListener").getParameterTypes()[0].getMethods()) {
            if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == MARKER) invoke(m, infoWindowClickListener, marker);
        }
    }

    /** A marker that keeps the tag the app gives it. */
    private static Object newMarker() {
        Object[] tag = new Object[1];
        return proxy(MARKER, (name, args) -> {
            if (args.length == 1 && args[0] instanceof IObjectWrapper) tag[0] = args[0];
            return args.length == 0 && name.equals(tagGetter().getName()) ? tag[0] : null;
        });
    }

    private static Method tagGetter() {
        for (Method m : MARKER.getMethods()) {
            if (m.getParameterCount() == 0 && m.getReturnType() == IObjectWrapper.class) return m;
        }
        throw new IllegalStateException();
    }

    private interface Call {
        Object answer(String name, Object[] args);
    }

    private static <T> T proxy(Class<T> type, Call call) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            Object[] a = args == null ? new Object[0] : args;
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : "proxy";
            Object answer = call.answer(m.getName(), a);
            Class<?> r = m.getReturnType();
            return answer != null || !r.isPrimitive() ? answer : r == boolean.class ? false : r == void.class ? null : r == float.class ? 0f : r == int.class ? 0 : r == long.class ? 0L : 0d;
        }));
    }

    private static Method method(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name)) return m;
        }
        throw new IllegalStateException(name);
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
