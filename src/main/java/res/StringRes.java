/*
 * Holds string resource ids, one static int per string copied from R.string, of the kind resolved
 * to text through Context.getString. The fields carry only ids, so the text and any translations
 * live in the resources. Every field name matches its resource except internationalPrefix. Fields
 * are sorted by name, ignoring case, with an underscore before a letter.
 */
package res;

import com.garrebex.ocndenwa.R;

/**
 * Strings. Each field is named as the code uses it and holds the generated R id; none
 * is final, so readers see the current value.
 */
public final class StringRes {
    public static int activDialpad_contactsMatched_noName = R.string.activDialpad_contactsMatched_noName;

    public static int activDialpad_errMsg_noInput = R.string.activDialpad_errMsg_noInput;

    public static int activDialpad_noMatchingContacts = R.string.activDialpad_noMatchingContacts;

    public static int app_name = R.string.app_name;

    /**
     * applicationprivacy_policy_url and privacyPolicyUrl are two separate resources; editing the
     * text of one leaves the other as it was.
     */
    public static int applicationprivacy_policy_url = R.string.applicationprivacy_policy_url;

    public static int banner_message = R.string.banner_message;

    /**
     * The browser_ pair and the fallback_browser_ pair are four independent ids; nothing here ties
     * a package string to its activity string, so a change to one resource needs its partner
     * checked to match.
     */
    public static int browser_activity = R.string.browser_activity;

    public static int browser_package = R.string.browser_package;

    /**
     * button_cancel and cancel are distinct strings, as are button_ok, dialog_ok, errorOk,
     * noticeOk, retryOk and clipboardEmptyOk; a label changed in one resource shows only where
     * that field's id is used.
     */
    public static int button_cancel = R.string.button_cancel;

    public static int button_delete = R.string.button_delete;

    public static int button_ok = R.string.button_ok;

    public static int buttonWifiSettings = R.string.buttonWifiSettings;

    /**
     * callCountFormat and callLimitFormat hold only ids; any arguments a caller passes when
     * formatting are matched against the resource text, so its placeholders must agree in every
     * translation.
     */
    public static int callCountFormat = R.string.callCountFormat;

    public static int callIntroMsgDescription = R.string.callIntroMsgDescription;

    public static int callLimitFormat = R.string.callLimitFormat;

    public static int cancel = R.string.cancel;

    public static int clipboardEmptyOk = R.string.clipboardEmptyOk;

    public static int clipboardEmptyTitle = R.string.clipboardEmptyTitle;

    public static int confirmCallMessage = R.string.confirmCallMessage;

    public static int confirmCallNegative = R.string.confirmCallNegative;

    public static int confirmCallPositive = R.string.confirmCallPositive;

    public static int contact_all = R.string.contact_all;

    public static int contact_details = R.string.contact_details;

    public static int contact_list_empty = R.string.contact_list_empty;

    public static int contact_undefined = R.string.contact_undefined;

    public static int contactAutoRegistrationDescription = R.string.contactAutoRegistrationDescription;

    /**
     * country_code_prefix and internationalPrefix point at different resources,
     * country_code_prefix and number_prefix, so neither field can stand in for the other.
     */
    public static int country_code_prefix = R.string.country_code_prefix;

    public static int defaultLabel = R.string.defaultLabel;

    public static int dialog_all_delete = R.string.dialog_all_delete;

    public static int dialog_confirmation_delete = R.string.dialog_confirmation_delete;

    public static int dialog_ok = R.string.dialog_ok;

    public static int editGroupTitle = R.string.editGroupTitle;

    public static int emptyGroupName = R.string.emptyGroupName;

    /**
     * errorMessage with errorOk, retryTitle with retryOk and noticeTitle with noticeOk pair a text
     * with a button label by name only; each is its own resource.
     */
    public static int errorMessage = R.string.errorMessage;

    public static int errorOk = R.string.errorOk;

    public static int fallback_browser_activity = R.string.fallback_browser_activity;

    public static int fallback_browser_package = R.string.fallback_browser_package;

    public static int favorite_duplicate = R.string.favorite_duplicate;

    public static int freeCallListDescription = R.string.freeCallListDescription;

    public static int group_delete_message = R.string.group_delete_message;

    public static int group_delete_read_only = R.string.group_delete_read_only;

    public static int group_delete_title = R.string.group_delete_title;

    public static int group_deleting = R.string.group_deleting;

    /**
     * group_display_hide and group_display_show are two texts, and no field here chooses between
     * them, so the caller must pick the id that fits the current state.
     */
    public static int group_display_hide = R.string.group_display_hide;

    public static int group_display_show = R.string.group_display_show;

    public static int groups_list_saving = R.string.groups_list_saving;

    public static int hideAlertText = R.string.hideAlertText;

    /** The service prefix, the same digits ContactDetailsFragment reads as number_prefix. */
    public static int internationalPrefix = R.string.number_prefix;

    public static int messageContactsForGroupBeingProcessing = R.string.messageContactsForGroupBeingProcessing;

    public static int messageContactsForGroupIsEmpty = R.string.messageContactsForGroupIsEmpty;

    public static int multiNumberAlternate = R.string.multiNumberAlternate;

    public static int multiNumberCancel = R.string.multiNumberCancel;

    public static int multiNumberPrimary = R.string.multiNumberPrimary;

    public static int multiNumberTitle = R.string.multiNumberTitle;

    /**
     * networkErrorMessage and noNetworkMessage are separate strings; nothing here decides which
     * one applies.
     */
    public static int networkErrorMessage = R.string.networkErrorMessage;

    public static int no_name = R.string.no_name;

    public static int no_results = R.string.no_results;

    public static int no_search_results = R.string.no_search_results;

    public static int noNetworkMessage = R.string.noNetworkMessage;

    public static int not_registered = R.string.not_registered;

    public static int noticeOk = R.string.noticeOk;

    public static int noticeTitle = R.string.noticeTitle;

    public static int outgoingCallCountDescription = R.string.outgoingCallCountDescription;

    /**
     * pasteCopy, pasteOtherNumber and pasteTitle sort around the pasteFromClip fields but are
     * separate resources; renaming a field does not rename the resource whose text it reads.
     */
    public static int pasteCopy = R.string.pasteCopy;

    public static int pasteFromClipCancel = R.string.pasteFromClipCancel;

    public static int pasteFromClipOk = R.string.pasteFromClipOk;

    public static int pasteFromClipTitle = R.string.pasteFromClipTitle;

    public static int pasteOtherNumber = R.string.pasteOtherNumber;

    public static int pasteTitle = R.string.pasteTitle;

    public static int permission_denied = R.string.permission_denied;

    public static int phoneLabel = R.string.phoneLabel;

    public static int placeholderName = R.string.placeholderName;

    public static int plist_error_msg_no_group_selected = R.string.plist_error_msg_no_group_selected;

    public static int privacyPolicyUrl = R.string.privacyPolicyUrl;

    public static int progressMessage = R.string.progressMessage;

    public static int retryOk = R.string.retryOk;

    public static int retryTitle = R.string.retryTitle;

    public static int schemeOcn = R.string.schemeOcn;

    public static int searching = R.string.searching;

    public static int select_action = R.string.select_action;

    public static int share_contact_title = R.string.share_contact_title;

    public static int supportInfo = R.string.supportInfo;

    public static int time_setting = R.string.time_setting;

    public static int title_contact_select = R.string.title_contact_select;

    public static int title_copyright_notices = R.string.title_copyright_notices;

    public static int title_favorite_add = R.string.title_favorite_add;

    public static int title_free_call_list = R.string.title_free_call_list;

    public static int user_not_found = R.string.user_not_found;

    /**
     * The vc20Protocol fields give one string id per protocol word in the field name, sorted
     * alphabetically, so a new protocol goes at its place in that sequence.
     */
    public static int vc20ProtocolAim = R.string.vc20ProtocolAim;

    public static int vc20ProtocolGoogleTalk = R.string.vc20ProtocolGoogleTalk;

    public static int vc20ProtocolIcq = R.string.vc20ProtocolIcq;

    public static int vc20ProtocolJabber = R.string.vc20ProtocolJabber;

    public static int vc20ProtocolMSN = R.string.vc20ProtocolMSN;

    public static int vc20ProtocolNetmeeting = R.string.vc20ProtocolNetmeeting;

    public static int vc20ProtocolQQ = R.string.vc20ProtocolQQ;

    public static int vc20ProtocolSkype = R.string.vc20ProtocolSkype;

    public static int vc20ProtocolYahoo = R.string.vc20ProtocolYahoo;

    /**
     * The vc20Type fields likewise give one string id per type word in the field name, in
     * alphabetical order through vc20TypeWorkPager, so related types such as FaxHome, FaxWork and
     * OtherFax are spread out by that order rather than grouped.
     */
    public static int vc20TypeAssistant = R.string.vc20TypeAssistant;

    public static int vc20TypeBirthday = R.string.vc20TypeBirthday;

    public static int vc20TypeBlog = R.string.vc20TypeBlog;

    public static int vc20TypeBrother = R.string.vc20TypeBrother;

    public static int vc20TypeCallback = R.string.vc20TypeCallback;

    public static int vc20TypeCar = R.string.vc20TypeCar;

    public static int vc20TypeChild = R.string.vc20TypeChild;

    public static int vc20TypeCompanyMain = R.string.vc20TypeCompanyMain;

    public static int vc20TypeCustomDate = R.string.vc20TypeCustomDate;

    public static int vc20TypeDomesticPartner = R.string.vc20TypeDomesticPartner;

    public static int vc20TypeFather = R.string.vc20TypeFather;

    public static int vc20TypeFaxHome = R.string.vc20TypeFaxHome;

    public static int vc20TypeFaxWork = R.string.vc20TypeFaxWork;

    public static int vc20TypeFriend = R.string.vc20TypeFriend;

    public static int vc20TypeFtp = R.string.vc20TypeFtp;

    public static int vc20TypeHome = R.string.vc20TypeHome;

    public static int vc20TypeHomepage = R.string.vc20TypeHomepage;

    public static int vc20TypeIsdn = R.string.vc20TypeIsdn;

    public static int vc20TypeMain = R.string.vc20TypeMain;

    public static int vc20TypeManager = R.string.vc20TypeManager;

    public static int vc20TypeMms = R.string.vc20TypeMms;

    public static int vc20TypeMobile = R.string.vc20TypeMobile;

    public static int vc20TypeMother = R.string.vc20TypeMother;

    public static int vc20TypeOther = R.string.vc20TypeOther;

    public static int vc20TypeOtherFax = R.string.vc20TypeOtherFax;

    public static int vc20TypePager = R.string.vc20TypePager;

    public static int vc20TypeParent = R.string.vc20TypeParent;

    public static int vc20TypePartner = R.string.vc20TypePartner;

    public static int vc20TypeProfile = R.string.vc20TypeProfile;

    public static int vc20TypeRadio = R.string.vc20TypeRadio;

    public static int vc20TypeReferredBy = R.string.vc20TypeReferredBy;

    public static int vc20TypeRelative = R.string.vc20TypeRelative;

    public static int vc20TypeSister = R.string.vc20TypeSister;

    public static int vc20TypeSpouse = R.string.vc20TypeSpouse;

    public static int vc20TypeTelex = R.string.vc20TypeTelex;

    public static int vc20TypeTtyTdd = R.string.vc20TypeTtyTdd;

    /**
     * vc20TypeWork, vc20TypeWorkMobile and vc20TypeWorkPager are three distinct strings; the
     * shorter name sorts first because it is a prefix of the longer ones.
     */
    public static int vc20TypeWork = R.string.vc20TypeWork;

    public static int vc20TypeWorkMobile = R.string.vc20TypeWorkMobile;

    public static int vc20TypeWorkPager = R.string.vc20TypeWorkPager;
}
