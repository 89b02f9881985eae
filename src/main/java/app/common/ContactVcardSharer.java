/*
 * Finds a contact's vCard URI by scanning the contacts table for a matching id, then opens a share
 * chooser that sends the URI as text/x-vcard. shareContact is the only entry point, and it does
 * nothing when no row matches.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import res.StringRes;

public class ContactVcardSharer {

    private Context context;

    public ContactVcardSharer(Context context) {
        this.context = context;
    }


    private Uri findVcardUri(Integer contactId) {
        Uri contactUri = null;
        Cursor cursor = null;
        try {
            // Queries every contact with all columns and scans them linearly; a null cursor means
            // the provider could not be queried.
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); ++i) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                    // Unboxes contactId, so a null id throws NullPointerException here.
                    if (id == contactId) {
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            // No row has the id (or there are no rows): the cursor is past the end.
            if (cursor.isAfterLast()) {
                return null;
            }
            String lookupKey = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.Contacts.LOOKUP_KEY));
            // The vCard URI is keyed by the lookup key rather than the row id.
            contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,lookupKey);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactUri;
    }

    private void shareVcard(Uri uri) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/x-vcard");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);

        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(StringRes.share_contact_title)));
    }

    public void shareContact(Integer contactId) {
        Uri uri = findVcardUri(contactId);
        if (uri != null) {
            shareVcard(uri);
        }

    }
}
