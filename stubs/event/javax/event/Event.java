/*
 * Stand-in for javax.event.Event, which no registry serves: a small working replacement that
 * hands each fired event to the observers attached to it.
 */
package javax.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Event<T> {

    private final List<Consumer<? super T>> observers = new CopyOnWriteArrayList<Consumer<? super T>>();

    public void attach(Consumer<? super T> observer) {
        observers.add(observer);
    }

    public void fire(T event) {
        for (Consumer<? super T> observer : observers) {
            observer.accept(event);
        }
    }
}
