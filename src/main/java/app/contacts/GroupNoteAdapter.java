/*
 * Shows each group as a row with its title and, in the note field, its account name, reading the
 * list handed to the constructor; views are looked up once per new row and kept in a holder tag.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import res.IdRes;
import res.LayoutRes;

import java.util.ArrayList;

public class GroupNoteAdapter extends ArrayAdapter<GroupListAdapter.GroupInfo>
{
    private LayoutInflater inflater;
    /**
     * Same list object passed to the superclass, read by position in getView.
     */
    private ArrayList<GroupListAdapter.GroupInfo> groups;
    private Context context;

    public GroupNoteAdapter(Context context, int textViewResourceId,
                            ArrayList<GroupListAdapter.GroupInfo> objects)  {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.groups = objects;
        this.inflater =
                (LayoutInflater)context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NoteRowHolder holder = null;

        if (convertView == null) {
            // Inflated with no parent, so the layout params in the row's root XML are not applied.
            convertView = inflater.inflate(LayoutRes.group_note_row, null);

            holder = new NoteRowHolder();

            holder.titleView = (TextView)convertView.findViewById(IdRes.title);
            holder.noteView = (TextView)convertView.findViewById(IdRes.note);

            convertView.setTag(holder);
        } else {
            holder = (NoteRowHolder)convertView.getTag();
        }

        // set values to row
        GroupListAdapter.GroupInfo   info  = groups.get(position);
        // A null entry skips both setText calls, so a recycled row keeps the text it showed
        // before.
        if (info != null) {
            holder.titleView.setText(info.getTitle());
            holder.noteView.setText(info.getAccountName());
        }

        return convertView;

    }

    class NoteRowHolder {
        TextView titleView;
        TextView noteView;
    }

}
