package events;

import java.util.concurrent.Executor;

/**
 * Registers a subscriber for the events whose getType is exactly the given class.
 */
public interface EventBus {
    <T> void register(Class<T> type, Executor executor, Subscriber<? super T> subscriber);
}
