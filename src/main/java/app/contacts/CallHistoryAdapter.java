/*
 * Fills one row of a call history list per CallHistoryItem: the stored name or a parsed form of
 * the number, a repeat count, the month and day, a number label, a call-type icon and a status
 * icon. getView builds a CallHistoryViewHolder once per inflated row and keeps it in the row's
 * tag, so recycled rows skip the view lookups. Rows without a stored name run the number through
 * CallManager and CallNumberInfo, and the prefix flags decide which expand area and divider show.
 * The menu button opens the details screen for the row's record with startActivityForResult, so
 * the context must be an Activity.
 */
package app.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.CallManager;
import a7.PhoneType;
import model.CallHistoryItem;
import app.numbers.CallNumberInfo;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.activity.CallHistoryDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CallHistoryAdapter extends ArrayAdapter<CallHistoryItem> {
    private List<CallHistoryItem> records;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Parses number prefixes for rows without a name; getView also makes its own CallManager on
     * each call for formatting and the prefix check.
     */
    private CallManager store;
    /**
     * When true, each newly inflated row looks up its checkbox and makes it visible, and every
     * bind copies the record's checked state into it.
     */
    public boolean showCheckBoxes;

    public CallHistoryAdapter(Context context, List<CallHistoryItem> records, boolean showCheckBoxes) {
        super(context, 0, records);
        this.records = records;
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.showCheckBoxes = showCheckBoxes;
        this.store = new CallManager(context);
    }

    /**
     * Caches one row's child views; it is stored as the row view's tag so a recycled row reuses
     * the same lookups.
     */
    class CallHistoryViewHolder {
        TextView nameView;
        TextView countView;
        TextView dateView;
        TextView labelView;
        ImageView typeIcon;
        ImageView statusIcon;
        View expandArea;
        View topDivider;
        View bottomDivider;
        View detailArea;
        ImageButton menuButton;
        CheckBox checkBox;
    }

    /**
     * Keeps only the two-digit month and day separated by a slash, with no year or time; a new
     * formatter is made on each call.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        return sdf.format(date);
    }

    /**
     * Empties the adapter, then adds every item of the collection; by default ArrayAdapter
     * notifies the list after each of these changes.
     */
    public void replaceAll(List<CallHistoryItem> collection) {
        clear();
        addAll(collection);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CallHistoryItem record = getItem(position);
        CallHistoryViewHolder holder;
        CallManager callManager = new CallManager(context);

        if (convertView == null) {
            holder = new CallHistoryViewHolder();
            convertView = inflater.inflate(LayoutRes.callHistoryItem, parent, false);

            holder.nameView = (TextView) convertView.findViewById(IdRes.nameText);
            holder.countView = (TextView) convertView.findViewById(IdRes.countText);
            holder.dateView = (TextView) convertView.findViewById(IdRes.dateText);
            holder.labelView = (TextView) convertView.findViewById(IdRes.labelText);
            holder.typeIcon = (ImageView) convertView.findViewById(IdRes.typeIcon);
            holder.statusIcon = (ImageView) convertView.findViewById(IdRes.statusIcon);
            holder.expandArea = convertView.findViewById(IdRes.expandArea);
            holder.topDivider = convertView.findViewById(IdRes.topDivider);
            holder.bottomDivider = convertView.findViewById(IdRes.bottomDivider);
            holder.detailArea = convertView.findViewById(IdRes.detailArea);
            if (this.showCheckBoxes) {
                holder.checkBox = (CheckBox) convertView.findViewById(IdRes.historyCheckBox);
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (CallHistoryViewHolder) convertView.getTag();
        }

        // Looked up and rebound on every call, not only at inflation, because the listener
        // captures this position's record; a recycled row would otherwise open the record it
        // showed before.
        holder.menuButton = (ImageButton) convertView.findViewById(IdRes.menuButton);
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OCNApplication.sendScreenView(context, "2-3 発信履歴詳細");

                Intent intent = new Intent();
                // The record travels as an intent extra, so CallHistoryItem must be Serializable
                // or Parcelable; request code 15 is returned to the Activity's onActivityResult.
                intent.putExtra("KEY_INTENT_CALL_HISTORY_MODEL", record);
                intent.setClass(context, CallHistoryDetailsActivity.class);
                ((Activity)context).startActivityForResult(intent, 15);
            }
        });
        String name;
        // A non-empty stored name is shown as is and hides both the expand and detail areas, which
        // a recycled row may still show from its previous record.
        if ((record.getName()) != null && !record.getName().isEmpty()) {
            name = record.getName();
            holder.expandArea.setVisibility(View.GONE);
            holder.detailArea.setVisibility(View.GONE);
        } else {
            // Without a name, the number is formatted, wrapped in CallNumberInfo and parsed by the
            // store; the text shown is the info's display text, not the formatted number.
            name = callManager.formatNumber(record.getNumber(), false);
            CallNumberInfo number = new CallNumberInfo(name);
            this.store.parseNumberInfo(number);
            name = number.getDisplayText();
            // has186Prefix is checked first, so a number with both flags gets the bottom-divider
            // layout; with neither flag the expand area is hidden.
            if (number.has186Prefix) {
                holder.expandArea.setVisibility(View.VISIBLE);
                holder.bottomDivider.setVisibility(View.VISIBLE);
                holder.topDivider.setVisibility(View.GONE);
            } else if (number.has184Prefix) {
                holder.expandArea.setVisibility(View.VISIBLE);
                holder.topDivider.setVisibility(View.VISIBLE);
                holder.bottomDivider.setVisibility(View.GONE);
            } else {
                holder.expandArea.setVisibility(View.GONE);
            }
            // The detail area follows hasPrefix alone, apart from the two specific flags.
            holder.detailArea.setVisibility(number.hasPrefix ? View.VISIBLE : View.GONE);
        }

        holder.nameView.setText(name);
        holder.nameView.requestLayout();

        // The count appears only above one: a record with count 3 shows "(3)", while 0 or 1 hides
        // the view.
        if (record.getCount() > 1) {
            String count = "(" + record.getCount() + ")";
            holder.countView.setText(count);
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }

        holder.dateView.setText(formatDate(record.getDate()));

        String numberType = record.getNumberType();
        String label = record.getNumberLabel();
        // A stored label wins; otherwise numberType must be a decimal integer string, because
        // Integer.valueOf throws NumberFormatException on anything else.
        if (label != null && !label.equals("")) {
            holder.labelView.setText(label);
        } else if (null != numberType && !numberType.equals("")) {
            Integer labelId = PhoneType.toLabelId(Integer.valueOf(numberType));
            // The default label is used when the name is null, equals the placeholder name string,
            // or the type maps to no label resource.
            if (record.getName() == null || record.getName().equals(context.getResources().getString(StringRes.placeholderName)) || labelId == null) {
                holder.labelView.setText(context.getString(StringRes.defaultLabel));
            } else {
                holder.labelView.setText(context.getString(labelId));
            }
        } else {
            holder.labelView.setText(context.getString(StringRes.defaultLabel));
        }

        // The call type is compared with the string "1"; any other value, including an empty one,
        // gets the other icon.
        if (record.getCallType().equals(String.valueOf(1))) {
            holder.typeIcon.setImageResource(DrawableRes.typeOneIcon);
        } else {
            holder.typeIcon.setImageResource(DrawableRes.typeOtherIcon);
        }

        // The status icon reflects CallManager's check on the raw, unformatted number.
        if (callManager.isPrefixed(record.getNumber())) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        if (showCheckBoxes) {
            // The checked state is read from records by position rather than through getItem.
            holder.checkBox.setChecked(records.get(position).isChecked());
        }
        return convertView;
    }
}
