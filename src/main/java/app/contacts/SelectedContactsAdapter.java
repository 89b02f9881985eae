/*
 * Lists contacts with a photo, a name and a remove button, reading and editing the list passed to
 * its constructor. A remove tap unmarks that contact and deletes it from this list, which is the
 * same object the ArrayAdapter base holds, so getCount shrinks before the redraw; any other holder
 * of the list sees the removal too.
 */
package app.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

public class SelectedContactsAdapter extends ArrayAdapter<ContactListAdapter.Contact> {

    /**
     * The empty initial list is replaced by the constructor's argument.
     */
    private ArrayList<ContactListAdapter.Contact> selected = new ArrayList<ContactListAdapter.Contact>();
    private Context context;
    private LayoutInflater inflater;

    public SelectedContactsAdapter(Context context, int resource, ArrayList<ContactListAdapter.Contact> objects) {
        super(context, resource, objects);

        this.context = context;
        this.inflater =
                (LayoutInflater)context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        this.selected = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SelectedRowHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.selected_contact_row, null);
            holder = new SelectedRowHolder();

            holder.removeButton = (TextView)convertView.findViewById(IdRes.remove_button);
            holder.rowView = (LinearLayout)convertView.findViewById(IdRes.row_layout);
            holder.photoView = (ImageView)convertView.findViewById(IdRes.photo);
            holder.nameView = (TextView)convertView.findViewById(IdRes.name);

            convertView.setTag(holder);
        }
        else {
            holder = (SelectedRowHolder)convertView.getTag();
        }

        // Final so the remove listener captures this bind's contact rather than a position that
        // may shift after removals.
        final ContactListAdapter.Contact contact = selected.get(position);
        if (contact != null) {
            holder.nameView.setText(contact.getDisplayName());
            String photoUri = contact.getPhotoUri();
            // Same URI rule as the picker: every "/photo" is stripped before decoding, e.g.
            // ".../contacts/12/photo" becomes ".../contacts/12"; a null URI loads the default
            // photo.
            RequestBuilder<Drawable> req = photoUri != null ? Glide.with(context).load(Uri.decode(photoUri.replace("/photo", ""))) :
                    Glide.with(context).load(DrawableRes.default_photo);

            req.into(holder.photoView);
            // The tap unmarks the contact bound to this row and removes it from the shared list,
            // then redraws.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   contact.setMarked(false);
                   // ArrayList.remove(Object) drops only the first element equal to contact.
                   selected.remove(contact);
                    notifyDataSetChanged();
                }

            });
        }

        return convertView;
    }

    class SelectedRowHolder
    {
        TextView removeButton;
        LinearLayout rowView;
        TextView nameView;
        ImageView photoView;
    }
}
