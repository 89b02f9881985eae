/*
 * Shows a list of AccountEntry rows, each with name, type and a checkbox whose state comes from
 * the entry's selected value. Row views are inflated once and their children cached in a holder
 * stored in the view's tag. Checkbox taps go to the OnItemCheckListener with the new checked state
 * and the row position; the adapter does not change the entry itself, so the listener has to
 * update it.
 */
package app.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import model.AccountEntry;
import res.IdRes;
import res.LayoutRes;

import java.util.ArrayList;

public class CheckableItemAdapter extends ArrayAdapter<AccountEntry> {
    private Context context;
    /**
     * The same list handed to ArrayAdapter; getView reads entries from it by position.
     */
    private ArrayList<AccountEntry> items;
    private int resourceId;
    private OnItemCheckListener listener;

    public CheckableItemAdapter(Context context , int resource, ArrayList<AccountEntry> entries, int displayResId, OnItemCheckListener listener){
        super(context,resource,entries);
        this.context = context;
        this.items = entries;
        this.resourceId = displayResId;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final CheckableItemViewHolder viewHolder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            view = inflater.inflate(LayoutRes.checkableItem, null);

            viewHolder = new CheckableItemViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(IdRes.itemCheckBox);
            viewHolder.titleView = (TextView) view.findViewById(IdRes.itemTitle);
            viewHolder.subtitleView = (TextView) view.findViewById(IdRes.itemSubtitle);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CheckableItemViewHolder) view.getTag();
        }

        final AccountEntry item = items.get(position);
        if (item != null) {
            viewHolder.titleView.setText(item.getName());
            viewHolder.subtitleView.setText(item.getType());
            // Only a selected value of exactly 1 counts as checked; any other value leaves the box
            // unchecked.
            viewHolder.checkBox.setChecked(item.getSelected() == 1);

            // Rebound on each call so the captured position matches the row now shown; a null
            // entry leaves the previous texts and listener in place.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the box's state after the click has already toggled it.
                    listener.onItemChecked(viewHolder.checkBox.isChecked(), position);
                }
            });
        }
        return view;
    }

    class CheckableItemViewHolder {
        TextView titleView;
        TextView subtitleView;
        CheckBox checkBox;
    }

    public interface OnItemCheckListener {
        void onItemChecked(boolean isChecked, int position);
    }
}
