/*
 * Holds view and menu-item ids, one static int per id, each copied from R.id when the class is
 * first initialized, of the kind passed to findViewById or compared with MenuItem.getItemId(). The
 * fields are not compile-time constants, so they cannot be case labels in a switch; handlers must
 * compare them with if and else chains instead. Any assignment to a field changes the id that
 * every later reader gets.
 */
package res;

import com.garrebex.ocndenwa.R;

/**
 * View and menu item ids. Each field is named as the code uses it and holds the generated R id; none
 * is final, so readers see the current value.
 */
public final class IdRes {
    /**
     * Fields are kept in alphabetical order of name, ignoring case, with an underscore sorting
     * before a letter, so account_list comes first and webViewPrivacy last; a new id belongs at
     * its place in that order.
     */
    public static int account_list = R.id.account_list;

    public static int account_name = R.id.account_name;

    public static int account_type = R.id.account_type;

    public static int action_contacts_edit = R.id.action_contacts_edit;

    public static int action_menu = R.id.action_menu;

    public static int action_search = R.id.action_search;

    public static int action_settings = R.id.action_settings;

    /**
     * addButton and addMemberButton are unrelated ids despite the shared prefix, and saveButton,
     * filter_btSave, okButton, doneButton and buttonConfirm are separate ids too, so a click
     * handler keyed on ids needs its own branch for each one.
     */
    public static int addButton = R.id.addButton;

    public static int addMemberButton = R.id.addMemberButton;

    public static int applicationlayout = R.id.applicationlayout;

    public static int banner_layout = R.id.banner_layout;

    public static int banner_text = R.id.banner_text;

    public static int bottom_bar = R.id.bottom_bar;

    public static int bottomDivider = R.id.bottomDivider;

    /**
     * button_close and buttonClose are two separate R ids that differ only in spelling;
     * findViewById finds a view only through the id its layout declares, so one cannot replace the
     * other.
     */
    public static int button_close = R.id.button_close;

    public static int button_delete = R.id.button_delete;

    public static int buttonAccept = R.id.buttonAccept;

    public static int buttonClose = R.id.buttonClose;

    public static int buttonConfirm = R.id.buttonConfirm;

    public static int buttonHelp = R.id.buttonHelp;

    public static int call_history_details_activity_layout = R.id.call_history_details_activity_layout;

    public static int call_history_details_fragment = R.id.call_history_details_fragment;

    /**
     * call_history_list_activity_listview, listView, contactListView and dragListView are four
     * different ids; listView does not stand in for the others.
     */
    public static int call_history_list_activity_layout = R.id.call_history_list_activity_layout;

    public static int call_history_list_activity_listview = R.id.call_history_list_activity_listview;

    public static int call_history_list_activity_toolbar = R.id.call_history_list_activity_toolbar;

    public static int callButton = R.id.callButton;

    public static int callCountText = R.id.callCountText;

    public static int callLimitText = R.id.callLimitText;

    public static int cancelButton = R.id.cancelButton;

    public static int check_box = R.id.check_box;

    public static int check_mark = R.id.check_mark;

    public static int click_area = R.id.click_area;

    public static int color_bar = R.id.color_bar;

    public static int colorGrid = R.id.colorGrid;

    public static int common_toolbar = R.id.common_toolbar;

    public static int configuration_activity_layout = R.id.configuration_activity_layout;

    public static int configuration_activity_toolbar = R.id.configuration_activity_toolbar;

    public static int contact_details_activity_layout = R.id.contact_details_activity_layout;

    public static int contact_details_activity_toolbar = R.id.contact_details_activity_toolbar;

    public static int contactListView = R.id.contactListView;

    public static int copyright_activity_layout = R.id.copyright_activity_layout;

    public static int copyrightnoticelayout = R.id.copyrightnoticelayout;

    public static int countText = R.id.countText;

    public static int dateText = R.id.dateText;

    public static int detail = R.id.detail;

    public static int detailArea = R.id.detailArea;

    /**
     * dialpad0 through dialpad9, with dialpadStar and dialpadHash, give one id for each of twelve
     * keys. Their values come from R.id and need not be consecutive, so code cannot reach dialpad7
     * by adding 7 to dialpad0; each key must be named.
     */
    public static int dialpad0 = R.id.dialpad0;

    public static int dialpad1 = R.id.dialpad1;

    public static int dialpad2 = R.id.dialpad2;

    public static int dialpad3 = R.id.dialpad3;

    public static int dialpad4 = R.id.dialpad4;

    public static int dialpad5 = R.id.dialpad5;

    public static int dialpad6 = R.id.dialpad6;

    public static int dialpad7 = R.id.dialpad7;

    public static int dialpad8 = R.id.dialpad8;

    public static int dialpad9 = R.id.dialpad9;

    /**
     * dialpadClearButton and dialpadExecButton sort after dialpad9 because digits come before
     * letters, and dialpadHash and dialpadStar follow them, so the twelve key ids are not
     * contiguous in this list.
     */
    public static int dialpadClearButton = R.id.dialpadClearButton;

    public static int dialpadExecButton = R.id.dialpadExecButton;

    public static int dialpadHash = R.id.dialpadHash;

    public static int dialpadStar = R.id.dialpadStar;

    public static int digits = R.id.digits;

    public static int doneButton = R.id.doneButton;

    public static int drag_list = R.id.drag_list;

    public static int dragListView = R.id.dragListView;

    public static int emptyText = R.id.emptyText;

    public static int endTimeLabel = R.id.endTimeLabel;

    public static int endTimeLayout = R.id.endTimeLayout;

    public static int endTimeText = R.id.endTimeText;

    public static int expandArea = R.id.expandArea;

    public static int fAccess_btnDelete = R.id.fAccess_btnDelete;

    public static int fAccess_list = R.id.fAccess_list;

    public static int favorite_list_add_layout = R.id.favorite_list_add_layout;

    public static int favorite_list_add_toolbar = R.id.favorite_list_add_toolbar;

    public static int favorite_list_edit_layout = R.id.favorite_list_edit_layout;

    public static int favorite_list_edit_toolbar = R.id.favorite_list_edit_toolbar;

    public static int filter_activity_layout = R.id.filter_activity_layout;

    public static int filter_btSave = R.id.filter_btSave;

    public static int filter_cbSelectAll = R.id.filter_cbSelectAll;

    public static int filter_lvGroup = R.id.filter_lvGroup;

    public static int footer_section = R.id.footer_section;

    public static int fragment_container = R.id.fragment_container;

    public static int free_call_list_layout = R.id.free_call_list_layout;

    /**
     * The paired root and toolbar ids such as freeCallTimeSettingRoot, groupAddMemberRoot and
     * historyHelpRootLayout with their toolbars hold values separate from the generic rootLayout
     * and toolbar ids.
     */
    public static int freeCallTimeSettingRoot = R.id.freeCallTimeSettingRoot;

    public static int freeCallTimeSettingToolbar = R.id.freeCallTimeSettingToolbar;

    public static int ftuto_btnComplete = R.id.ftuto_btnComplete;

    public static int ftuto_guide_image = R.id.ftuto_guide_image;

    public static int ftuto_overlayButton = R.id.ftuto_overlayButton;

    public static int gridCell = R.id.gridCell;

    public static int group_name = R.id.group_name;

    public static int groupAddMemberRoot = R.id.groupAddMemberRoot;

    public static int groupAddMemberToolbar = R.id.groupAddMemberToolbar;

    public static int groupColorLabel = R.id.groupColorLabel;

    public static int groupColorLayout = R.id.groupColorLayout;

    public static int groupColorSelectRoot = R.id.groupColorSelectRoot;

    public static int groupCreateContent = R.id.groupCreateContent;

    public static int groupList = R.id.groupList;

    public static int groupNameEdit = R.id.groupNameEdit;

    public static int groupPanel = R.id.groupPanel;

    public static int groupSettingContent = R.id.groupSettingContent;

    public static int groupTitle = R.id.groupTitle;

    public static int header_phone = R.id.header_phone;

    public static int header_phone_section = R.id.header_phone_section;

    public static int header_separator = R.id.header_separator;

    public static int hideAlertCheckBox = R.id.hideAlertCheckBox;

    public static int highlight_bar = R.id.highlight_bar;

    public static int history_txt_step5 = R.id.history_txt_step5;

    public static int history_txt_step6 = R.id.history_txt_step6;

    public static int historyCheckBox = R.id.historyCheckBox;

    public static int historyHelpRootLayout = R.id.historyHelpRootLayout;

    public static int historyHelpToolbar = R.id.historyHelpToolbar;

    public static int img_calllog_operation_search = R.id.img_calllog_operation_search;

    public static int item_add = R.id.item_add;

    public static int item_delete = R.id.item_delete;

    public static int item_options = R.id.item_options;

    public static int item_search = R.id.item_search;

    public static int item_select_contact = R.id.item_select_contact;

    /**
     * check_box, historyCheckBox, hideAlertCheckBox and itemCheckBox each have their own value; a
     * handler that compares view ids must list each one it handles.
     */
    public static int itemCheckBox = R.id.itemCheckBox;

    public static int itemSubtitle = R.id.itemSubtitle;

    public static int itemTitle = R.id.itemTitle;

    public static int labelText = R.id.labelText;

    public static int list_empty = R.id.list_empty;

    public static int listView = R.id.listView;

    public static int main_content = R.id.main_content;

    public static int matchingContact = R.id.matchingContact;

    public static int member_check = R.id.member_check;

    public static int member_count = R.id.member_count;

    public static int memberList = R.id.memberList;

    /**
     * Whichever of these menu_ ids a menu resource gives an item is the number
     * MenuItem.getItemId() returns for it; since the field is not constant, matching is done by
     * comparing values rather than by case labels.
     */
    public static int menu_contact_add = R.id.menu_contact_add;

    public static int menu_dialer = R.id.menu_dialer;

    public static int menu_favorite_add = R.id.menu_favorite_add;

    public static int menu_favorite_edit = R.id.menu_favorite_edit;

    public static int menu_group_create = R.id.menu_group_create;

    public static int menu_group_delete = R.id.menu_group_delete;

    public static int menu_group_display = R.id.menu_group_display;

    public static int menu_group_edit = R.id.menu_group_edit;

    public static int menu_group_info = R.id.menu_group_info;

    public static int menu_group_sort = R.id.menu_group_sort;

    public static int menu_history_edit = R.id.menu_history_edit;

    public static int menuButton = R.id.menuButton;

    public static int message = R.id.message;

    public static int name = R.id.name;

    public static int nameText = R.id.nameText;

    public static int note = R.id.note;

    public static int okButton = R.id.okButton;

    public static int phone_type = R.id.phone_type;

    public static int photo = R.id.photo;

    /**
     * quickScroll and quickscroll differ only in letter case, yet they are distinct names in R.id
     * with their own values; a view declared with one is not found through the other.
     */
    public static int quickScroll = R.id.quickScroll;

    public static int quickscroll = R.id.quickscroll;

    public static int recordText = R.id.recordText;

    public static int remove_button = R.id.remove_button;

    public static int rootLayout = R.id.rootLayout;

    public static int row_layout = R.id.row_layout;

    public static int saveButton = R.id.saveButton;

    public static int searchItem = R.id.searchItem;

    public static int section_header = R.id.section_header;

    public static int section_initial = R.id.section_initial;

    public static int settingDescription = R.id.settingDescription;

    public static int settingSwitch = R.id.settingSwitch;

    public static int settingTitle = R.id.settingTitle;

    public static int spacer = R.id.spacer;

    public static int startTimeLabel = R.id.startTimeLabel;

    public static int startTimeLayout = R.id.startTimeLayout;

    public static int startTimeText = R.id.startTimeText;

    /**
     * status_icon and statusIcon are likewise two ids; which one a lookup needs depends on the
     * layout that declares the view.
     */
    public static int status_icon = R.id.status_icon;

    public static int statusIcon = R.id.statusIcon;

    public static int subDescription = R.id.subDescription;

    public static int subtitle = R.id.subtitle;

    public static int tab_layout = R.id.tab_layout;

    public static int timePicker = R.id.timePicker;

    public static int timeSettingLayout = R.id.timeSettingLayout;

    public static int timeSettingSwitch = R.id.timeSettingSwitch;

    /**
     * Short generic ids such as title, name, message, note and photo are one number each across
     * all layouts, so when several nested layouts declare the same id, findViewById on a root
     * returns the first view with that id in the root's tree.
     */
    public static int title = R.id.title;

    public static int titleView = R.id.titleView;

    /**
     * toolbar, common_toolbar and the per-screen toolbar ids such as
     * configuration_activity_toolbar or toolbarSplash all hold different values; a screen's
     * toolbar is found only through the id its own layout declares.
     */
    public static int toolbar = R.id.toolbar;

    public static int toolbar_title = R.id.toolbar_title;

    public static int toolbar_title_text = R.id.toolbar_title_text;

    public static int toolbarPrivacyRequest = R.id.toolbarPrivacyRequest;

    public static int toolbarSplash = R.id.toolbarSplash;

    public static int toolbarTutorial = R.id.toolbarTutorial;

    public static int toolbarWebView = R.id.toolbarWebView;

    public static int topDivider = R.id.topDivider;

    public static int typeIcon = R.id.typeIcon;

    public static int version = R.id.version;

    public static int versionText = R.id.versionText;

    /**
     * view_pager and viewPager are a further pair of separately generated ids that differ only in
     * spelling.
     */
    public static int view_pager = R.id.view_pager;

    public static int viewPager = R.id.viewPager;

    public static int webViewPage = R.id.webViewPage;

    /**
     * All fields, this last one included, are assigned in declaration order during class
     * initialization, which the first read of any IdRes field triggers, so one read loads every
     * id.
     */
    public static int webViewPrivacy = R.id.webViewPrivacy;
}
