/*
 * Backs a checkable contact picker with alphabetical section headers and a search filter. reload
 * takes GroupCreateActivity's contact list, sorts it by sort bucket and collated sort key, records
 * where each initial's rows start, and adds the rows. filter either restores that list or enters
 * search mode, where a background task runs four lookups restricted to the loaded ids and, back on
 * the main thread, adds each contact whose name, trimmed sort key or returned id matches. Check
 * box taps flip a contact's marked flag; status text goes to the listener.
 */
package app.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.fastscroll.FastScrollSections;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garrebex.ocndenwa.activity.GroupCreateActivity;
import contacts.lookup.AddressSearch;
import contacts.lookup.EmailSearch;
import contacts.lookup.NameSearchCollector;
import contacts.lookup.NicknameSearch;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ContactPickerAdapter extends ArrayAdapter<ContactListAdapter.Contact>
		implements FastScrollSections {
    private LayoutInflater inflater;
    private Context context;
    /**
     * After reload this is the activity's shared list itself, so sortContacts reorders that list
     * in place.
     */
    private ArrayList<ContactListAdapter.Contact> allContacts = new ArrayList<>();
    /**
     * Search hits in full-list order; filter clears it before each new search.
     */
    private ArrayList<ContactListAdapter.Contact> matchedContacts = new ArrayList<>();
    private int maxCount;
    private StatusListener listener;
    /**
     * Maps a sort-key initial to the first row with it; stays null until buildSectionIndex sees a
     * non-empty list.
     */
    private HashMap<Character, Integer> sectionIndex;
    private Locale locale = new Locale("ja", "ja");
    private Collator collator;
    /**
     * True while a non-blank filter is active; decides which list getSectionText reads and hides
     * section headers in getView.
     */
    private boolean searchMode = false;
    private String headerText;
    private String footerText;
    /**
     * The latest search; a new search or a blank filter cancels it, and a cancelled AsyncTask
     * never reaches onPostExecute, so its matches are not added.
     */
    private AsyncTask<Void, Void, ArrayList<String>> searchTask;

    public interface StatusListener {
        void onStatusMessage(String message);
    }
    /**
     * The listener must be non-null because reload reports a status right away; reload's addAll
     * appends the contacts to the objects list given to the superclass.
     */
    public ContactPickerAdapter(Context context, int textViewResourceId,
                                ArrayList<ContactListAdapter.Contact> objects,
                                String header, String footer, int maxCount,
                                StatusListener listener)  {
        super(context, textViewResourceId, objects);

        collator = Collator.getInstance(locale);
        this.context = context;
        this.inflater =
                (LayoutInflater)context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);

        this.headerText = header;
        this.footerText = footer;
        this.maxCount = maxCount;
        this.listener = listener;
        reload();
    }


    private void searchContacts(final String text) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        searchTask = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> contactIds = new ArrayList<String>();
                ContentResolver resolver = context.getContentResolver();
                String selection = buildContactIds();

                NameSearchCollector.search(resolver, text, contactIds, selection);
                EmailSearch.search(resolver, text, contactIds, selection);
                NicknameSearch.search(resolver, text, contactIds, selection);
                AddressSearch.search(resolver, text, contactIds, selection);

                return contactIds;
            }

            @Override
            protected void onPostExecute(ArrayList<String> contactIds) {
                // Compares ids as numbers so "12" sorts after "7"; the same comparator must be
                // given to binarySearch below, which needs the list sorted by it.
                Comparator<String> comparator = new Comparator<String>() {
                    @Override
                    public int compare(String s, String s2) {
                        return Integer.parseInt(s) - Integer.parseInt(s2);
                    }
                };

                Collections.sort(contactIds, comparator);

                for (ContactListAdapter.Contact contact : allContacts) {
                    // A contact matches if its name contains the text, or its sort key minus the
                    // first and last characters does ("abcde" is checked as "bcd"), or its id came
                    // back from a search. The text arrives lowercased, so the name is lowercased
                    // too.
                    if (contact.getDisplayName() != null && contact.getDisplayName().toLowerCase().contains(text) ||
                            contact.getSortKey() != null && contact.getSortKey().length() > 1 &&
                                    contact.getSortKey().substring(1, contact.getSortKey().length() - 1).contains(text) ||
                            Collections.binarySearch(contactIds, contact.getId(), comparator) >= 0) {

                        if (!matchedContacts.contains(contact)) {
                            matchedContacts.add(contact);
                        }
                    }
                }

                // An empty result is reported through the listener; the adapter stays empty
                // because filter cleared it.
                if (matchedContacts.size() <= 0) {
                    listener.onStatusMessage(context.getString(StringRes.no_search_results));
                }

                // Appends the matches to the adapter that filter emptied, which redraws the list.
                addAll(matchedContacts);

                super.onPostExecute(contactIds);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };

            searchTask.execute();
    }

    /**
     * With sorted keys "Abe", "Ando", "Baker" the index is {A=0, B=2}, so rows 0 and 2 start
     * sections; containsValue scans every section.
     */
    private boolean isSectionStart(int pos) {
        return sectionIndex.containsValue(pos);
    }

    /**
     * The picker list has no header row, so every section maps to the row itself, e.g. 3 gives 3.
     */
    @Override
    public int getPositionForSection(int section, int maxLength) {
        return section;
    }

    @Override
    public String getSectionText(int pos, int maxLength) {
        // Reads the row at pos itself. The sort key must be non-empty.
        ArrayList<ContactListAdapter.Contact> contacts = searchMode ? matchedContacts : allContacts;
        // For example a sort key "suzuki" gives "S", the same letter getView shows in the row's
        // header.
        return Character.toString(contacts.get(pos).getSortKey().charAt(0)).toUpperCase();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PickerRowHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.contact_picker_row, null);
            holder = new PickerRowHolder();
            holder.sectionHeader = (RelativeLayout)convertView.findViewById(IdRes.section_header);
            holder.checkBox = (CheckBox)convertView.findViewById(IdRes.check_box);
            holder.initialView = (TextView)convertView.findViewById(IdRes.section_initial);
            holder.rowLayout = (LinearLayout)convertView.findViewById(IdRes.row_layout);
            holder.photoView = (ImageView)convertView.findViewById(IdRes.photo);
            holder.nameView = (TextView)convertView.findViewById(IdRes.name);

            convertView.setTag(holder);
        }
        else {
            holder = (PickerRowHolder)convertView.getTag();
        }

        // Reads the adapter's own rows, which hold the matches in search mode and the full list
        // otherwise.
        ContactListAdapter.Contact contact = getItem(position);
        if (contact != null) {
            holder.initialView.setText(contact.getSortKey().substring(0, 1).toUpperCase());
            // Section positions come from the full sorted list, so headers are hidden in search
            // mode where row numbers differ.
            holder.sectionHeader.setVisibility(isSectionStart(position) && !searchMode ? View.VISIBLE : View.GONE);
            holder.nameView.setText(contact.getDisplayName());
            String photoUri = contact.getPhotoUri();
            // Every "/photo" is removed from the photo URI before decoding, e.g.
            // ".../contacts/12/photo" loads ".../contacts/12"; without a URI the default photo
            // loads. Glide's into replaces any earlier request on the recycled view.
            RequestBuilder<Drawable> req = photoUri != null ? Glide.with(context).load(Uri.decode(photoUri.replace("/photo", ""))) :
                    Glide.with(context).load(DrawableRes.default_photo);
            req.into(holder.photoView);

            holder.checkBox.setChecked(contact.isMarked());
            // A new listener is set on each bind so the tap acts on the position currently shown;
            // it looks up the item at click time and flips its marked flag.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getItem(position).setMarked(!getItem(position).isMarked());
                }
            });
        }

        return convertView;
    }

    /**
     * Joins every loaded id in parentheses, e.g. ids 3, 8, 15 give "(3,8,15)" and an empty list
     * gives "()"; the search task calls it on its background thread.
     */
    public String buildContactIds() {
        String[] ids = new String[allContacts.size()];

        for (int i = 0; i < allContacts.size(); i++) {
            ids[i] = allContacts.get(i).getId();
        }

        return "(" + TextUtils.join(",", ids) + ")";
    }

    /**
     * Sorting must come before buildSectionIndex because the index stores row positions; the
     * status text is cleared last.
     */
    public void reload() {
        allContacts = GroupCreateActivity.allContacts;
        sortContacts(allContacts);
        buildSectionIndex(allContacts);
        addAll(allContacts);
        listener.onStatusMessage("");
    }

    /**
     * Needs contacts already sorted so each initial forms one run; an initial appearing in two
     * runs keeps the later start. With an empty list the old index is kept.
     */
    public void buildSectionIndex(List<ContactListAdapter.Contact> contacts) {
        if (contacts.size() <= 0) {
            return;
        }
        sectionIndex = new HashMap<Character, Integer>();
        char previousChar = contacts.get(0).getSortKey().charAt(0);

        sectionIndex.put(previousChar, 0);

        for (int i = 1; i < contacts.size(); i++) {
            char currentChar = contacts.get(i).getSortKey().charAt(0);

            if (currentChar != previousChar) {
                sectionIndex.put(currentChar, i);
                previousChar = currentChar;
            }
        }
    }

    public void filter(String text) {
        // Empties the adapter first, so both branches rebuild the rows from scratch.
        clear();

        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(AppUtils.trimWhitespace(text))) {
            // A search still running must not add its matches to the restored list.
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            searchMode = false;
            sortContacts(allContacts);
            addAll(allContacts);

        }
        else {
            searchMode = true;
            matchedContacts.clear();
            // Lowercased because the match step compares it with lowercased names.
            text = text.toLowerCase();
            listener.onStatusMessage(context.getString(StringRes.searching));
            searchContacts(text);
        }
    }

    // 連絡先の並び順ソート
    public void sortContacts(List<ContactListAdapter.Contact> contacts) {
        Collections.sort(contacts, new Comparator<ContactListAdapter.Contact>() {

            @Override
            public int compare(ContactListAdapter.Contact c1, ContactListAdapter.Contact c2) {

                // Higher sort buckets come first: for c1 in bucket 2 and c2 in bucket 1 the result
                // is 1 - 2 = -1, placing bucket 2 first; equal buckets fall back to the ja-locale
                // collator on sort keys.
                if (c2.getSortBucket() == c1.getSortBucket()) {
                    return collator.compare(c1.getSortKey(), c2.getSortKey());
                } else {
                    return c2.getSortBucket() - c1.getSortBucket();
                }
            }
        });
    }
  
    class PickerRowHolder {
        RelativeLayout sectionHeader;
        TextView initialView;
      CheckBox checkBox;
      LinearLayout rowLayout;
      TextView nameView;
        ImageView photoView;
    }
}
