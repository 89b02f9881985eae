/*
 * Loads the stored favorites and shows them as rows with a photo, a name and optional check views.
 * loadFavorites sorts the favorite table by rank and loads each contact's details through
 * ContactDetailsLoader. It then splits the favorites into items whose account is selected and
 * items whose contact id is zero or less, and the caller builds the adapter from such a list. The
 * adapter reads the same list it gives its superclass; replaceItems and setCheckable change the
 * state in place and ask the list to redraw.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import model.AccountEntry;
import app.calldb.DatabaseManager;
import app.calldb.FavoriteEntry;
import app.common.AppUtils;
import app.common.BitmapDecoder;
import model.ContactDetails;
import model.ContactPhoto;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import contacts.lookup.ContactDetailsLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows a list of favorite items with their photo and name.
 */
public class FavoriteListAdapter extends ArrayAdapter<FavoriteListAdapter.FavoriteItem> {

    /**
     * The constructor always replaces this with the caller's list, so the initial empty list is
     * never used.
     */
    private ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>();
    private Context context;
    private boolean checkable;
    private LayoutInflater inflater;

    /**
     * Caches a row's views in the row tag, so recycled rows skip findViewById.
     */
    private class FavoriteViewHolder {

        ImageView photoView;
        TextView nameView;
        View checkBox;
        View checkMark;
    }

    /**
     * The data a row needs from a favorite; loadFavorites supplies anonymous implementations
     * backed by the loaded details.
     */
    public interface FavoriteItem {

        String getName();

        int getContactId();

        ContactPhoto getPhotoData();
    }

    public interface FavoritesLoadedListener {

        void onFavoritesLoaded(ArrayList<FavoriteItem> active, ArrayList<FavoriteItem> empty);
    }

    /**
     * Runs on the calling thread and loads details for each favorite before returning. The
     * listener gets active favorites and favorites with no contact id.
     */
    public static void loadFavorites(final Context context, final FavoritesLoadedListener listener) {

        // Read once, before the loop, so every favorite is checked against the same account
        // selection.
        final ArrayList<AccountEntry> storedAccounts = AppUtils.getSelectedAccounts(context);
        final ArrayList<FavoriteItem> activeItems = new ArrayList<FavoriteItem>();
        final ArrayList<FavoriteItem> emptyItems = new ArrayList<FavoriteItem>();
        final ArrayList<FavoriteEntry> list = DatabaseManager.getFavoriteTable(context).getFavorites();
        // Highest rank first.
        Collections.sort(list, new Comparator<FavoriteEntry>() {
            @Override
            public int compare(FavoriteEntry lhs, FavoriteEntry rhs) {
                // Comparing with < and > avoids the int overflow that subtracting ranks far apart
                // could cause. Equal ranks keep their table order because Collections.sort is
                // stable.
                if (lhs.getRank() < rhs.getRank()) {
                    return 1;
                }
                if (lhs.getRank() > rhs.getRank()) {
                    return -1;
                }
                return 0;
            }
        });

        for (int i = 0; i < list.size(); i++) {
            // Each favorite gets a new details object, captured by the item made for it, so every
            // item keeps its own contact.
            final ContactDetails details = new ContactDetails();
            // Favorite item ids must parse as int, or parseInt throws.
            final int id = Integer.parseInt(list.get(i).getItemId());
            details.setContactId(id);
            // The branch below tests details.getContactId() after this call rather than the parsed
            // id, so the value the loader leaves there decides which list the favorite goes to.
            ContactDetailsLoader.load(context, details);

            // Entries with a positive contact id are kept only when their account is selected;
            // unselected ones are dropped entirely. An id of zero or less goes to the second
            // list.
            if (details.getContactId() > 0) {
                // Keep only entries whose account is selected.
                boolean registered = AppUtils.isAccountSelected(storedAccounts, details.getAccount());

                if (registered) {

                    // These items read the loaded details on every call rather than copying them.
                    activeItems.add(new FavoriteItem() {
                        @Override
                        public ContactPhoto getPhotoData() {
                            return details.getPhoto();
                        }

                        @Override
                        public int getContactId() {
                            return details.getContactId();
                        }

                        @Override
                        public String getName() {
                            String name = details.getName().getDisplayName();
                            // TextUtils.isEmpty already covers null, so both a missing and an
                            // empty display name show the no-name string.
                            if (name == null || TextUtils.isEmpty(name)) {
                                name = context.getResources().getString(StringRes.no_name);
                            }

                            return name;
                        }
                    });
                }
            } else {
                // For these items getContactId returns the favorite's parsed id,
                // and both name and photo are null.
                emptyItems.add(new FavoriteItem() {
                    @Override
                    public ContactPhoto getPhotoData() {
                        return null;
                    }

                    @Override
                    public int getContactId() {
                        // Returns the id parsed from the favorite and captured as final, which can
                        // differ from the value the loader left in details.
                        return id;
                    }

                    @Override
                    public String getName() {
                        return null;
                    }
                });
            }
        }

        // Both lists are handed over even when they are empty; with no listener the loaded items
        // are dropped.
        if (listener != null) {
            listener.onFavoritesLoaded(activeItems, emptyItems);
        }
    }

    public FavoriteListAdapter(Context context, ArrayList<FavoriteItem> objects) {
        // Passes -1 as the resource because getView inflates its own layout.
        super(context, -1, objects);
        // Shares the caller's list with the superclass. replaceItems edits it in place, so the
        // caller's list changes too.
        items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkable = false;
        this.context = context;
    }

    @Override
    public FavoriteItem getItem(int position) {
        // items is null only if the constructor got a null list; getCount then reports 0 rows.
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Shows or hides the check views of all rows.
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    /**
     * Passing the adapter's own list empties it, because clear runs before addAll.
     */
    public void replaceItems(ArrayList<FavoriteItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FavoriteViewHolder holder;
        View rowView;
        // A row is inflated only when the list has none to recycle; otherwise the holder stored in
        // the row's tag is reused.
        if (convertView == null) {

            rowView = inflater.inflate(LayoutRes.account_list_item, parent, false);
            holder = new FavoriteViewHolder();

            holder.photoView = (ImageView) rowView.findViewById(IdRes.photo);
            holder.nameView = (TextView) rowView.findViewById(IdRes.name);
            holder.checkBox = rowView.findViewById(IdRes.check_box);
            holder.checkMark = rowView.findViewById(IdRes.check_mark);
            rowView.setTag(holder);
        } else {

            rowView = convertView;
            holder = (FavoriteViewHolder) rowView.getTag();
        }

        // Visibility is set on every bind because rows are recycled.
        if (checkable) {

            // We want to show the favorite checks now.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {

            // Otherwise, hide them.
            holder.checkBox.setVisibility(View.GONE);
            holder.checkMark.setVisibility(View.GONE);
        }

        // The name is read from the item on each bind, so an active item shows the current
        // details. An item from the second list returns null, and the row then shows no text.
        String name = items.get(position).getName();
        holder.nameView.setText(name);
        // getPhotoData must be non-null. Null image bytes fall back to the default photo.
        byte[] data = items.get(position).getPhotoData().getData();
        // The bytes are decoded on the UI thread at every bind. If they are not an image, the
        // decoder returns null and the view is cleared.
        if (data != null) {
            holder.photoView.setImageBitmap(BitmapDecoder.decode(data));
        } else {
            // Glide loads the default drawable into the same view, so a recycled row does not keep
            // the previous contact's photo.
            Glide.with(context)
                    .load(DrawableRes.default_photo)
                    .into(holder.photoView);
        }

        return rowView;
    }
}
