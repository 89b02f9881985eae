package app.contactchange;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * One per application. Watches the contacts provider and, on every change, calls onReset and then
 * onRefresh of each registered callback on the main thread.
 */
public class ContactChangeNotifier {

    public interface ContactChangeCallback {
        /** The contacts are about to be reloaded; drop what is shown. */
        void onReset();
        /** Load the contacts again. */
        void onRefresh();
    }

    private static ContactChangeNotifier instance;

    private final ArrayList<ContactChangeCallback> callbacks = new ArrayList<>();

    public static synchronized ContactChangeNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new ContactChangeNotifier(context.getApplicationContext());
        }
        return instance;
    }

    private ContactChangeNotifier(Context context) {
        // The observer's handler runs on the main looper, so onChange is delivered there.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                notifyCallbacks();
            }
        };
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
