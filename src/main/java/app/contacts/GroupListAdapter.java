/*
 * Shows groups as rows with a colour bar, a title and a member count, and marks selected groups
 * with a highlight colour and an inset colour bar. GroupInfo carries each group's fields, and its
 * Parcelable methods write and read them in one fixed order so groups can pass through a Parcel.
 * getView reuses rows through a GroupRowHolder tag and reads each row's data from the list given
 * to the constructor.
 */
package app.contacts;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.ColorRes;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;

import java.util.ArrayList;

public class GroupListAdapter extends ArrayAdapter<GroupListAdapter.GroupInfo>
{
    public static class GroupInfo implements Parcelable
    {
        /**
         * The public constructor does not set this, so it stays 0 until setRank is called.
         */
        private int rank;
        private String id;
        private String color;
        private int readOnly;
        private String title;
        private String accountName;
        private int memberCount;
        private String accountType;
        /**
         * Decides the highlight in getView, and is kept across parcelling.
         */
        private boolean selected;

        public GroupInfo(String id, String title, int memberCount, String color, int readOnly, String accountName, String accountType) {
            this.id = id;
            this.title = title;
            this.memberCount = memberCount;
            this.color = color;
            this.readOnly = readOnly;
            this.accountName = accountName;
            this.accountType = accountType;
        }

        /**
         * The read order must match writeToParcel exactly: id, title, color, readOnly, memberCount,
         * accountName, accountType, selected, rank. Changing one side without the other shifts
         * every later field.
         */
        public GroupInfo(Parcel in) {
            id = in.readString();
            title = in.readString();
            color = in.readString();
            readOnly = in.readInt();
            memberCount = in.readInt();
            accountName = in.readString();
            accountType = in.readString();
            // selected is written as the byte 1 or 0, and any nonzero byte reads back as true.
            selected = in.readByte() != 0;
            rank = in.readInt();
        }

        public String getAccountName() {
            return accountName;
        }

        public String getAccountType() {
            return accountType;
        }

        public String getColor() {
            return color;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getReadOnly() {
            return readOnly;
        }

        public int getRank() {
            return rank;
        }

        public int getMemberCount() {
            return memberCount;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written to the parcel.
            return 0;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setMemberCount(int memberCount) {
            this.memberCount = memberCount;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(color);
            dest.writeInt(readOnly);
            dest.writeInt(memberCount);
            dest.writeString(accountName);
            dest.writeString(accountType);
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeInt(rank);
        }

        /**
         * Parcelable requires a public static CREATOR field; Android uses it to rebuild single
         * GroupInfo objects and arrays of them.
         */
        public static final Parcelable.Creator<GroupInfo> CREATOR
                = new Parcelable.Creator<GroupInfo>() {
            @Override
            public GroupInfo createFromParcel(Parcel in) {
                return new GroupInfo(in);
            }

            @Override
            public GroupInfo[] newArray(int size) {
                return new GroupInfo[size];
            }
        };
    }

    private LayoutInflater inflater;
    /**
     * This is the same list handed to the superclass, and getView reads rows from it by position.
     */
    private ArrayList<GroupInfo> groups;
    private Context context;

    public GroupListAdapter(Context context, int textViewResourceId,
                             ArrayList<GroupInfo> objects)  {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.inflater = 
        (LayoutInflater)context.getSystemService
          (Context.LAYOUT_INFLATER_SERVICE);
        this.groups = objects;
    }
  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupRowHolder holder = null;

        if (convertView == null) {
          // Inflating with a null parent drops the root layout parameters from group_row.
          convertView = inflater.inflate(LayoutRes.group_row, null);

          holder = new GroupRowHolder();

            holder.colorBar = (LinearLayout)convertView.findViewById(IdRes.color_bar);
            holder.highlightBar = (LinearLayout)convertView.findViewById(IdRes.highlight_bar);
            holder.titleView = (TextView)convertView.findViewById(IdRes.title);
            holder.countView = (TextView)convertView.findViewById(IdRes.member_count);

          convertView.setTag(holder);
        } else {
          holder = (GroupRowHolder)convertView.getTag();
        }

        // set values to row
        GroupInfo info  = groups.get(position);
        // A null entry leaves the reused row showing whatever it last displayed.
        if (info != null) {
            holder.titleView.setText(info.getTitle());
            holder.countView.setText("(" + info.getMemberCount() + ")");
            // A null or empty colour falls back to group_default. Color.parseColor accepts forms
            // such as "#RRGGBB" and throws IllegalArgumentException for a string it cannot parse.
            if (info.getColor() != null && !info.getColor().equals("")) {
                holder.colorBar.setBackgroundColor(Color.parseColor(info.getColor()));
            } else {
                holder.colorBar.setBackgroundColor(context.getResources().getColor(ColorRes.group_default));
            }

            if (info.isSelected()) {
                holder.highlightBar.setBackgroundColor(context.getResources().getColor(ColorRes.group_selected));
                // The cast requires the colour bar's parent in group_row to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        holder.colorBar.getLayoutParams();
                // The same group_selected_margin value is used for all four margins.
                int padding = context.getResources().getDimensionPixelSize(DimenRes.group_selected_margin);

                layoutParams.setMargins(padding, padding, padding,  padding);

                holder.colorBar.setLayoutParams(layoutParams);
            } else {
                holder.highlightBar.setBackgroundColor(context.getResources().getColor(ColorRes.group_unselected));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        holder.colorBar.getLayoutParams();

                // Reused rows need their margins reset explicitly; otherwise a row that once
                // showed a selected group would keep its inset.
                layoutParams.setMargins(0, 0, 0, 0);

                holder.colorBar.setLayoutParams(layoutParams);
            }
        }

        return convertView;

    }

    /**
     * Caches the row's views so that reused rows skip the findViewById lookups.
     */
    class GroupRowHolder {
        LinearLayout colorBar;
        LinearLayout highlightBar;
        TextView titleView;
        TextView countView;
    }

}
