/*
 * Posting goes by getType, reaching subscribers registered through EventBus for that exact class.
 */
package events;

/**
 * Hands an event to the subscribers of its type.
 */
public interface EventPoster {
    void post(Event<?> event);
}
