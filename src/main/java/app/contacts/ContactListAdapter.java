/*
 * Loads the device's contacts in the background and gives each one a sort bucket and a kana-row
 * sort key. It serves them to a list with fast-scroll sections, group filtering and text search.
 * The constructor reuses the static contactCache when it has entries; otherwise it starts
 * ContactLoadTask, whose callback sorts the list, stores it as the cache, indexes sections and
 * fills the adapter. setGroup switches between the full contacts list and groupContacts, and
 * currentList and buildIdFilter follow that choice. filter either starts an asynchronous search
 * that gathers name, sort-key and id matches into filteredContacts, or restores the sorted current
 * list.
 */
package app.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.common.AppUtils;
import app.common.PrefsStore;
import app.fastscroll.FastScrollSections;
import a7.SpecialGroup;
import model.ContactEntry;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import contacts.lookup.AddressSearch;
import contacts.lookup.ContactDetailsLoader;
import contacts.lookup.GroupLoader;
import contacts.lookup.ContactNames;
import contacts.lookup.EmailSearch;
import contacts.lookup.NameSearchCollector;
import contacts.lookup.NicknameSearch;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactListAdapter extends ArrayAdapter<ContactListAdapter.Contact>
        implements FastScrollSections {

    /**
     * The full loaded list, sorted in place by sortContacts. After a load or a cache hit it is the
     * same list object as contactCache, so sorting one reorders the other.
     */
    public List<ContactListAdapter.Contact> contacts = new ArrayList<>();

    /**
     * Matches of the current search. filter clears it before each new search, and the search task
     * appends to it while skipping contacts already present.
     */
    private List<ContactListAdapter.Contact> filteredContacts = new ArrayList<>();

    /**
     * Contacts of currentGroup, rebuilt by setGroup from contacts and kept in the order contacts
     * had.
     */
    private List<ContactListAdapter.Contact> groupContacts = new ArrayList<>();

    /**
     * Static, so it outlives any one adapter: a new adapter finding it non-empty skips loading and
     * shows the cached list at once.
     */
    public static List<ContactListAdapter.Contact> contactCache = new ArrayList<>();

    private Context context;

    /**
     * Set when filter starts a non-empty search, and cleared by filter with empty text or by
     * setGroup. getView and getSectionText use it to pick behaviour for search results.
     */
    private boolean searching = false;

    private ContactLoadTask loadTask = null;
    /**
     * Only one search runs at a time: starting another cancels this one with interruption.
     */
    private AsyncTask<Void, Void, ArrayList<String>> searchTask;
    private LayoutInflater inflater;

    class ViewHolder {
        TextView nameView;
        TextView initialView;
        LinearLayout clickArea;
        ImageView photoView;
        View separator;
        View spacer;
    }

    /**
     * Maps a lower-cased first sort-key character to the first list position where it appears. It
     * stays null until a non-empty list has been indexed.
     */
    private HashMap<Character, Integer> sectionIndex;

    /**
     * The selected group value; the GROUP_ALL value means the full list is in use.
     */
    private String currentGroup;

    public interface ContactListListener {

        void onError(String message);
        void onLoadStarted();
        void onContactsUpdated(List<Contact> contacts);
        void onContactClicked(String id, int hasPhone);
    }

    private ContactListListener listener;
    private Locale locale = new Locale("ja", "ja");

    /**
     * Compares sort keys within one bucket in sortContacts.
     */
    private Collator collator = Collator.getInstance(locale);

    /**
     * The listener must not be null: the cache path calls it right away, and the load path calls
     * it when the task finishes. The row layout used is always contact_list_item.
     */
    public ContactListAdapter(Context context, int resId, List<Contact> contacts,
                              ContactListListener listener) {

        super(context, LayoutRes.contact_list_item, contacts);
        this.currentGroup = SpecialGroup.GROUP_ALL.getValue();
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (contactCache != null && contactCache.size() > 0) {

            this.contacts = contactCache;
            showAllContacts();
            listener.onContactsUpdated(this.contacts);

        } else {

            loadContacts();
        }

    }

    /**
     * Cancels the contact loading task, if one is running.
     */
    public void cancelLoad() {

        // cancel(false) lets a running query finish, but AsyncTask then calls onCancelled instead
        // of onPostExecute, so the list is not filled. Clearing loadTask lets loadContacts start
        // again.
        if (loadTask != null) {

            loadTask.cancel(false);
            loadTask = null;
        }
    }

    /**
     * Runs four provider searches off the main thread. Back on the main thread it keeps contacts
     * of the current list that match by display name, by sort key past its first character, or by
     * an id the searches found.
     */
    private void searchContacts(final String search) {

        if (searchTask != null) {

            searchTask.cancel(true);
        }
        // Built here on the main thread, where setGroup changes the group's contacts.
        final String filter = buildIdFilter();

        searchTask = new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected ArrayList<String> doInBackground(Void... params) {

                ArrayList<String> foundIds = new ArrayList<>();
                ContentResolver resolver = context.getContentResolver();
                // All four searches append ids to the same foundIds list. They receive filter,
                // which is empty for all contacts or a parenthesised id list for a group.
                NameSearchCollector.search(resolver, search, foundIds, filter);
                EmailSearch.search(resolver, search, foundIds, filter);
                NicknameSearch.search(resolver, search, foundIds, filter);
                AddressSearch.search(resolver, search, foundIds, filter);
                return foundIds;
            }

            @Override
            protected void onPostExecute(ArrayList<String> foundIds) {

                Comparator<String> comparator = new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {
                        // Ids are compared as integers so that sort and binarySearch use the same
                        // order; for example "9" sorts before "10", the reverse of a string
                        // compare. A non-numeric id would make parseInt throw.
                        return Integer.parseInt(s1) - Integer.parseInt(s2);
                    }
                };

                Collections.sort(foundIds, comparator);
                // currentList is read here when the search finishes, so the group selected at that
                // moment decides which contacts are scanned.
                List<Contact> target = currentList();

                for (Contact c : target) {

                    // Build filter criteria.
                    boolean nameMatches = c.getDisplayName() != null && c.getDisplayName().contains(search);
                    // The first character is skipped because computeSortKey prefixes the name with
                    // a one-character row or bucket key. For sort key "かかとう", only "かとう" is
                    // searched.
                    boolean sortKeyMatches = c.getSortKey() != null && c.getSortKey().length() > 1 &&
                            c.getSortKey().substring(1, c.getSortKey().length()).contains(search);

                    boolean idMatches = Collections.binarySearch(foundIds, c.getId(), comparator) >= 0;

                    if (nameMatches || sortKeyMatches || idMatches) {

                        // The contains check prevents duplicates within this one search only;
                        // filter empties the list before each search.
                        if (!filteredContacts.contains(c)) {

                            filteredContacts.add(c);
                        }
                    }
                }

                // With no matches, the no_results text goes to the listener, and the adapter is
                // still filled with the empty list.
                if (filteredContacts.size() <= 0) {

                    listener.onError(context.getString(StringRes.no_results));
                }

                // Appends to the adapter's items, which filter cleared before the search started.
                addAll(filteredContacts);
                super.onPostExecute(foundIds);
            }
        }.execute();
    }

    /**
     * Returns true if the position given is the first row of a section.
     *
     * @return Whether the given position starts a section.
     */
    private boolean isSectionStart(int position) {

        // containsValue walks every section, so each call costs one pass over the map.
        return sectionIndex.containsValue(position);
    }

    /**
     * Get the sidebar scroll position the user wants based on fast scroll position.
     */
    @Override
    public int getPositionForSection(int section, int totalItemCount) {

        // Section 0 maps to position 1, and any other section n maps to position n, for example 5
        // to 5.
        return section == 0 ? 1 : section;
    }

    /**
     * Get the sidebar section text for the given position.
     *
     * @param position Position after the row whose sort key is used.
     * @return The upper-cased first character of that row's sort key.
     */
    @Override
    public String getSectionText(int position, int offset) {

        // The position is moved back by one and clamped at 0, so positions 0 and 1 both read row
        // 0, and position 5 reads row 4. While searching, rows come from filteredContacts.
        position--;
        position = position < 0 ? 0 : position;
        return Character.toString((searching ? filteredContacts : currentList())
                .get(position).getSortKey().charAt(0)).toUpperCase();
    }

    /**
     * Return the correct view for the item in the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItem reads the adapter's own items, which may be the full list, one group or search
        // results.
        final Contact contact = getItem(position);
        View itemView;
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(LayoutRes.contact_list_item, null);

            holder.separator = convertView.findViewById(IdRes.section_header);
            holder.initialView = (TextView) convertView.findViewById(IdRes.section_initial);
            holder.clickArea = (LinearLayout) convertView.findViewById(IdRes.click_area);
            holder.spacer = convertView.findViewById(IdRes.spacer);

            holder.photoView = (ImageView) convertView.findViewById(IdRes.photo);
            holder.nameView = (TextView) convertView.findViewById(IdRes.name);
            itemView = convertView;
            itemView.setTag(holder);
        } else {

            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }

        // The first sort-key character is the row or bucket key, such as "か" or "#", shown as this
        // row's section initial.
        holder.initialView.setText(contact.getSortKey().substring(0, 1).toUpperCase());
        // Separators are hidden while searching because sectionIndex positions describe the
        // unfiltered list.
        holder.separator.setVisibility(isSectionStart(position) && !searching ? View.VISIBLE : View.GONE);
        holder.nameView.setText(contact.getDisplayName());
        String uri = contact.getPhotoUri();

        if (uri != null) {

            // Every "/photo" substring is removed from the thumbnail URI, which is then decoded
            // and loaded by Glide into the reused ImageView.
            Glide.with(context).load(Uri.decode(
                    uri.replace("/photo", "")))
                    .into(holder.photoView);

        } else {

            // Load default photo instead of nothing.
            Glide.with(context).load(DrawableRes.default_photo).into(holder.photoView);
        }

        // The id travels as the click area's tag and is read back from the clicked view. A new
        // listener is set on each bind, so hasPhone comes from the contact bound this time.
        holder.clickArea.setTag(contact.getId());
        holder.clickArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {

                    listener.onContactClicked((String) v.getTag(), contact.getHasPhone());
                }
            }
        });

        return itemView;
    }

    /**
     * Acts only when a search exists. cancel(false) lets doInBackground finish, but onPostExecute
     * is then skipped, so no matches are added; previous matches are dropped.
     */
    public void cancelSearch() {

        if (searchTask != null) {

            searchTask.cancel(false);
            filteredContacts.clear();
            searchTask = null;
        }
    }

    /**
     * Ends search mode and switches the source list. For GROUP_ALL it re-sorts and re-indexes the
     * full list. Otherwise it rebuilds groupContacts, indexes them and shows them.
     */
    public void setGroup(String group) {

        currentGroup = group;
        searching = false;
        if (group.equals(SpecialGroup.GROUP_ALL.getValue())) {

            sortContacts(contacts);
            showAllContacts();
        } else {

            groupContacts.clear();

            for (int i = 0; i < contacts.size(); i++) {

                // Elements must match exactly after splitting on '#': groups "3#7" matches "7" but
                // not "77". A contact with no groups label makes split throw.
                if (Arrays.asList(contacts.get(i).getGroups().split("#")).contains(group)) {

                    groupContacts.add(contacts.get(i));
                }
            }

            buildSectionIndex(groupContacts);
            clear();
            addAll(groupContacts);
        }
    }

    /**
     * Returns the list object itself, so callers that sort or change it change the adapter's
     * source list.
     */
    public List<Contact> currentList() {

        return currentGroup.equals(SpecialGroup.GROUP_ALL.getValue()) ?
                contacts : groupContacts;
    }

    /**
     * Reads the stored number from preferences on each call, and returns an empty string when none
     * is saved.
     */
    public String getMyPhoneNumber() {

        PrefsStore ps = new PrefsStore(context);
        return ps.getString("MY_PHONE_NUMBER", "");
    }

    /**
     * Empty for GROUP_ALL; otherwise a parenthesised, comma-joined list of the group's ids.
     */
    public String buildIdFilter() {

        String filter = "";
        if (!currentGroup.equals(SpecialGroup.GROUP_ALL.getValue())) {

            String[] idArray = new String[groupContacts.size()];
            for (int i = 0; i < groupContacts.size(); i++) {

                idArray[i] = groupContacts.get(i).getId();
            }

            // For example, ids 4 and 9 give "(4,9)", and an empty group gives "()".
            filter = "(" + TextUtils.join(",", idArray) + ")";
        }
        return filter;
    }

    /**
     * Indexes sections before filling so getView can mark separators for the rows it shows. It
     * expects contacts to be sorted already.
     */
    public void showAllContacts() {

        buildSectionIndex(contacts);
        clear();
        addAll(contacts);
    }

    /**
     * Prepare the fast scroll sections based on the sorted contact list.
     */
    public void buildSectionIndex(List<Contact> contacts) {

        // An empty list leaves sectionIndex as it was, so the previous sections, or null, remain.
        if (contacts.size() <= 0) {

            return;
        }

        // A fresh map replaces the old one, so sections never mix two lists.
        sectionIndex = new HashMap<>();
        // Every contact needs a non-empty sort key, or charAt throws. Sections are runs of equal
        // lower-cased first characters in a sorted list: keys "あ…", "あ…", "か…" give {あ=0, か=2}.
        char last = contacts.get(0).getSortKey().toLowerCase().charAt(0);
        char current;
        sectionIndex.put(last, 0);

        // We use this map to build the sidebar.
        for (int i = 1; i < contacts.size(); i++) {

            current = contacts.get(i).getSortKey().toLowerCase().charAt(0);
            if (current != last) {

                sectionIndex.put(current, i);
                last = current;
            }
        }
    }

    /**
     * Does nothing when the current list is empty, leaving the adapter's rows as they were.
     */
    public void filter(String search) {

        if (currentList().size() <= 0) {

            return;
        }

        // Clearing first means that, while searching, only rows added later by the search task
        // appear.
        clear();
        // Text that is empty, or empty after trimWhitespace, counts as ending the search.
        if (!TextUtils.isEmpty(search)
                && !TextUtils.isEmpty(AppUtils.trimWhitespace(search))) {

            searching = true;

            // This is the main search list.
            filteredContacts.clear();
            // The searching status text is passed to the listener through onError.
            listener.onError(context.getString(StringRes.searching));
            searchContacts(search);

        } else {

            // No new section index is needed here, because sorting reproduces the order already
            // indexed by showAllContacts or setGroup. A search still running is cancelled, so its
            // matches are not added to the restored list.
            cancelSearch();
            searching = false;
            List<Contact> ref;
            if (currentGroup.equals(SpecialGroup.GROUP_ALL.getValue())) {

                sortContacts(contacts);
                ref = contacts;

            } else {

                sortContacts(groupContacts);
                ref = groupContacts;
            }

            addAll(ref);
        }
    }

    /**
     * Sorts in place with higher buckets first: kana (4), digits (3), Latin (2), then others (1).
     * Within a bucket the collator compares sort keys, which start with the row key, so kana names
     * group by row first. For buckets 4 and 1, c2 minus c1 gives -3, putting the kana contact
     * first.
     */
    public void sortContacts(List<Contact> contacts) {

        // Sort using the custom Collator.
        Collections.sort(contacts, new Comparator<Contact>() {

            @Override
            public int compare(final Contact c1, final Contact c2) {

                // Split up by bucket first.
                return c2.getSortBucket() == c1.getSortBucket()
                        ? collator.compare(c1.getSortKey(),
                        c2.getSortKey()) : c2.getSortBucket() - c1.getSortBucket();
            }
        });
    }

    /**
     * Returns early while a load is running, so repeated calls start at most one task.
     */
    public void loadContacts() {

        // Load only if not loading already.
        if (loadTask != null) {

            return;
        }

        // The adapter stays empty until the loaded list arrives.
        clear();
        loadTask = new ContactLoadTask(new ContactLoadTask.OnContactsLoadedListener() {

            @Override
            public void onContactsLoaded(List<Contact> loaded) {

                // This runs on the main thread from onPostExecute and replaces contacts with the
                // newly loaded list.
                contacts = loaded;

                // Sort using the custom Collator.
                sortContacts(contacts);
                // The cache now shares this list object, so later in-place sorts also reorder the
                // cache.
                contactCache = contacts;
                showAllContacts();
                listener.onContactsUpdated(contacts);
                // Cleared only here or in cancelLoad, which is what re-enables loadContacts.
                loadTask = null;
            }

        }, context);

        loadTask.execute();
    }

    /**
     * Builds the contact list in doInBackground and hands it to the callback in onPostExecute on
     * the main thread.
     */
    static class ContactLoadTask extends AsyncTask<Void, Void, List<Contact>> {

        private final Context context;
        private List<Contact> result;
        private OnContactsLoadedListener callback;

        public interface OnContactsLoadedListener {

            public void onContactsLoaded(List<Contact> loaded);
        }

        public ContactLoadTask(OnContactsLoadedListener listener, Context context) {

            this.callback = listener;
            this.context = context;
        }

        @Override
        protected List<Contact> doInBackground(Void... params) {

            result = buildContactList();
            return result;
        }

        @Override
        protected void onPostExecute(List<Contact> result) {

            callback.onContactsLoaded(result);
        }

        /**
         * Collects the ids selected by ContactDetailsLoader, then runs the contacts query, the
         * group lookup and the name lookup against one parenthesised id list. Finally it assigns
         * each contact a sort key and a group label.
         */
        private List<Contact> buildContactList() {

            String selection = ContactDetailsLoader.getSelection(context);
            List<Contact> result = new ArrayList<Contact>();
            ContentResolver resolver = context.getContentResolver();
            String[] data = ContactDetailsLoader.getContactIds(resolver, selection);
            // The HashSet removes duplicate ids but loses their order; the query below orders rows
            // by _id again.
            Set<String>
                    resultList = new HashSet<String>(Arrays.asList(data));
            final String[] dataHolder = resultList.toArray(
                    new String[resultList.size()]);
            String rawFilter = TextUtils.join(",", dataHolder);
            String idList = "(" + rawFilter + ")";

            /* Load the contacts whose ids were found. */
            Cursor namesCursor = null;
            try {

                Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
                String[] projection = new String[]{"_id", "display_name",
                        "photo_thumb_uri", "has_phone_number"};
                // The selection uses "_id IN (…)", so result comes back in ascending id order
                // until the adapter sorts it.
                namesCursor = resolver.query(contactsUri, projection,
                        "_id IN " + idList, null, "_id");

                if (namesCursor != null && namesCursor.getCount() > 0) {

                    while (namesCursor.moveToNext()) {

                        String id = namesCursor.getString(namesCursor
                                .getColumnIndex("_id"));
                        String name = namesCursor
                                .getString(namesCursor
                                        .getColumnIndex("display_name"));
                        String photoUri = namesCursor.getString(namesCursor
                                .getColumnIndex("photo_thumb_uri"));
                        int hasPhone = namesCursor.getInt(namesCursor.getColumnIndex("has_phone_number"));

                        Contact savedContact = new Contact(id, name, photoUri);
                        savedContact.setId(id);
                        // A missing or empty display name is replaced by the no_name text,
                        // overwriting the value the constructor stored.
                        if (name == null || TextUtils.isEmpty(
                                name)) {

                            name = context.getResources().getString(StringRes.no_name);
                        }

                        savedContact.setDisplayName(name);
                        savedContact.setPhotoUri(photoUri);
                        savedContact.setHasPhone(hasPhone);
                        result.add(savedContact);
                    }

                    namesCursor.close();
                }

            } finally {

                // The finally block also closes the cursor when the query or a read throws.
                if (namesCursor != null) {

                    namesCursor.close();
                }
            }

            Pattern first_group = null;
            Pattern second_group = null;
            Pattern third_group = null;
            Pattern fourth_group = null;
            Pattern fifth_group = null;
            Pattern sixth_group = null;
            Pattern seventh_group = null;
            Pattern eighth_group = null;
            Pattern nineth_group = null;
            Pattern tenth_group = null;
            Pattern digit_regex = null;
            Pattern latin_regex = null;
            String sortName;
            long start = System.currentTimeMillis();
            // Group labels and sort names are looked up for the same id list as the contacts
            // query.
            HashMap groupsById = GroupLoader.loadGroups(resolver, idList);
            HashMap<Integer, ContactEntry> namesById = ContactNames.queryNamesByIds(resolver, idList);

            // Sort keys and group labels are assigned only inside this branch.
            if (namesById != null) {

                // Setup regexp once.
                first_group = Pattern.compile("[ぁ-んァ-ンｦ-ﾝ]");
                // The first pattern spans all hiragana, katakana and half-width katakana. The
                // others split that span into kana rows, which computeSortKey tries in order.
                second_group = Pattern.compile("[ぁ-おァ-オｧ-ｵ]");
                third_group = Pattern.compile("[か-ごカ-ゴｶ-ｺ]");
                fourth_group = Pattern.compile("[さ-ぞサ-ゾｻ-ｿ]");
                fifth_group = Pattern.compile("[た-どタ-ドﾀ-ﾄ]");
                sixth_group = Pattern.compile("[な-のナ-ノﾅ-ﾉ]");
                seventh_group = Pattern.compile("[は-ぽハ-ポﾊ-ﾎ]");
                eighth_group = Pattern.compile("[ま-もマ-モﾏ-ﾓ]");
                nineth_group = Pattern.compile("[ゃ-よャ-ヨｬ-ﾖ]");
                tenth_group = Pattern.compile("[ら-ろラ-ロﾗ-ﾛ]");
                // Digits and Latin letters match in both their ASCII and full-width forms.
                digit_regex = Pattern.compile("[0-9０-９]");
                latin_regex = Pattern.compile("[A-Za-zＡ-Ｚａ-ｚ]");

                for (int i = 0; i < result.size(); i++) {

                    Contact entry = result.get(i);
                    // The id is parsed to an int so it matches the Integer keys of namesById; the
                    // groups map is looked up with the same boxed value, and contacts missing from
                    // it get the GROUP_UNDETECTED label.
                    int id = Integer.valueOf(entry.getId());

                    if (namesById.containsKey(id)) {

                        ContactEntry nameEntry = namesById.get(id);

                        // The provider's sort name is preferred, and a null or empty one falls
                        // back to the display name.
                        if (nameEntry.getSortName() == null || (nameEntry
                                .getSortName().isEmpty())) {

                            sortName = entry.getDisplayName();
                        } else {

                            sortName = nameEntry.getSortName();
                        }

                        entry.computeSortKey(sortName, first_group, second_group, third_group,
                                fourth_group, fifth_group, sixth_group, seventh_group, eighth_group,
                                nineth_group, tenth_group, digit_regex, latin_regex);

                    } else {

                        // A contact with no name row is keyed from the sort name of a ContactEntry
                        // built from empty strings.
                        entry.computeSortKey(new ContactEntry("", "").getSortName(), first_group, second_group,
                                third_group, fourth_group, fifth_group, sixth_group, seventh_group,
                                eighth_group, nineth_group, tenth_group, digit_regex, latin_regex);

                    }

                    // Prepare the group label.
                    entry.setGroups(groupsById.containsKey(id) ? (String) groupsById.get(id) :
                            SpecialGroup.GROUP_UNDETECTED.getValue());

                }
            }

            // Logs the elapsed time, the number of groups and the number of contacts through
            // logError under the tag TIME.
            AppUtils.logError("TIME", "time:" + (System.currentTimeMillis() - start) +
                    " ; hashsize:" + groupsById.size() + "; itemsize:" + result.size());
            return result;
        }
    }

    /**
     * Stores the information retained from each contact.
     */
    public static class Contact {

        private String id;
        private String displayName;
        /**
         * A row or bucket character followed by the full sort name, set only by computeSortKey.
         */
        private String sortKey;
        private String groups;
        private String photoUri;
        private String subLabel;
        /**
         * 4 for kana, 3 for digits, 2 for Latin and 1 for others; it stays 0 until computeSortKey
         * runs.
         */
        private int sortBucket = 0;
        private int hasPhone;
        private boolean marked;

        public Contact(String id, String displayName, String photoUri) {

            this.id = id;
            this.displayName = displayName;
            this.photoUri = photoUri;
        }

        public String getId() {

            return id;
        }

        public String getDisplayName() {

            return displayName;
        }

        public String getGroups() {

            return groups;
        }

        public int getHasPhone() {

            return hasPhone;
        }

        public String getPhotoUri() {

            return photoUri;
        }

        public String getSubLabel() {

            return subLabel;
        }

        public String getSortKey() {

            return sortKey;
        }

        public int getSortBucket() {

            return sortBucket;
        }

        public boolean isMarked() {

            return marked;
        }

        public void setId(String id) {

            this.id = id;
        }

        public void setDisplayName(String name) {

            this.displayName = name;
        }

        public void setGroups(String groups) {

            this.groups = groups;
        }

        public void setHasPhone(int hasPhone) {

            this.hasPhone = hasPhone;
        }

        public void setMarked(boolean marked) {

            this.marked = marked;
        }

        public void setPhotoUri(String photoUri) {

            this.photoUri = photoUri;
        }

        public void setSubLabel(String subLabel) {

            this.subLabel = subLabel;
        }

        /**
         * Classifies only the first character of name, while fullName keeps the whole name for the
         * key. For example, "さとう" gives bucket 4 and key "ささとう", and "１２３" gives bucket 3 and key
         * "1１２３".
         */
        public void computeSortKey(String name, Pattern first_group, Pattern second_group, Pattern third_group,
                                   Pattern fourth_group, Pattern fifth_group, Pattern sixth_group,
                                   Pattern seventh_group, Pattern eighth_group, Pattern nineth_group,
                                   Pattern tenth_group, Pattern digit_regex, Pattern latin_regex) {

            // Set the sort bucket and key.
            String fullName = name;
            String tempKey = null;
            int bucket = 0;
            if (name != null && name.length() > 0) {

                // From here on, name holds only its first character.
                name = name.substring(0, 1);

                // The row patterns are tried in order only after this kana check passes, so a kana
                // in no row pattern, such as ん or ヲ, falls through to "わ".
                if (first_group.matcher(name).matches()) {

                    bucket = 4;
                    // jp row a
                    if (second_group.matcher(name).matches()) {

                        tempKey = "あ";
                    } else
                        // jp row ka
                        if (third_group.matcher(name).matches()) {

                            tempKey = "か";
                        } else
                            // jp row sa
                            if (fourth_group.matcher(name).matches()) {

                                tempKey = "さ";
                            } else
                                // jp row ta
                                if (fifth_group.matcher(name).matches()) {

                                    tempKey = "た";
                                } else
                                    // jp row na
                                    if (sixth_group.matcher(name).matches()) {

                                        tempKey = "な";
                                    } else
                                        // jp row ha
                                        if (seventh_group.matcher(name).matches()) {

                                            tempKey = "は";
                                        } else
                                            // jp row ma
                                            if (eighth_group.matcher(name).matches()) {

                                                tempKey = "ま";
                                            } else
                                                // jp row ya
                                                if (nineth_group.matcher(name).matches()) {

                                                    tempKey = "や";
                                                } else
                                                    // jp row ra
                                                    if (tenth_group.matcher(name).matches()) {

                                                        tempKey = "ら";
                                                    } else {

                                                        // Covers the kana after the ra row, plus any other
                                                        // kana the row patterns above leave out.
                                                        tempKey = "わ";
                                                    }
                } else if (digit_regex.matcher(name).matches()) {

                    bucket = 3;
                    // NFKC turns a full-width digit into its ASCII form, so "１" and "1" give the
                    // same key character.
                    tempKey = Normalizer.normalize(name, Normalizer.Form.NFKC);
                } else if (latin_regex.matcher(name).matches()) {

                    // Keep latin chars separate.
                    bucket = 2;
                    tempKey = Normalizer.normalize(name, Normalizer.Form.NFKC);

                } else {

                    // Any other first character, such as a kanji or a symbol, gets "#" and the
                    // lowest bucket.
                    tempKey = "#";
                    bucket = 1;
                }


            } else {

                tempKey = "#";
                bucket = 1;
            }

            // String concatenation turns a null name into the key "#null"; an empty name gives
            // "#".
            sortKey = tempKey + fullName;
            sortBucket = bucket;
        }
    }
}
