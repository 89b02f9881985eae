/*
 * Turns stored free-call records into contact rows and draws them. loadContacts sorts the records,
 * loads contact details for each and gives the callback two lists: items with a positive contact
 * id after loading, which wrap the details and the record, and the rest, which carry only the id.
 * getView asks the system phone lookup whether each record's number still belongs to its contact
 * id, caches that answer per number in existsCache, and picks the name, label, photo and status
 * icon from it.
 */
package app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.calldb.DatabaseManager;
import app.calldb.FreeCallRecord;
import app.common.AppUtils;
import app.common.BitmapDecoder;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import com.bumptech.glide.Glide;
import contacts.lookup.ContactDetailsLoader;
import model.ContactDetails;
import model.ContactPhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ContactAdapter extends ArrayAdapter<ContactAdapter.ContactItem>
{
    private ArrayList<ContactItem> contacts = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean selectable;
    /**
     * Maps a phone number to whether the phone lookup returned the record's contact id for it;
     * getView fills it the first time it meets a number and nothing in this class clears it, so
     * each number is queried once per adapter.
     */
    private HashMap<String, Boolean> existsCache = new HashMap<>();
    private Context context;

    /**
     * Receives both lists built by one loadContacts call; either may be empty, and each record
     * lands in exactly one of them.
     */
    public interface LoadCallback
    {
        void onContactsLoaded(ArrayList<ContactItem> loaded, ArrayList<ContactItem> unloaded);
    }

    /**
     * Runs on the calling thread: the database read, the sort and one details load per record all
     * finish before the callback, which is skipped when null, so the result is then dropped.
     */
    public static void loadContacts(final Context context, LoadCallback callback) {
        final ArrayList<ContactItem> loaded = new ArrayList<>();
        final ArrayList<ContactItem> unloaded = new ArrayList<>();

        ArrayList<FreeCallRecord> records = DatabaseManager.getFreeCallTable(context).getFreeCalls();

        // インデックスの降順にソートします
        Collections.sort(records, new Comparator<FreeCallRecord>() {
            @Override
            public int compare(FreeCallRecord lhs, FreeCallRecord rhs) {
                // Higher indexing values come first, e.g. 3, 7, 5 become 7, 5, 3; Collections.sort
                // is stable, so records with equal values keep their database order.
                if (lhs.getIndexing() < rhs.getIndexing()) {
                    return 1;
                }
                if (lhs.getIndexing() > rhs.getIndexing()) {
                    return -1;
                }
                return 0;
            }
        });

        for (int i = 0; i < records.size(); i++)
        {
            final ContactDetails details = new ContactDetails();

            final FreeCallRecord record = records.get(i);
            // A stored id that is not a decimal integer throws NumberFormatException here, ending
            // the whole load before the callback runs.
            final int contactId = Integer.parseInt(record.getContactId());

            details.setContactId(contactId);

            ContactDetailsLoader.load(context, details);

            // A positive id after loading puts the item in loaded; zero or below puts it in
            // unloaded with the id parsed from the record.
            if (details.getContactId() > 0)
            {
                // The getters read details and record on each call instead of holding copies, so
                // they report the details object as it is when asked.
                loaded.add(new ContactItem() {
                    @Override
                    public ContactPhoto getPhoto() { return details.getPhoto(); }

                    @Override
                    public int getId() {
                        return details.getContactId();
                    }

                    @Override
                    public String getDisplayName() {
                        // 連絡先名を取得します
                        final String name = details.getName().getDisplayName();

                        if (name == null || TextUtils.isEmpty(name)) {
                            // 名前が未設定の場合
                            return context.getResources().getString(StringRes.no_name);
                        }

                        return name;
                    }

                    @Override
                    public FreeCallRecord getRecord() { return record; }
                });
            }
            else
            {
                // Unloaded items keep only the parsed id; photo, name and record are all null.
                unloaded.add(new ContactItem() {
                    @Override
                    public ContactPhoto getPhoto() { return null; }

                    @Override
                    public int getId() {
                        return contactId;
                    }

                    @Override
                    public String getDisplayName() { return null; }

                    @Override
                    public FreeCallRecord getRecord() { return null; }
                });
            }
        }

        if (callback != null)
        {
            callback.onContactsLoaded(loaded, unloaded);
        }
    }

    /**
     * getView reads getRecord() and getPhoto() of each item without null checks, so items given to
     * the adapter need both.
     */
    public interface ContactItem {
        ContactPhoto getPhoto();
        int getId();
        String getDisplayName();
        FreeCallRecord getRecord();
    }

    /**
     * Returns null only when the list is null; an index outside the list throws from
     * ArrayList.get.
     */
    @Override
    public ContactItem getItem(int index) {
        if (this.contacts == null) {
            return null;
        }

        return this.contacts.get(index);
    }

    public ContactAdapter(Context context, ArrayList<ContactItem> contacts) {
        super(context, -1, contacts);

        this.contacts = contacts;
        this.inflater =
                (LayoutInflater)context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        this.selectable = false;
        this.context = context;
    }

    /**
     * Asks the system phone lookup which contacts own phoneNumber and scans every returned row for
     * contactId, e.g. a number owned by contacts 4 and 9 gives true for 9 and false for 5; a null
     * cursor gives false.
     */
    public boolean containsContact(String phoneNumber, int contactId, Context context)
    {
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        final String[] projection = new String[] {ContactsContract.PhoneLookup._ID};
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null)
        {
            boolean hasContactId = false;

            while (cursor.moveToNext())
            {
                final int recordId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

                if (recordId == contactId) {
                    hasContactId = true;
                }
            }

            cursor.close();

            return hasContactId;
        }

        return false;
    }

    public void setSelectable(boolean selectable)
    {
        this.selectable = selectable;

        // Redrawing makes getView show or hide every visible row's check box under the new flag.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (contacts == null) {
            return 0;
        }

        return contacts.size();
    }

    private class ContactRowHolder
    {
        TextView nameView;
        TextView labelView;
        ImageView iconView;
        ImageView photoView;
        CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactRowHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.contact_row, parent, false);

            holder = new ContactRowHolder();

            holder.photoView = (ImageView)convertView.findViewById(IdRes.photo);
            holder.nameView = (TextView)convertView.findViewById(IdRes.name);
            holder.checkBox = (CheckBox)convertView.findViewById(IdRes.check_box);
            holder.labelView = (TextView)convertView.findViewById(IdRes.phone_type);
            holder.iconView = (ImageView)convertView.findViewById(IdRes.status_icon);

            convertView.setTag(holder);

        } else {
            holder = (ContactRowHolder)convertView.getTag();
        }

        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else {
            holder.checkBox.setVisibility(View.GONE);
        }

        ContactItem contact = contacts.get(position);

        FreeCallRecord record = contact.getRecord();

        String name = "";
        String phoneTypeName = "";

        boolean found = true;

        // The cache is keyed by phone number alone, so the first lookup for a number answers for
        // every later row showing that number.
        Boolean result = existsCache.get(record.getPhoneNumber());

        if (result == null) {
            result = containsContact(record.getPhoneNumber(), Integer.parseInt(record.getContactId()), getContext());

            existsCache.put(record.getPhoneNumber(), result);
        }

        found = result;

        // A linked number shows the contact's display name and phone type; otherwise the row shows
        // the raw number and the not_registered label.
        if (found) {
            // 表示名を設定します。
            name = contact.getDisplayName();
            phoneTypeName = record.getPhoneTypeName();
        }
        else {
            // 連携してない場合
            name = record.getPhoneNumber();
            phoneTypeName = getContext().getString(StringRes.not_registered);
        }
        holder.nameView.setText(name);

        // The status icon starts as icon_normal and becomes icon_time_setting below when the
        // time-setting flag is on; it is set on every bind, so a recycled row never keeps another
        // row's icon.
        Drawable icon = null;

        // 時設アイコン以外
        icon = AppUtils.getDrawable(getContext(), DrawableRes.icon_normal);

        // The photo is decoded only when the number is linked and data exists; an unlinked number
        // shows the default photo even if picture data is present.
        byte[] photoData = contact.getPhoto().getData();

        // 連絡先の連携状態＆画像データ有無判定
        if(photoData == null ||  found == false) {
            // リソースファイルから写真の画像を表示します。
            Glide.with(context).load(DrawableRes.default_photo).into(holder.photoView);
        }
        else {
            // 画像の更新
            Bitmap img = BitmapDecoder.decode(photoData);
            // Both branches set the photo view, so a recycled row never keeps the previous row's
            // picture; a default photo still loading for the row's earlier bind is cancelled.
            Glide.with(context).clear(holder.photoView);
            holder.photoView.setImageBitmap(img);
        }

        holder.labelView.setText(phoneTypeName);

        if(AppUtils.isFlagOn(record.getIsTimeSetting())) {
            icon = AppUtils.getDrawable(getContext(), DrawableRes.icon_time_setting);
        }

        holder.iconView.setImageDrawable(icon);

        return convertView;
    }
}
