/*
 * Shows each account entry as a list row, with its name as the title and its type as the subtitle.
 * getView inflates a row only when there is no recycled view to reuse. It caches the two text
 * views in a holder stored as the view's tag, and on reuse reads that holder back so only the text
 * is rewritten.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import model.AccountEntry;
import res.IdRes;
import res.LayoutRes;

import java.util.ArrayList;

public class AccountListAdapter extends
        ArrayAdapter<AccountEntry> {

    /**
     * This is the same list handed to the superclass, and getView reads its rows from it by
     * position.
     */
    private ArrayList<AccountEntry> items;
    private Context context;

    class AccountViewHolder {
        TextView titleView;
        TextView subtitleView;
    }

    public AccountListAdapter(Context context, int textViewResourceId,
                            ArrayList<AccountEntry> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountViewHolder holder;
        View v;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent drops the root layout parameters from the row layout.
            v = inflater.inflate(LayoutRes.group_list_item, null);
            holder = new AccountViewHolder();
            holder.titleView = (TextView) v.findViewById(IdRes.title);
            holder.subtitleView = (TextView) v.findViewById(IdRes.subtitle);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (AccountViewHolder) v.getTag();
        }
        // A null entry leaves the recycled row showing the text of whatever it last displayed.
        AccountEntry entry = items.get(position);
        if (entry != null) {
            holder.titleView.setText(entry.getName());
            holder.subtitleView.setText(entry.getType());
        }
        return v;
    }
}
