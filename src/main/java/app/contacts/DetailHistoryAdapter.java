/*
 * Fills rows of a call detail list, one per CallHistoryItem, with the full date and time and
 * either the record's name or a display form of its number. No view holder is kept, so each call
 * looks up the child views again from the row, which may be recycled. When a number is present,
 * the store parses it through CallNumberInfo, and the prefix flags pick which expand area and
 * divider appear, as in the main history list. Here the raw number is parsed without being
 * formatted first.
 */
package app.contacts;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.CallManager;
import model.CallHistoryItem;
import app.numbers.CallNumberInfo;
import res.IdRes;
import res.LayoutRes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DetailHistoryAdapter extends ArrayAdapter<CallHistoryItem> {
    private List<CallHistoryItem> records;
    private LayoutInflater inflater;
    private CallManager store;

    public DetailHistoryAdapter(Context context, List<CallHistoryItem> records) {
        super(context, 0, records);
        this.records = records;
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.store = new CallManager(context);
    }

    /**
     * The pattern gives a four-digit year, month and day, then a 24-hour time down to the second.
     */
    private String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(date);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CallHistoryItem record = getItem(position);

        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.callHistoryDetailItem, parent, false);
        }

        TextView dateTV = (TextView) convertView.findViewById(IdRes.dateText);
        // Both dividers and the detail area are cast to TextView, so the layout must use TextView
        // at those ids or the cast throws ClassCastException.
        TextView topDivider = (TextView) convertView.findViewById(IdRes.topDivider);
        TextView bottomDivider = (TextView) convertView.findViewById(IdRes.bottomDivider);
        TextView detailArea = (TextView) convertView.findViewById(IdRes.detailArea);
        TextView recordTV = (TextView) convertView.findViewById(IdRes.recordText);
        ImageView typeIcon = (ImageView)convertView.findViewById(IdRes.typeIcon);

        dateTV.setText(formatDateTime(record.getDate()));
        String name = "";
        String number =  record.getNumber();
        // With no number, the stored name is shown, without marks. It falls back to an empty
        // string when the name is null or empty.
        if (TextUtils.isEmpty(number)) {
            name = record.getName();
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            convertView.findViewById(IdRes.expandArea).setVisibility(View.GONE);
            detailArea.setVisibility(View.GONE);
        } else {
            CallNumberInfo numberInfo = new CallNumberInfo(number);
            store.parseNumberInfo(numberInfo);
            name = numberInfo.getDisplayText();

            View expandArea = convertView.findViewById(IdRes.expandArea);
            // has186Prefix is tested before has184Prefix; with neither flag the expand area hides,
            // and the detail area depends on hasPrefix alone.
            if (numberInfo.has186Prefix) {
                expandArea.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.GONE);
            } else if (numberInfo.has184Prefix) {
                expandArea.setVisibility(View.VISIBLE);
                topDivider.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.GONE);
            } else {
                expandArea.setVisibility(View.GONE);
            }
            detailArea.setVisibility(numberInfo.hasPrefix ? View.VISIBLE : View.GONE);
        }
        // The text is set on every bind, so a recycled row never keeps the previous record's name.
        recordTV.setText(name);
        return convertView;
    }
}
