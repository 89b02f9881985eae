/*
 * Lets a bus route an event by the class getType returns rather than by the event object's own
 * class.
 */
package events;

/**
 * An event posted on an EventBus; getType is the class its subscribers are registered for.
 */
public interface Event<T> {
    Class<T> getType();
}
