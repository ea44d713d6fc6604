/**
 * Stand-in for the RxBus library (com.wzgiceman, not served by any registry): an event bus delivering
 * post(code, event) to the registered @Subscribe methods (superclasses included) whose code matches and
 * whose parameter type accepts the event. Nothing posts sticky events, so none are kept.
 */
package com.wzgiceman.rxbuslibrary.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class RxBus {
    private static RxBus defaultInstance;

    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized RxBus getDefault() {
        if (defaultInstance == null) defaultInstance = new RxBus();
        return defaultInstance;
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        synchronized (subscribers) {
            subscribers.put(subscriber, methods);
        }
    }

    public void unRegister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public void post(int code, final Object event) {
        List<Object[]> hits = new ArrayList<>();
        synchronized (subscribers) {
            for (Map.Entry<Object, List<Method>> e : subscribers.entrySet()) {
                for (Method m : e.getValue()) {
                    if (m.getAnnotation(Subscribe.class).code() == code && m.getParameterTypes()[0].isInstance(event)) {
                        hits.add(new Object[]{e.getKey(), m});
                    }
                }
            }
        }
        for (Object[] hit : hits) {
            final Object subscriber = hit[0];
            final Method m = (Method) hit[1];
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    synchronized (subscribers) {
                        if (!subscribers.containsKey(subscriber)) return; // unregistered meanwhile
                    }
                    try {
                        m.invoke(subscriber, event);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            if (m.getAnnotation(Subscribe.class).threadMode() == ThreadMode.MAIN) main.post(delivery);
            else delivery.run();
        }
    }

    /** Sticky events are never stored (nothing posts one), so there is nothing to clear. */
    public void removeAllStickyEvents() {
    }
}
