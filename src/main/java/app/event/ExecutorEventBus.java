/*
 * Delivers posted events to the subscribers registered under the class that event.getType()
 * returns, running each handler on the executor given at registration. Until drainPending runs,
 * post only queues events. drainPending then switches the bus to direct delivery and replays the
 * queued events in arrival order. The object's lock guards the outer subscriber map for
 * registration and lookup, and each type's inner ConcurrentHashMap lets dispatch iterate while
 * registrations continue.
 */
package app.event;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import events.Event;
import events.Subscriber;

class ExecutorEventBus implements events.EventBus, events.EventPoster {
    private final Executor executor;
    private final Map<Class<?>, ConcurrentHashMap<Subscriber<Object>, Executor>> subscribers;
    /**
     * Non-null means delivery has not started yet. drainPending sets it to null once, and it stays
     * null after that.
     */
    private Queue<Event<?>> pendingEvents;

    ExecutorEventBus(Executor executor) {
        this.subscribers = new HashMap();
        this.pendingEvents = new ArrayDeque();
        this.executor = executor;
    }

    /**
     * Returns a live view of the inner map's entries. Iterating a ConcurrentHashMap tolerates
     * concurrent changes, so post can loop over this view outside the lock.
     */
    private synchronized Set<Map.Entry<Subscriber<Object>, Executor>> subscribersOf(Event<?> event) {
        Map map = this.subscribers.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    private static void notifySubscriber(Map.Entry entry, Event event) {
        ((Subscriber) entry.getKey()).handle(event);
    }

    @Override
    public synchronized <T> void register(Class<T> cls, Executor executor, Subscriber<? super T> subscriber) {
        Checks.checkNotNull(cls);
        Checks.checkNotNull(subscriber);
        Checks.checkNotNull(executor);
        if (!this.subscribers.containsKey(cls)) {
            this.subscribers.put(cls, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.subscribers.get(cls)).put(subscriber, executor);
    }

    // Dispatches the events that were queued before delivery started.
    void drainPending() {
        Collection collection;
        // The queue is swapped out under the lock, so only the first call replays it. Later calls
        // find null and do nothing.
        synchronized (this) {
            collection = this.pendingEvents;
            if (collection != null) {
                this.pendingEvents = null;
            } else {
                collection = null;
            }
        }
        if (collection != null) {
            for (Event<?> event : (Collection<Event<?>>) collection) {
                // pendingEvents is already null at this point, so each replayed event goes
                // straight to delivery and is not queued again.
                post(event);
            }
        }
    }

    /**
     * Each subscriber gets its own task, so handlers for one event may run concurrently or in any
     * order, depending on their executors. An event with no subscribers is dropped.
     */
    public void post(final Event<?> event) {
        Checks.checkNotNull(event);
        synchronized (this) {
            // Checking and queuing under the lock, then returning, keeps any event from being
            // delivered before drainPending runs.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (final Map.Entry entry : subscribersOf(event)) {
            ((Executor) entry.getValue()).execute(new Runnable() {
                @Override
                public void run() {
                    ExecutorEventBus.notifySubscriber(entry, event);
                }
            });
        }
    }
}
