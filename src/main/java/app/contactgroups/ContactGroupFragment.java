/*
 * Shows a contact list with a group sidebar. The group list is built from the selected accounts,
 * ordered by stored priorities, and given two special entries at the front. ContactListAdapter
 * then loads contacts. When a load finishes, onContactsUpdated counts members per group, restores
 * the sidebar and the selected group, and notifies groupListener. State survives across calls and
 * lifecycle through the shared preference keys CURRENT_GROUP, DISPLAY_GROUP,
 * FIRST_VISIBLE_POSITION and DISTANCE_TOP. Views are bound in onActivityCreated, so selectGroup,
 * resetView, applyGroup and showEmptyText need it to have run first.
 */
package app.contactgroups;

import android.accounts.Account;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import app.calldb.DatabaseManager;
import app.calldb.GroupPriorityTable;
import model.AccountEntry;
import app.common.AppUtils;
import app.contactchange.ContactChangeNotifier;
import app.contacts.ContactListAdapter;
import app.contacts.GroupListAdapter;
import a7.SpecialGroup;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import contacts.lookup.GroupLoader;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.activity.ContactDetailsActivity;
import com.garrebex.ocndenwa.activity.FavoriteListAddActivity;
import com.garrebex.ocndenwa.activity.MainActivity;
import com.garrebex.ocndenwa.widget.quickscroll.QuickScroll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * onContactsUpdated and onLoadStarted call groupListener without a null check, so onAttach or
 * setGroupListener must set it before contacts load.
 */
public class ContactGroupFragment extends Fragment {

    private boolean firstResume;
    /**
     * Static, so every instance shares it. It is assigned in onActivityCreated and read by
     * applyGroup, refreshGroupRanks and loadGroups through GroupPriorityTable.replaceAll.
     */
    private static SQLiteDatabase database;

    /**
     * Created with the fragment, on the thread that constructs it, and used only to post delayed
     * search runnables.
     */
    private Handler handler = new Handler();

    private ContactGroupListener groupListener;

    QuickScroll quickScroll;
    private View rootView;
    private ViewGroup headerView;

    private RelativeLayout groupPanel;
    private ListView contactListView;
    private ListView groupListView;
    private TextView groupTitleView;
    private TextView headerTextView;
    private TextView emptyTextView;

    private GroupListAdapter groupAdapter;
    private ContactListAdapter contactAdapter;

    /**
     * After loadGroups, index 0 is the all-contacts entry and index 1 is the undetected entry,
     * followed by account groups sorted by rank. Each loadGroups call replaces the whole list.
     */
    private ArrayList<GroupListAdapter.GroupInfo> groups;
    /**
     * Holds the last scheduled filter runnable, so it can be removed before a new one is posted
     * and at most one search waits.
     */
    private Runnable pendingSearch;

    private LayoutInflater layoutInflater;

    /**
     * Null means there is no active query, because empty text is turned into null before any
     * comparison.
     */
    private String searchQuery;

    /**
     * Read only in onActivityCreated, so it must be set before the views are built.
     */
    private boolean hideFooter;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ContactChangeNotifier.ContactChangeCallback contactsChangeCallback = new ContactChangeNotifier.ContactChangeCallback() {

        @Override
        public void onRefresh() {
            // firstResume is true from onCreate until the first onResume, and change notifications
            // before then are ignored.
            if (!firstResume) {
                // applyGroup reloads the groups and binds a new adapter, then resetView starts a
                // fresh contact load on top of it.
                applyGroup(AppUtils.getPrefs().getInt("CURRENT_GROUP", 0));
                resetView();
            }
        }

        @Override
        public void onReset() {
            // Stops any running search and empties the shown contacts before the processing
            // message appears.
            contactAdapter.cancelSearch();
            contactAdapter.contacts.clear();
            showEmptyText(getResources().getString(StringRes.messageContactsForGroupBeingProcessing));
        }

    };

    /**
     * Default listener; onAttach or setContactListener can replace it. The adapter keeps whatever
     * instance the field holds when onActivityCreated builds it, so a later replacement only
     * reaches resetView.
     */
    private ContactListAdapter.ContactListListener contactListener = new ContactListAdapter.ContactListListener() {

        @Override
        public void onLoadStarted() {
            groupListener.onReset();
        }

        @Override
        public void onError(String message) {
            showEmptyText(message);
		}

        @Override
        public void onContactsUpdated(List<ContactListAdapter.Contact> contacts) {
            // Shows the empty message only; a non-empty list leaves emptyTextView as it is.
            showEmptyMessageIfEmpty(contacts);

            // Counts must be updated before refreshGroups, because selectGroup reads
            // getMemberCount to choose between the header and the group title.
            updateGroupCounts(contacts);
            refreshGroups();

            // Called after the group has been reselected, so the host sees the refreshed
            // selection.
            groupListener.onRefresh();

            if (quickScroll != null) {
                // Puts the quick scroller back to the top of the new list.
                quickScroll.setProgress(0);
            }
        }

        @Override
        public void onContactClicked(String contactId, int position) {
            OCNApplication.trackScreen(getActivity(), "3-2 連絡先詳細（連絡先）", null);

            // Integer.valueOf throws NumberFormatException if the id is not numeric.
            int iContactId = Integer.valueOf(contactId);
            Intent intent = new Intent();
            intent.putExtra("KEY_INTENT_CONTACT_ID", iContactId);
            intent.setClass(getActivity(), ContactDetailsActivity.class);

            // Started through the activity, so the result is delivered to the activity's
            // onActivityResult, not to this fragment's.
            getActivity().startActivityForResult(intent, 15);
        }
    };

	public static ContactGroupFragment newInstance() {
		return new ContactGroupFragment();
	}

    /**
     * コンタクト一覧の場合は、正常状態かどうか（空かどうか）の判断を行う
     */
    private void showEmptyMessageIfEmpty(List<ContactListAdapter.Contact> contacts) {
    	if (contacts.size() == 0 ){
    		showEmptyText(getResources().getString(StringRes.messageContactsForGroupIsEmpty));
    	}
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the group list's scroll position, which applyGroup and onActivityCreated restore
        // with setSelectionFromTop.
        try {
            AppUtils.getPrefs().edit()
                    .putInt("FIRST_VISIBLE_POSITION", groupListView.getFirstVisiblePosition())
                    .commit();

            // getChildAt(0) is null when no rows are shown. The exception is then caught, and
            // FIRST_VISIBLE_POSITION stays committed while DISTANCE_TOP keeps its old value.
            AppUtils.getPrefs().edit()
                    .putInt("DISTANCE_TOP", groupListView.getChildAt(0).getTop())
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // From here on, contact change notifications are handled.
        if (firstResume){
            firstResume = false;
        }

    }

    public void selectGroup(int position){

        // A saved position past the end falls back to the all-contacts entry and stores it. For
        // example, CURRENT_GROUP 5 with only 3 groups becomes 0.
        if (position >= groups.size()){
            position = 0;
            AppUtils.getPrefs().edit()
                    .putInt("CURRENT_GROUP", position)
                    .commit();
        }

        String groupId = groups.get(position).getId();
        String groupName = groups.get(position).getTitle();
        int count = groups.get(position).getMemberCount();

        // 連絡先一覧のアダプターが未初期化の状態の場合は、処理を終了する
        if (contactAdapter == null) {
            return;
        }
        // The group filter is set first, then any running search is cancelled.
        contactAdapter.setGroup(groupId);
        contactAdapter.cancelSearch();

        // Position 0 is the all-contacts entry, whose header shows the phone section with the
        // user's own number.
        if (position == 0){
            groupTitleView.setVisibility(View.INVISIBLE);
            headerView.findViewById(IdRes.header_separator).setVisibility(View.VISIBLE);
            headerView.findViewById(IdRes.header_phone_section).setVisibility(View.VISIBLE);

            headerTextView.setText(contactAdapter.getMyPhoneNumber());
        } else {
            // A group with members shows its name in the header. An empty group hides
            // emptyTextView and shows its name in groupTitleView instead.
            if (count > 0){
                groupTitleView.setVisibility(View.INVISIBLE);
                headerView.findViewById(IdRes.header_separator).setVisibility(View.GONE);
                headerView.findViewById(IdRes.header_phone_section).setVisibility(View.GONE);

                headerTextView.setText(groupName);
            }else{
                emptyTextView.setVisibility(View.INVISIBLE);
                groupTitleView.setVisibility(View.VISIBLE);
                groupTitleView.setText(groupName);
            }
        }

        AppUtils.getPrefs().edit()
                .putInt("CURRENT_GROUP", position)
                .commit();

        groupListener.onGroupSelected(position, groups.get(position));

        // The loop reads back the value just committed, so only the entry at position ends up
        // selected.
        for (int i = 0; i < groups.size(); i++){
            if (i == AppUtils.getPrefs().getInt("CURRENT_GROUP", 0)){
                groups.get(i).setSelected(true);
            } else {
                groups.get(i).setSelected(false);
            }
        }

        // Makes the group list visible again after resetView hid it.
        groupListView.setVisibility(View.VISIBLE);
        groupAdapter.notifyDataSetChanged();

        if (quickScroll != null) {
            quickScroll.setProgress(0);
        }
    }

    public ArrayList<GroupListAdapter.GroupInfo> getGroups() {
    	return groups;
    }

    /**
     * Builds two SQL fragments for GroupLoader. groupCondition ORs one name-and-type match per
     * selected account, for example "(account_name='a' AND account_type='t') OR (...)". With no
     * selected accounts, the join gives an empty string.
     */
    public void loadGroups(SQLiteDatabase database) {
        ArrayList<AccountEntry> accounts = AppUtils.getSelectedAccounts(getActivity());
        String[] conditionsAccounts= new String[accounts.size()];
        for (int i = 0; i < accounts.size(); i++){
            conditionsAccounts[i] = "(" +
                    "account_name" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(accounts.get(i).getName())) + " AND " +
                    "account_type" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(accounts.get(i).getType())) +
            ")";
        }
        // Values are quoted by sqlEscapeString, which also doubles any single quote inside a name.
        Account[] deviceAccounts = AppUtils.getAccounts(getActivity());
        String[] whereClauses = new String[deviceAccounts.length];

        for (int i = 0; i < deviceAccounts.length; i++){
            // Each account from getAccounts becomes a pair of <> tests joined with OR (not that
            // account), and these are joined with AND.
            whereClauses[i] = "(" +
                    "account_name" + " <> " + DatabaseUtils.sqlEscapeString(String.valueOf(deviceAccounts[i].name)) +
                    " OR " +
                    "account_type" + " <> " + DatabaseUtils.sqlEscapeString(String.valueOf(deviceAccounts[i].type)) +
            ")";
        }

        String groupCondition = TextUtils.join(" OR ", conditionsAccounts);
        String rawContactsWhereClause = TextUtils.join(" AND ", whereClauses);

        // GroupLoader returns a new list, so an adapter built on the previous list does not see
        // it.
        groups = GroupLoader.load(getActivity().getContentResolver(), database, groupCondition, rawContactsWhereClause);
        // Ranks are read and the list is sorted before replaceAll writes it back. The special
        // entries are added afterwards, so they are never stored in the priority table.
        refreshGroupRanks();

        sortGroups();

        // Uses the static field rather than the parameter; every caller here passes that same
        // field.
        GroupPriorityTable.replaceAll(ContactGroupFragment.database, groups);

        // Both special entries are inserted at index 0, so the later one, all-contacts, ends up
        // first and undetected second.
        groups.add(0, new GroupListAdapter.GroupInfo(
        		SpecialGroup.GROUP_UNDETECTED.getValue(),
        		getResources().getString(StringRes.contact_undefined),
        		0, "", 0, "", ""));

        groups.add(0, new GroupListAdapter.GroupInfo(
                SpecialGroup.GROUP_ALL.getValue(),
                getResources().getString(StringRes.contact_all),
                0, "", 0, "", ""));

        // Only notifies an adapter that already exists; applyGroup builds a new one because the
        // list object has been replaced.
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

	/**
	 * Clears the empty view's margin, shows the processing message and hides the group list. The
	 * list comes back when onContactsUpdated reaches selectGroup. With the default
	 * contactListener, groupListener.onReset runs twice.
	 */
	public void resetView() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();

        lp.setMargins(0, 0, 0, 0);
        emptyTextView.setLayoutParams(lp);

        showEmptyText(getResources().getString(StringRes.messageContactsForGroupBeingProcessing));
        groupTitleView.setVisibility(View.INVISIBLE);
        groupListView.setVisibility(View.INVISIBLE);

        contactAdapter.loadContacts();

        if (groupListener != null ) {
            groupListener.onReset();
        }
        if (contactListener != null ){
            contactListener.onLoadStarted();
        }
    }

    /**
     * The position is stored first, so the refreshGroups that follows the reload selects it.
     */
    public void applyGroup(int position){
        AppUtils.getPrefs().edit()
                .putInt("CURRENT_GROUP", position)
                .commit();
        loadGroups(database);

        groupAdapter = new GroupListAdapter(getActivity(), LayoutRes.row_group, groups );
        groupListView.setAdapter(groupAdapter);

        groupListView.setSelectionFromTop(
                AppUtils.getPrefs().getInt("FIRST_VISIBLE_POSITION", 0),
                AppUtils.getPrefs().getInt("DISTANCE_TOP", 0));

    }

    /**
     * The selection is reset to the all-contacts entry before removal, so the shift of later
     * indices cannot leave a stale position.
     */
    public void removeGroup(int position){
        AppUtils.getPrefs().edit()
                .putInt("CURRENT_GROUP", 0)
                .commit();
        groups.remove(position);
        groupAdapter.notifyDataSetChanged();
        selectGroup(AppUtils.getPrefs().getInt("CURRENT_GROUP", 0));
    }

    public void setHideFooter(boolean hide) {
      hideFooter = hide;
    }

    public void setGroupListener(ContactGroupListener listener) {
        this.groupListener = listener;
    }

    public void setContactListener(ContactListAdapter.ContactListListener listener) {
        this.contactListener = listener;
    }

    public void showEmptyText(String text) {
        emptyTextView.setVisibility(View.VISIBLE);
        emptyTextView.setText(text);
    }

    /**
     * The menu item must come from the caller; onCreateOptionsMenu here adds none.
     */
    public void setupSearch(MenuItem item) {
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Turning empty text into null makes a cleared box compare equal to having no
                // query.
                if (TextUtils.isEmpty(newText)) {
                    newText = null;
                }

                // With no query before or now, only filter("") is scheduled and searchQuery stays
                // null.
                if (searchQuery == null && newText == null) {
                    // Both empty, reset the filter
                    handler.removeCallbacks(pendingSearch);
                    pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                contactAdapter.filter("");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                } else if (searchQuery == null || !searchQuery.equals(newText)) {
                    // For example, typing "a" then "ab" quickly removes the "a" runnable.
                    // filter("ab") runs once after 1000 ms without changes. The runnable reads
                    // searchQuery when it runs, and after clearing an active query it passes null.
                    searchQuery = newText;

                    handler.removeCallbacks(pendingSearch);
                    pendingSearch = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                contactAdapter.filter(searchQuery);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                } else {
                    // Same text, do nothing
                    return true;
                }

	            // 1秒後に検索を実行する
	            handler.postDelayed(pendingSearch, 1000);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
               	// Returning true consumes the submit; filtering happens only through text changes.
               	return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

			@Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing runs filter("") at once, without the delay, and only if a query was
                // active.
                if (!TextUtils.isEmpty(searchQuery)) {
                    // Re-load contacts when going back from search mode.
                    try {
                        contactAdapter.filter("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                searchQuery = null;
                return true;
            }
        });

        // When the menu is rebuilt with a query still set, the view is expanded again and the text
        // restored without submitting.
        if (searchQuery != null) {
            item.expandActionView();
            searchView.setQuery(searchQuery, false);
        }

    }

    /**
     * duration is the duration in milliseconds. A value of 0 applies the final state at once, as
     * refreshGroups does. Before onActivityCreated binds the views there is nothing to move.
     */
    public void animateSidebar(boolean show, long duration) {
        if (groupListView == null) {
            return;
        }

		// The sidebar width in pixels is the amount both the list and the panel margin move.
		final int rightMargin = getResources().getDimensionPixelSize(DimenRes.group_list_width);

        ViewPropertyAnimator animator = groupListView.animate();

        Animation animation = null;
        if (show) {
            // Showing slides the list to width minus 1 while the panel's left margin grows from 0
            // to the width. With a width of 200, the margin is 100 at interpolatedTime 0.5.
            animator.translationX(rightMargin - 1).setDuration(duration);

            animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupPanel.getLayoutParams();
                    lp.setMargins((int)(rightMargin * interpolatedTime), 0, 0, 0);
                    groupPanel.setLayoutParams(lp);

                    lp = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();
                    lp.setMargins((int)(rightMargin * interpolatedTime), 0, 0, 0);
                    emptyTextView.setLayoutParams(lp);
                }
            };

        } else {
            // Hiding moves the list to minus width plus 1 while the margin shrinks from the width
            // to 0.
            animator.translationX(-rightMargin + 1).setDuration(duration);

            animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) groupPanel.getLayoutParams();
                    lp.setMargins((int)(rightMargin - rightMargin * interpolatedTime), 0, 0, 0);
                    groupPanel.setLayoutParams(lp);

                    lp = (RelativeLayout.LayoutParams) emptyTextView.getLayoutParams();
                    lp.setMargins((int)(rightMargin - rightMargin * interpolatedTime), 0, 0, 0);
                    emptyTextView.setLayoutParams(lp);
                }
            };
        }

        animation.setDuration(duration);

        groupPanel.startAnimation(animation);

        // The stored state lets refreshGroups reapply it later.
        AppUtils.getPrefs().edit()
            .putBoolean("DISPLAY_GROUP", show)
            .commit();
    }


    /**
     * Reapplies the saved sidebar state with no animation, then reselects the saved group.
     */
    public void refreshGroups() {
        boolean displayGroup = AppUtils.getPrefs().getBoolean("DISPLAY_GROUP", false);

        // グループアニメーションの処理を行う
		animateSidebar(displayGroup, 0L);

		// グループの選択を再現する
        selectGroup(AppUtils.getPrefs().getInt("CURRENT_GROUP", 0));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The database must be set before loadGroups, since refreshGroupRanks and replaceAll read
        // the static field.
        database = DatabaseManager.getInstance(getActivity()).getDatabase();
        loadGroups(database);

        ArrayList<ContactListAdapter.Contact> contacts = new ArrayList<>();
        // The adapter receives the contactListener held at this moment.
        contactAdapter = new ContactListAdapter(getActivity(), LayoutRes.row_contacts, contacts, contactListener);

        groupListView = (ListView) rootView.findViewById(IdRes.groupList);

        // Built after loadGroups so it wraps the list that loadGroups just produced.
        groupAdapter = new GroupListAdapter(getActivity(), LayoutRes.row_group, groups );
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGroup(position);
            }
        });

        groupListView.setSelectionFromTop(
                AppUtils.getPrefs().getInt("FIRST_VISIBLE_POSITION", 0),
                AppUtils.getPrefs().getInt("DISTANCE_TOP", 0));

        groupPanel = (RelativeLayout) rootView.findViewById(IdRes.groupPanel);

        contactListView = (ListView) rootView.findViewById(IdRes.contactListView);
        groupTitleView = (TextView) rootView.findViewById(IdRes.groupTitle);
        emptyTextView = (TextView) rootView.findViewById(android.R.id.empty);

        contactListView.setEmptyView(emptyTextView);

        // Inflated against contactListView only for its layout parameters, without being attached
        // to it.
        headerView = (ViewGroup) layoutInflater.inflate(LayoutRes.list_header_su, contactListView, false);
        headerTextView = (TextView) headerView.findViewById(IdRes.header_phone);

        // The header is added before setAdapter, which older platform versions require.
        contactListView.addHeaderView(headerView, null, false);
        contactListView.setAdapter(contactAdapter);

        headerTextView.setText(contactAdapter.getMyPhoneNumber());

        quickScroll = (QuickScroll)rootView.findViewById(IdRes.quickscroll);
        quickScroll.setup(3, contactListView, contactAdapter, 1);
        quickScroll.setFixedSize(1);
        quickScroll.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 48f);

        // footer_section is part of the header view, so it scrolls with the list.
        if (hideFooter) {
        	headerView.findViewById(IdRes.footer_section).setVisibility(View.GONE);
        } else {
        	headerView.findViewById(IdRes.footer_section).setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Sorts in place by rank, with negative ranks mapped to the maximum so they sort last. For
     * example, ranks 2, -1, 0 become 0, 2, -1. Both compared values are then non-negative, so the
     * subtraction cannot overflow. Collections.sort is stable, so equal ranks keep the loader's
     * order.
     */
    public void sortGroups(){
        Comparator<GroupListAdapter.GroupInfo> groupComparator = new Comparator<GroupListAdapter.GroupInfo>() {

            @Override
            public int compare(GroupListAdapter.GroupInfo lhs, GroupListAdapter.GroupInfo rhs) {
                int lval = lhs.getRank();
                int rval = rhs.getRank();

                // 優先度が負のグループは末尾に並べる
                if (lval < 0) lval = Integer.MAX_VALUE;
                if (rval < 0) rval = Integer.MAX_VALUE;

                return lval - rval;
            }
        };

        Collections.sort(groups, groupComparator);

    }

    /**
     * Each contact's group string is split on '#'. For example, contacts "3#5" and "5" give group
     * 3 a count of 1 and group 5 a count of 2. Groups missing from the map keep their previous
     * count, and an id repeated in one string is counted twice.
     */
    public void updateGroupCounts(List<ContactListAdapter.Contact> contacts){
        HashMap<String, Integer> countmap = new HashMap<>();
        for (int i = 0; i < contacts.size(); i++){
            ContactListAdapter.Contact c = contacts.get(i);
            if (c != null){
                String groups = c.getGroups();
                if (groups != null){
                    String[] groupIds = groups.split("#");

                    for (int j = 0; j < groupIds.length; j++){
                        String id = groupIds[j];

                        if (countmap.containsKey(id)){
                            countmap.put(id, countmap.get(groupIds[j]) + 1);
                        } else {
                            countmap.put(id, 1);
                        }
                    }

                }
            }
        }

        for (int i = 0; i < groups.size(); i++){
            if (countmap.containsKey(groups.get(i).getId())){
                groups.get(i).setMemberCount(countmap.get(groups.get(i).getId()));

            }
        }
        // The all-contacts entry at index 0 always gets the total number of contacts.
        groups.get(0).setMemberCount(contacts.size());

        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs one priority lookup per group; a group's rank is whatever
     * GroupPriorityTable.getPriority returns for its id.
     */
    public void refreshGroupRanks(){
        for (int i = 0; i < groups.size(); i++){
            int rank = GroupPriorityTable.getPriority(database, groups.get(i).getId());

            groups.get(i).setRank(rank);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // MainActivity supplies groupListener and FavoriteListAddActivity supplies
        // contactListener. Any other host must call the setters.
        if (activity instanceof MainActivity) {
            this.groupListener = ((MainActivity) activity).groupListener;
        } else if (activity instanceof FavoriteListAddActivity) {
            this.contactListener = ((FavoriteListAddActivity)activity).callback;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until the first onResume, change notifications are ignored.
        firstResume = true;

        ContactChangeNotifier.getInstance(getContext()).register(contactsChangeCallback);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Kept so onActivityCreated can inflate the list header.
        this.layoutInflater = inflater;
        rootView = inflater.inflate(LayoutRes.fragment_contactgroups, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a running contact load before the fragment goes away.
        if (this.contactAdapter != null) {
            this.contactAdapter.cancelLoad();
        }

        if (ContactChangeNotifier.getInstance(getContext()) != null) {
            ContactChangeNotifier.getInstance(getContext()).unregister(contactsChangeCallback);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaches the adapter from the list view. The contact data is cleared only when the host
        // is MainActivity.
        if (contactListView != null) {
            contactListView.setAdapter(null);
            contactListView = null;
        }

        if (contactAdapter != null) {
            if (contactAdapter.contacts != null && getActivity() instanceof MainActivity) {
                contactAdapter.contacts.clear();
                contactAdapter.contacts = null;
                contactAdapter.clear();
                contactAdapter = null;
            }
        }
    }

    /**
     * onReset fires when a load starts, from onLoadStarted and resetView. onRefresh fires after
     * counts and selection are refreshed. onGroupSelected fires on every selectGroup that reaches
     * its end.
     */
    public interface ContactGroupListener {

        public void onReset();
        public void onRefresh();
        public void onGroupSelected(int position, GroupListAdapter.GroupInfo groupInfo);
    }

}
