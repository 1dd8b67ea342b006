/*
 * Subscribers are scanned by reflection on each post, so no per-type registration is needed.
 */
package com.fenmetix.libsupersdk.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Synchronous event bus: post hands the event, on the caller's thread, to every registered
 * method marked @Subscribe whose single parameter type accepts it.
 */
public class Bus {

    /**
     * Copy-on-write list: a post iterates a snapshot, so registering from inside a handler can't
     * break the loop.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void post(Object event) {
        for (Object subscriber : subscribers) {
            // getMethods lists only public methods, inherited ones included, so a non-public
            // @Subscribe method is never called.
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && types.length == 1 && types[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (InvocationTargetException e) {
                        // A handler's exception is rethrown unchecked and stops delivery to the
                        // remaining subscribers.
                        throw new RuntimeException(method + " failed on " + event, e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
