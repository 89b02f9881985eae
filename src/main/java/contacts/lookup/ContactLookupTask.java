/*
 * Runs one of two number lookups on a background thread, chosen by whether a contact id was given.
 * The result map reaches the callback through onPostExecute on the main thread. Without an id,
 * PhoneLookup's filter URI gives the matching contacts, which are counted once each, and the first
 * row's name is kept. With an id, that contact's phone rows are normalized and compared with the
 * normalized number.
 */
package contacts.lookup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import app.common.AppUtils;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Looks up contacts by phone number in the background and hands the result to the callback on
 * the main thread. Without a contact id, KEY_COUNT is the number of contacts having the number
 * and KEY_DISPLAY_NAME the name of the first ("" for none). With a contact id, the map holds only
 * KEY_COUNT, the number of that contact's phone rows equal to the number, ignoring hyphens and
 * spaces. A cancelled task calls nothing.
 */
public class ContactLookupTask extends AsyncTask<Void, Void, HashMap<String, String>> {

    public static final String KEY_COUNT = "KEY_COUNT";
    public static final String KEY_DISPLAY_NAME = "KEY_DISPLAY_NAME";

    public interface LookupCallback {
        void onLookupComplete(HashMap<String, String> result);
    }

    private final Context context;
    private final String number;
    /**
     * Null selects the lookup by number; any value, including 0, selects the count for that one
     * contact.
     */
    private final Integer contactId;
    private final LookupCallback callback;

    public ContactLookupTask(Context context, String number, Integer contactId, LookupCallback callback) {
        this.context = context;
        this.number = number;
        this.contactId = contactId;
        this.callback = callback;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... params) {
        ContentResolver resolver = context.getContentResolver();
        if (contactId == null) {
            return lookupByNumber(resolver);
        }
        return countContactPhones(resolver);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        // A null callback is allowed; the result is then dropped.
        if (callback != null) {
            callback.onLookupComplete(result);
        }
    }

    private HashMap<String, String> lookupByNumber(ContentResolver resolver) {
        HashSet<String> ids = new HashSet<>();
        String displayName = "";
        // The number is encoded as a path segment, so characters such as # and spaces reach the
        // provider intact.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                // One contact may match through several of its numbers; it is counted once.
                while (cursor.moveToNext()) {
                    // The set is empty only before the first row is added, so the name is always
                    // the first row's.
                    if (ids.isEmpty()) {
                        displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                    ids.add(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)));
                }
            } finally {
                cursor.close();
            }
        }
        HashMap<String, String> result = new HashMap<>();
        // Example: three rows from two contacts give "2". No rows, or a null cursor, give "0" and
        // an empty name.
        result.put(KEY_COUNT, String.valueOf(ids.size()));
        result.put(KEY_DISPLAY_NAME, displayName);
        return result;
    }

    private HashMap<String, String> countContactPhones(ContentResolver resolver) {
        int count = 0;
        // Both sides go through the same normalization, so a stored "03-1234-5678" matches a given
        // "0312345678".
        String target = AppUtils.normalizeNumber(number);
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String phone = cursor.getString(0);
                    // Null numbers are skipped. Each matching row adds one, so the same number
                    // stored twice counts as 2.
                    if (phone != null && AppUtils.normalizeNumber(phone).equals(target)) {
                        count++;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        HashMap<String, String> result = new HashMap<>();
        result.put(KEY_COUNT, String.valueOf(count));
        return result;
    }
}
