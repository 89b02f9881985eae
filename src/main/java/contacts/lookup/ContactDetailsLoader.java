/*
 * Reads contact data from the Android contacts provider. load runs one Data query for a contact,
 * sorts each row into a part by its mimetype, and then sets every part on ContactDetails. It also
 * resolves group ids to titles in a second query. The other static methods build the
 * account-filter selection from preferences and the selected accounts, and read contact ids,
 * accounts and raw contact ids from RawContacts. They work together: getSelection's result is fed
 * to getContactIds, and load uses getAccount to check that the contact still exists.
 */
package contacts.lookup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.common.AppUtils;

import java.util.ArrayList;

import model.AccountEntry;
import model.AddressData;
import model.ContactDetails;
import model.ContactPhoto;
import model.EmailData;
import model.EventData;
import model.GroupData;
import model.ImData;
import model.OrganizationData;
import model.PhoneData;
import model.RelationData;
import model.TextData;

/**
 * Reads one contact's details from the contacts provider, and the raw contacts that the account
 * filter lets through.
 */
public class ContactDetailsLoader {

    /**
     * Fills details for the contact id set on it. Every part is replaced, so loading the same
     * object again shows the current data. A contact without raw contacts gets the id -1 and
     * keeps its earlier parts.
     */
    public static void load(Context context, ContactDetails details) {
        ContentResolver resolver = context.getContentResolver();
        int contactId = details.getContactId();

        // A contact with no raw contact that is not deleted gives null here, and no further query
        // is made.
        String[] account = getAccount(resolver, String.valueOf(contactId));
        if (account == null) {
            details.setContactId(-1);
            return;
        }
        details.setAccount(account);
        details.setName(ContactNames.queryNameById(resolver, contactId));
        details.setWebsites(ContactWebsites.queryWebsites(resolver, contactId));

        PhoneData phones = new PhoneData();
        EmailData emails = new EmailData();
        AddressData addresses = new AddressData();
        EventData events = new EventData();
        ImData imAccounts = new ImData();
        RelationData relations = new RelationData();
        ArrayList<String> groupIds = new ArrayList<>();
        // These single-value parts stay null until their first row. Rows come in _id order, so the
        // lowest row id wins.
        byte[] photo = null;
        String nickname = null;
        String note = null;
        OrganizationData organization = null;

        // The column roles follow the provider's data columns: data1 is the main value, data2 the
        // type, data3 the label, data4–data9 the organization fields and data15 the photo blob.
        String[] projection = new String[]{"_id", "mimetype", "data1", "data2", "data3", "data4",
                "data5", "data6", "data9", "data15"};
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, "_id");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                    // The type code of phone, e-mail, address, event and relation rows.
                    int type = cursor.getInt(cursor.getColumnIndex("data2"));
                    // The user's own label, used with the custom type.
                    String label = cursor.getString(cursor.getColumnIndex("data3"));

                    if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        phones.add(type, rowId, label, data1);
                    } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        emails.add(type, rowId, label, data1);
                    } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        addresses.add(type, rowId, label, data1);
                    } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        events.add(type, rowId, label, data1);
                    } else if (ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        relations.add(type, rowId, label, data1);
                    } else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        // IM rows go by protocol (data5); a custom protocol's name (data6) is their
                        // label.
                        int protocol = cursor.getInt(cursor.getColumnIndex("data5"));
                        imAccounts.add(protocol, rowId, cursor.getString(cursor.getColumnIndex("data6")), data1);
                    } else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        // For membership rows, data1 holds the group's id as text; the ids are
                        // collected now and resolved after the cursor is closed.
                        groupIds.add(data1);
                    } else if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        if (photo == null) {
                            // Only the first photo row's blob is kept; the later photo rows are
                            // skipped.
                            photo = cursor.getBlob(cursor.getColumnIndex("data15"));
                        }
                    } else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        if (nickname == null) {
                            nickname = data1;
                        }
                    } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        if (note == null) {
                            note = data1;
                        }
                    } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        // company, title, department, job description, office location
                        if (organization == null) {
                            organization = new OrganizationData(data1,
                                    cursor.getString(cursor.getColumnIndex("data4")),
                                    cursor.getString(cursor.getColumnIndex("data5")),
                                    cursor.getString(cursor.getColumnIndex("data6")),
                                    cursor.getString(cursor.getColumnIndex("data9")));
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }

        details.setPhones(phones);
        details.setEmails(emails);
        details.setAddresses(addresses);
        details.setEvents(events);
        details.setImAccounts(imAccounts);
        details.setRelations(relations);
        details.setGroups(queryGroupNames(resolver, groupIds));
        // Every part gets an object, even when there were no rows for it. An empty organization is
        // built with all fields null.
        details.setPhoto(new ContactPhoto(photo));
        details.setNickname(new TextData(nickname));
        details.setNote(new TextData(note));
        details.setOrganization(organization != null ? organization
                : new OrganizationData(null, null, null, null, null));
    }

    /**
     * The titles of the given groups that still exist, by group id.
     */
    private static GroupData queryGroupNames(ContentResolver resolver, ArrayList<String> groupIds) {
        GroupData groups = new GroupData();
        if (groupIds.isEmpty()) {
            return groups;
        }
        // One placeholder per id; for example, three ids give "_id IN (?,?,?) AND deleted = 0",
        // with the ids bound as arguments.
        String[] marks = new String[groupIds.size()];
        for (int i = 0; i < marks.length; i++) {
            marks[i] = "?";
        }
        String selection = ContactsContract.Groups._ID + " IN (" + TextUtils.join(",", marks) + ") AND "
                + ContactsContract.Groups.DELETED + " = 0";
        Cursor cursor = resolver.query(ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                selection, groupIds.toArray(new String[0]), null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Indexes 0 and 1 follow the projection: id, then title. Groups whose rows are
                    // missing or deleted are simply absent from the result.
                    groups.add(cursor.getInt(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * The selection on RawContacts for the account filter. With "all accounts" chosen
     * (ACCOUNT_SELECT_ALL 1) every raw contact passes; otherwise only those of the accounts marked
     * selected in TblOCNAccounts, e.g. "deleted = 0 AND ((account_name = 'a' AND account_type =
     * 't'))". The values are quoted with DatabaseUtils.sqlEscapeString, as the group list does.
     */
    public static String getSelection(Context context) {
        String selection = ContactsContract.RawContacts.DELETED + " = 0";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference defaults to 0 when unset, so the account filter applies unless "all" was
        // chosen.
        if (prefs.getInt("ACCOUNT_SELECT_ALL", 0) == 1) {
            return selection;
        }

        ArrayList<AccountEntry> accounts = AppUtils.getSelectedAccounts(context);
        if (accounts.isEmpty()) {
            // No account selected: nothing passes.
            return selection + " AND 0";
        }
        String[] clauses = new String[accounts.size()];
        for (int i = 0; i < accounts.size(); i++) {
            // String.valueOf turns a null name or type into the text "null", so such an account
            // matches only that literal text.
            clauses[i] = "(" + ContactsContract.RawContacts.ACCOUNT_NAME + " = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(accounts.get(i).getName()))
                    + " AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(accounts.get(i).getType())) + ")";
        }
        return selection + " AND (" + TextUtils.join(" OR ", clauses) + ")";
    }

    /**
     * The contact ids of the raw contacts matching selection, one per raw contact, so an id can
     * appear more than once.
     */
    public static String[] getContactIds(ContentResolver resolver, String selection) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.CONTACT_ID}, selection, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Raw contacts without a contact id are skipped.
                    if (!cursor.isNull(0)) {
                        ids.add(cursor.getString(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return ids.toArray(new String[0]);
    }

    /**
     * {account_name, account_type} of the contact's first raw contact (lowest raw contact id), or
     * null when the contact has no raw contact.
     */
    public static String[] getAccount(ContentResolver resolver, String contactId) {
        String[] account = null;
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE},
                ContactsContract.RawContacts.CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.DELETED + " = 0",
                new String[]{contactId}, ContactsContract.RawContacts._ID);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    account = new String[]{cursor.getString(0), cursor.getString(1)};
                }
            } finally {
                cursor.close();
            }
        }
        return account;
    }

    /**
     * The id of the contact's first raw contact in the given account, or -1 when it has none there.
     */
    public static int getRawContactId(ContentResolver resolver, int contactId, String accountName, String accountType) {
        int rawContactId = -1;
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + " = ? AND "
                        + ContactsContract.RawContacts.ACCOUNT_NAME + " = ? AND "
                        + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND "
                        + ContactsContract.RawContacts.DELETED + " = 0",
                new String[]{String.valueOf(contactId), String.valueOf(accountName), String.valueOf(accountType)},
                ContactsContract.RawContacts._ID);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Ordered by _ID, so this is the lowest matching raw contact id.
                    rawContactId = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return rawContactId;
    }
}
