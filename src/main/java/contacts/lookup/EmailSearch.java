/*
 * Finds contacts by e-mail address: search wraps text in % wildcards and passes an Email-mimetype
 * LIKE condition on the address to NameSearchCollector.collect, which runs the query and appends
 * one contact id per matching e-mail row.
 */
package contacts.lookup;

import android.content.ContentResolver;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class EmailSearch {

    /**
     * Adds to outIds the id of every contact with an e-mail address containing text,
     * case-insensitively for ASCII. idFilter "" searches all contacts; otherwise it is an id list
     * such as "(3,8)" that limits the search. An id can be added more than once.
     */
    public static void search(ContentResolver resolver, String text, ArrayList<String> outIds, String idFilter) {
        NameSearchCollector.collect(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?", new String[]{"%" + text + "%"}, outIds, idFilter);
    }
}
