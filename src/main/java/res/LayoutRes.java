/*
 * Holds layout resource ids, one static int per layout copied from R.layout at class
 * initialization, of the kind passed to a LayoutInflater or setContentView. Several fields are
 * aliases, where two names hold the same R.layout value, so one layout can be named either by its
 * file or by the role a caller gives it.
 */
package res;

import com.garrebex.ocndenwa.R;

/**
 * Layouts. Each field is named as the code uses it and holds the generated R id; none
 * is final, so readers see the current value.
 */
public final class LayoutRes {
    /**
     * Fields are sorted by name, ignoring case and with underscores before letters, so an alias
     * sits at its own name and not beside the layout it shares.
     */
    public static int account_list_item = R.layout.account_list_item;

    public static int activity_call_history_details = R.layout.activity_call_history_details;

    public static int activity_call_history_edit = R.layout.activity_call_history_edit;

    public static int activity_configuration = R.layout.activity_configuration;

    public static int activity_contact_details = R.layout.activity_contact_details;

    public static int activity_contact_filter = R.layout.activity_contact_filter;

    public static int activity_copyright = R.layout.activity_copyright;

    public static int activity_favorite_list_add = R.layout.activity_favorite_list_add;

    public static int activity_favorite_list_edit = R.layout.activity_favorite_list_edit;

    public static int activity_free_call_list = R.layout.activity_free_call_list;

    public static int activity_group_sort = R.layout.activity_group_sort;

    public static int activity_history_help = R.layout.activity_history_help;

    public static int activity_main = R.layout.activity_main;

    /**
     * From here the camelCase fields read snake_case layouts; for example,
     * activityFreeCallTimeSetting holds R.layout.activity_free_call_time_setting, so a search for
     * the field name will not find the layout file.
     */
    public static int activityFreeCallTimeSetting = R.layout.activity_free_call_time_setting;

    public static int activityGroupAddMember = R.layout.activity_group_add_member;

    public static int activityGroupColorSelect = R.layout.activity_group_color_select;

    public static int activityGroupCreate = R.layout.activity_group_create;

    public static int activityGroupSetting = R.layout.activity_group_setting;

    public static int activityPrivacyRequest = R.layout.activity_privacy_request;

    public static int activitySplash = R.layout.activity_splash;

    public static int activityTutorial = R.layout.activity_tutorial;

    public static int activityWebView = R.layout.activity_web_view;

    public static int callConfirmDialog = R.layout.call_confirm_dialog;

    public static int callHistoryDetailItem = R.layout.call_history_detail_item;

    public static int callHistoryItem = R.layout.call_history_item;

    /**
     * checkableItem and item_group hold the same value but are separate fields; reassigning one at
     * run time leaves the other unchanged.
     */
    public static int checkableItem = R.layout.checkable_item;

    /**
     * row_contacts holds this same layout id.
     */
    public static int contact_list_item = R.layout.contact_list_item;

    /**
     * contactPickerItem holds this same layout id.
     */
    public static int contact_picker_row = R.layout.contact_picker_row;

    /**
     * contact_row has no alias and is a different layout from contact_list_item and
     * contact_picker_row.
     */
    public static int contact_row = R.layout.contact_row;

    /** Handed to ContactPickerAdapter, which inflates contact_picker_row. */
    public static int contactPickerItem = R.layout.contact_picker_row;

    public static int dialog_account_list = R.layout.dialog_account_list;

    public static int dialog_group_info = R.layout.dialog_group_info;

    public static int fragment_access = R.layout.fragment_access;

    public static int fragment_contactgroups = R.layout.fragment_contactgroups;

    public static int fragment_dialpad = R.layout.fragment_dialpad;

    public static int fragment_tutorial = R.layout.fragment_tutorial;

    public static int fragmentConfiguration = R.layout.fragment_configuration;

    public static int gridItem = R.layout.grid_item;

    /**
     * item_account holds this same value.
     */
    public static int group_list_item = R.layout.group_list_item;

    /**
     * groupSettingItem is this same layout under another name.
     */
    public static int group_member_row = R.layout.group_member_row;

    /**
     * listview_item_drag_handle also holds this value, although its name does not match the layout
     * it reads.
     */
    public static int group_note_row = R.layout.group_note_row;

    /**
     * row_group is the alias of this field.
     */
    public static int group_row = R.layout.group_row;

    /** Handed to GroupMemberAdapter, which inflates group_member_row. */
    public static int groupSettingItem = R.layout.group_member_row;

    /** Handed to AccountListAdapter, which inflates group_list_item. */
    public static int item_account = R.layout.group_list_item;

    /** Handed to CheckableItemAdapter, which inflates checkableItem. */
    public static int item_group = R.layout.checkable_item;

    public static int list_header_su = R.layout.list_header_su;

    /** Handed to GroupNoteAdapter, which inflates group_note_row. */
    public static int listview_item_drag_handle = R.layout.group_note_row;

    /** Handed to ContactListAdapter, which inflates contact_list_item. */
    public static int row_contacts = R.layout.contact_list_item;

    /** Handed to GroupListAdapter, which inflates group_row. */
    public static int row_group = R.layout.group_row;

    /**
     * selectedContactItem holds the same value.
     */
    public static int selected_contact_row = R.layout.selected_contact_row;

    /** Handed to SelectedContactsAdapter, which inflates selected_contact_row. */
    public static int selectedContactItem = R.layout.selected_contact_row;

    public static int settingsHeader = R.layout.settings_header;

    public static int settingsItem = R.layout.settings_item;

    /**
     * The three settings layouts are distinct and have no alias fields.
     */
    public static int settingsSupportItem = R.layout.settings_support_item;
}
