/*
 * Shows groups as check box rows with a title and an account line, reading the list given to the
 * constructor. A check box tap only passes the row position to the SelectionListener; the adapter
 * never changes a group's selected flag itself, so the checked state follows isSelected on the
 * next redraw.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import res.IdRes;
import res.LayoutRes;

import java.util.ArrayList;

public class GroupMemberAdapter extends ArrayAdapter<GroupListAdapter.GroupInfo>
{
  /**
   * Same list object passed to the superclass.
   */
  private ArrayList<GroupListAdapter.GroupInfo> groups;
  private Context context;
  /**
   * Must be non-null once any row is tapped, since each tap calls it.
   */
  private SelectionListener listener;

  public interface SelectionListener {
      void onItemToggled(int pos);
  }

  public GroupMemberAdapter(Context context, int textViewResourceId,
                               ArrayList<GroupListAdapter.GroupInfo> objects,
                                SelectionListener listener)  {
      super(context, textViewResourceId, objects);

      this.context = context;
      this.groups = objects;
      this.listener = listener;
  }
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
      MemberRowHolder holder = null;
      if (convertView == null) {
        // The inflater is fetched only when a row is first created; recycled rows reuse their
        // holder.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(LayoutRes.group_member_row, null);
        holder = new MemberRowHolder();
        holder.checkBox = (CheckBox)convertView.findViewById(IdRes.member_check);
        holder.titleView = (TextView)convertView.findViewById(IdRes.title);
        holder.detailView = (TextView)convertView.findViewById(IdRes.detail);
        convertView.setTag(holder);
      }
      else {
        holder = (MemberRowHolder)convertView.getTag();
      }
      GroupListAdapter.GroupInfo   info = groups.get(position);
      if (info != null) {
          holder.titleView.setText(info.getTitle());
          // Account type and name are joined by three spaces. A null value shows as the text "null".
          holder.detailView.setText(info.getAccountType() + "   " + info.getAccountName());
          holder.checkBox.setChecked(info.isSelected());
          // Reset on each bind so a recycled row reports its current position.
          holder.checkBox.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  listener.onItemToggled(position);
              }
          });
      }

      return convertView;
  }

    class MemberRowHolder {
      TextView titleView;
      TextView detailView;
      CheckBox checkBox;
    }

}
