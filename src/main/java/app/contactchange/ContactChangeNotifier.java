/*
 * Turns contacts provider changes into debounced reload calls for the registered callbacks. The
 * constructor registers one content observer on the whole contacts authority. Each change removes
 * the pending notifyTask and posts it again, so only the last change of a burst starts the
 * one-second countdown. When the task fires, every callback gets onReset and then onRefresh, in
 * registration order, all on the main looper.
 */
package app.contactchange;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * One per application. Watches the contacts provider and, once the changes have stopped for
 * REFRESH_DELAY_MS, calls onReset and then onRefresh of each registered callback on the main
 * thread. A burst of changes (a sync, or the app's own writes, which the app follows with its own
 * refresh) thus gives one reload after it.
 */
public class ContactChangeNotifier {

    public interface ContactChangeCallback {
        /** The contacts are about to be reloaded; drop what is shown. */
        void onReset();
        /** Load the contacts again. */
        void onRefresh();
    }

    private static final long REFRESH_DELAY_MS = 1000;

    private static ContactChangeNotifier instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            notifyCallbacks();
        }
    };

    private final ArrayList<ContactChangeCallback> callbacks = new ArrayList<>();

    public static synchronized ContactChangeNotifier getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to the Activity or
            // Service that first asked for it.
            instance = new ContactChangeNotifier(context.getApplicationContext());
        }
        return instance;
    }

    private ContactChangeNotifier(Context context) {
        // The observer's handler runs on the main looper, so onChange is delivered there.
        ContentObserver observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // Removing first restarts the delay: changes at 0 ms and 600 ms give a single
                // notify at 1600 ms, not two.
                handler.removeCallbacks(notifyTask);
                handler.postDelayed(notifyTask, REFRESH_DELAY_MS);
            }
        };
        // notifyForDescendants is true, so changes under any contacts URI reach the observer, not
        // only changes to the authority root.
        context.getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, observer);
    }

    /**
     * Registering the same callback twice keeps one registration.
     */
    public void register(ContactChangeCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(ContactChangeCallback callback) {
        callbacks.remove(callback);
    }

    private void notifyCallbacks() {
        // A copy, so a callback may unregister itself while being called.
        for (ContactChangeCallback callback : new ArrayList<>(callbacks)) {
            callback.onReset();
            callback.onRefresh();
        }
    }
}
