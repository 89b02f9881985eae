/*
 * Gathers all website rows of one contact from the contacts Data table into a WebsiteData. Each
 * row's type, row id, label and URL are passed to addWebsite.
 */
package contacts.lookup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import model.WebsiteData;

public class ContactWebsites {

    public static WebsiteData queryWebsites(ContentResolver resolver, int contactId) {
        WebsiteData websites = new WebsiteData();
        String[] projection = new String[]{"_id", "data1", "data2", "data3"};
        // Placeholders bind the contact id and mimetype as arguments, unlike the selections that
        // ContactNames builds by concatenation.
        String selection = "contact_id= ? AND mimetype = ? ";
        String[] selectionArgs = new String[]{String.valueOf(contactId), "vnd.android.cursor.item/website"};
        // A null sort order leaves the row order, and so the order in which websites are added, to
        // the provider.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                int type = cursor.getInt(cursor.getColumnIndex("data2"));
                String url = cursor.getString(cursor.getColumnIndex("data1"));
                int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                String label = cursor.getString(cursor.getColumnIndex("data3"));
                websites.addWebsite(type, rowId, label, url);
            }

            cursor.close();
        }

        // With a null cursor or no matching rows, an empty WebsiteData is returned instead of
        // null.
        return websites;
    }
}
