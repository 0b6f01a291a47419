/*
 * Wires events by reflection. Registering an observer adds it to one static list and attaches
 * dispatch to every Event-typed field the observer declares. Firing any such Event then calls, on
 * every observer registered so far, each public method with exactly one parameter of the event's
 * runtime class. No method removes an observer. Because the list is copy-on-write, registering
 * during a dispatch does not disturb the loop in progress.
 */
package it.smi.palmax.event;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.event.Event;

/**
 * Keeps the observers and wires their events: an event fired on an Event field of a registered
 * observer reaches every registered observer's public method taking that event's class.
 */
public final class EventManager {

    private static final List<Object> observers = new CopyOnWriteArrayList<Object>();

    private EventManager() {
    }

    @SuppressWarnings("unchecked")
    public static void registerObserver(Object observer) {
        observers.add(observer);
        try {
            for (Field field : observer.getClass().getDeclaredFields()) {
                // isAssignableFrom also matches subclasses of Event; a field that holds null makes
                // attach throw NullPointerException.
                if (Event.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((Event<Object>) field.get(observer)).attach(EventManager::dispatch);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void dispatch(Object event) {
        for (Object observer : observers) {
            for (Method method : observer.getClass().getMethods()) {
                // The parameter type must equal the event's class exactly, so a method taking a
                // supertype is skipped. An observer's exception is wrapped in
                // IllegalStateException and stops delivery to the observers after it.
                if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == event.getClass()) {
                    try {
                        method.invoke(observer, event);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
