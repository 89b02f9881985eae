/*
 * Builds contacts-app intents for editing an existing contact and for inserting or editing one,
 * optionally prefilled with a phone number. Each intent carries the finishActivityOnSaveCompleted
 * extra so the editor finishes once saving completes. The edit intent first turns the contact id
 * into a lookup URI through the contacts provider.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactIntents {

    /**
     * Create an intent that can be used to edit a contact
     */
    public static Intent createEditContactIntent(final Context context, int contactId) {
        // If no contact has this id the lookup gives null, and the intent carries null data with
        // the contact item type.
        Uri contactLookupUri = lookupContactUri(context, contactId);
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(contactLookupUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra("finishActivityOnSaveCompleted", true);

        return intent;
    }

    public static Intent createInsertContactIntent() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra("finishActivityOnSaveCompleted", true);

        return intent;
    }

    public static Intent createInsertContactIntentWithPhone(final String number) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        intent.putExtra("finishActivityOnSaveCompleted", true);

        return intent;
    }

    /**
     * Queries the contact row by id and builds a lookup URI from its id and lookup key; returns
     * null when no row matches.
     */
    private static Uri lookupContactUri(final Context context, int contactId) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        String[] projections = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY };
        String selection = ContactsContract.Contacts._ID + "=" + contactId;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, projections, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String key = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                cursor.close();
                return ContactsContract.Contacts.getLookupUri(id, key);
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
