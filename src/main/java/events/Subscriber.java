/*
 * handle is given an Event<T>, that is, one whose getType is the class it was registered for.
 */
package events;

/**
 * Receives the events of the type it was registered for, on the executor it was registered with.
 */
public interface Subscriber<T> {
    void handle(Event<T> event);
}
