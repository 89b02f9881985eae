/*
 * Shows the details screen for one contact and rebuilds it each time the fragment resumes.
 * onCreate creates the shared CallManager. onCreateView reads the launching intent to pick the
 * contact id and one of three modes: call history, free-call list or free-call add. onResume then
 * fills contactData through ContactDetailsLoader and adds one row per field to detailContainer.
 * Phone rows either place a call or, in add mode, check the number and open
 * FreeCallTimeSettingActivity. Outside add mode it also shows the other fields, recent history and
 * the favorite, group and free-call buttons.
 */
package com.garrebex.ocndenwa.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.calldb.FavoriteEntry;
import app.calldb.DatabaseManager;
import app.calldb.FreeCallRecord;
import app.calldb.FreeCallTable;

import app.common.AppUtils;
import app.common.BitmapDecoder;
import app.common.CallManager;
import app.common.ContactIntents;
import app.common.ContactVcardSharer;

import app.contacts.DetailHistoryAdapter;

import a7.EmailType;
import a7.EventType;
import a7.ImProtocol;
import a7.PhoneType;
import a7.PostalAddressType;
import a7.RelationType;
import a7.WebsiteType;

import com.garrebex.ocndenwa.OCNApplication;
import com.garrebex.ocndenwa.R;
import com.garrebex.ocndenwa.activity.FreeCallTimeSettingActivity;
import com.garrebex.ocndenwa.activity.GroupSettingActivity;

import contacts.lookup.ContactDetailsLoader;

import enums.ContactFieldType;
import enums.IntentSource;
import enums.LookupResult;

import model.CallHistoryItem;

import java.util.ArrayList;

import model.AddressData;
import model.ContactDetails;
import model.EmailData;
import model.EventData;
import model.ImData;
import model.PhoneData;
import model.RelationData;
import model.WebsiteData;

/**
 * Handles taps for two kinds of views: the three action buttons through onClick and the call
 * history list through onItemClick. Detail and phone rows use their own anonymous listeners
 * instead.
 */
public class ContactDetailsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Taken from the hosting activity in onCreateView. The label helpers and createDetailRow read
     * strings from it, so rows must not be built before onCreateView has run.
     */
    private Resources resources;

    /**
     * Comes from the call history item when one was passed, otherwise from the
     * KEY_INTENT_CONTACT_ID extra, with -1 when that extra is absent.
     */
    private Integer contactId;
    /**
     * Created in onCreate and used for formatting numbers, callability and range checks while
     * building phone rows, and for calls placed from history items.
     */
    private CallManager contactManager;

    // Parent view that only contains other views, meaning that it can be used to easily look for
    // children.
    private View rootView;

    // Helper for adding details to the layout
    private LayoutInflater layoutInflater;

    // Container where all details are filled into
    private LinearLayout detailContainer;

    // Menu item that allows the actual editing
    private MenuItem editMenuItem;

    // Contact details
    private ContactDetails contactData = new ContactDetails();

    /**
     * Number passed in by the free-call list. The phone row whose raw value equals it exactly is
     * drawn in the highlight color.
     */
    private String freeCallPhone = null;

    /**
     * Set when the screen was opened to add a free-call entry. It limits the screen to photo, name
     * and phones, hides row chevrons, and turns phone taps into registration checks instead of
     * calls.
     */
    private boolean isAddMode = false;

    /**
     * True only when the launching activity was the free-call list. It enables the freeCallPhone
     * highlight.
     */
    private boolean fromFreeCallList = false;

    /**
     * True only when a call history item came with the intent. It selects the history title.
     */
    private boolean fromCallHistory = false;

    /**
     * History entry from the intent. Null unless the screen was opened from call history; when
     * present it drives the number highlight and the recent history list.
     */
    private CallHistoryItem callHistoryItem = null;

    /**
     * Looked up and wired in the setup methods that onResume calls outside add mode, so they stay
     * null in add mode.
     */
    private LinearLayout favoriteButton;
    private LinearLayout groupButton;
    private LinearLayout freeCallButton;
    private ImageView favoriteIcon;
    private TextView favoriteLabel;

    /**
     * Mirrors whether the favorite table holds this contact. setupFavoriteButton sets it and
     * onClick flips it after each insert or delete, so the button toggles the correct way.
     */
    private boolean isFavorite;
    /**
     * Replaced by isFavorite(String) on each call. Only that method reads it.
     */
    private ArrayList<FavoriteEntry> favoriteList;

    /**
     * Creates a view for the given data.
     *
     * @param value The data to show
     * @param label The label to display
     * @param type  One of the types defined in {@link ContactFieldType}
     * @return The view to display
     */
    private LinearLayout createDetailRow(final String value, final String label,
                                         final ContactFieldType type) {

        // The row is inflated without a parent. addRows or addSingleRow attaches it to
        // detailContainer afterwards.
        LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.contact_detail_item, null);
        TextView valueTextView = (TextView) itemLayout.findViewById(R.id.detail_value);
        TextView typeTextView = (TextView) itemLayout.findViewById(R.id.detail_label);

        // Apply data
        valueTextView.setText(stripPrefix(value));

        // Group rows may span several lines because addGroups joins group names with newline
        // characters. Every other label is kept to one line.
        typeTextView.setSingleLine(type != ContactFieldType.GROUP);

        typeTextView.setText(label);

        // Create intents
        itemLayout.setOnClickListener(new View.OnClickListener() {
            // The intent is held by this listener, and the row's type never changes. Repeated taps
            // therefore build the same kind of intent, and a website that fails validation never
            // sets it.
            Intent targetIntent = null;

            @Override
            public void onClick(View v) {
                // Only address, email and website rows react to a tap. Nickname, note,
                // organization, event, IM, relation and group rows fall to default, start nothing
                // and stay display only.
                switch (type) {
                    case ADDRESS:
                        targetIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + value));
                        break;
                    case EMAIL:
                        targetIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse("mailto:" + value));
                        break;
                    case WEBSITE:
                        // A website that is not a valid URL gets a long toast and no intent. The
                        // null check below then skips startActivity.
                        if (URLUtil.isValidUrl(value)) {
                            targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                        } else {
                            Toast.makeText(getActivity(),
                                    ContactDetailsFragment.this.resources
                                            .getString(R.string.invalid_url),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
                if (targetIntent != null) {
                    startActivity(targetIntent);
                }
            }
        });

        return itemLayout;
    }

    /**
     * Builds the tappable row for one phone number. addFavoritePhoneRows uses it for every phone
     * type, and phoneType is the type code being iterated there.
     */
    private LinearLayout createFavoriteRow(final String value, final String label,
                                           final int phoneType) {

        LinearLayout itemLayout = (LinearLayout) layoutInflater.inflate(R.layout.contact_phone_item, null);
        TextView valueTextView = (TextView) itemLayout.findViewById(R.id.phone_number);
        TextView typeTextView = (TextView) itemLayout.findViewById(R.id.phone_label);
        ImageView statusIcon = (ImageView) itemLayout.findViewById(R.id.phone_status_icon);
        ImageView chevronIcon = (ImageView) itemLayout.findViewById(R.id.phone_chevron);
        ImageView serviceIcon = (ImageView) itemLayout.findViewById(R.id.phone_service_icon);

        // In add mode the row triggers a registration check rather than a navigation step, so its
        // chevron is removed.
        if (isAddMode) {
            chevronIcon.setVisibility(View.GONE);
        }

        if (fromFreeCallList) {
            if (freeCallPhone != null && freeCallPhone.equals(value)) {
                valueTextView.setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.highlight));
            }
        }

        // Numbers are compared after formatNumber(..., false) on both sides, so the history number
        // and the contact's number match on their formatted forms rather than their raw strings.
        if (callHistoryItem != null && contactManager.formatNumber(callHistoryItem.getNumber(), false).equals(contactManager.formatNumber(value, false))) {
            valueTextView.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.highlight));
        }

        // Apply data

        final FreeCallTable freeCallTable = new FreeCallTable(getContext());
        // A new FreeCallTable is opened for each row built, and the number's registration is
        // looked up by its raw value. The click handler below reuses the same table.
        FreeCallRecord freeCallRecord = freeCallTable.findByPhoneNumber(value);

        // Registered numbers without a time setting, and timed ones currently in range, get only
        // the service icon. A timed number out of range gets both the service icon and the status
        // icon. An unregistered number gets only the status icon.
        if ((freeCallRecord != null && !AppUtils.isFlagOn(freeCallRecord.getIsTimeSetting())) ||
                (freeCallRecord != null && AppUtils.isFlagOn(freeCallRecord.getIsTimeSetting()) && contactManager.isInRange(freeCallRecord))) {
            setServiceIcon(freeCallRecord, serviceIcon);
        } else {
            if (freeCallRecord != null && AppUtils.isFlagOn(freeCallRecord.getIsTimeSetting()) && !contactManager.isInRange(freeCallRecord)) {
                setServiceIcon(freeCallRecord, serviceIcon);
            }
            setStatusIcon(value, statusIcon);
        }

        // Only the displayed text is formatted. The click handler and the free-call record keep
        // the raw value.
        valueTextView.setText(AppUtils.formatPhoneNumber(contactManager.formatNumber(value, true)));
        typeTextView.setText(label);

        // Create intents
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.disableTemporarily(itemLayout);
                OCNApplication.logEvent("1-2 \u9023\u7d61\u5148\u8a73\u7d30\uff08\u304a\u6c17\u306b\u5165\u308a\uff09",
                        "\u304a\u6c17\u306b\u5165\u308a\u8a73\u7d30", "Tap", "Detail_Dial");

                // In add mode the checks run in a fixed order: prefixed number, already
                // registered, regulatory number. Only the first one that matches shows its
                // message. A number passing all three opens the time setting screen instead of
                // showing a dialog.
                if (isAddMode) {
                    final AlertDialog alert;
                    if (contactManager.isPrefixed(value)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        alert = builder.create();
                        alert.setCancelable(true);
                        alert.setMessage(getContext().getResources().getString(R.string.error_prefixed_number));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                getContext().getResources().getString(R.string.error_prefixed_number_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else if (freeCallTable.containsPhoneNumber(value)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        alert = builder.create();
                        alert.setCancelable(true);
                        alert.setMessage(getContext().getResources().getString(R.string.error_already_registered));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                getContext().getResources().getString(R.string.error_already_registered_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else if (contactManager.isRegulatoryNumber(value)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        alert = builder.create();
                        alert.setCancelable(true);
                        alert.setMessage(getContext().getResources().getString(R.string.error_regulatory_number));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                getContext().getResources().getString(R.string.error_regulatory_number_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        Intent targetIntent = new Intent();
                        // The record is built from the contact id, raw number, phone type code and
                        // row label. The other arguments are fixed values, and it travels to
                        // FreeCallTimeSettingActivity as the KEY_INTENT_FREE_CALL_USER extra.
                        FreeCallRecord userFreeCallRecord = new FreeCallRecord(String.valueOf(contactId), 999, value,
                                String.valueOf(phoneType), label, 0, "00:00", "00:00");
                        OCNApplication.trackScreen(getActivity(),
                                "\u30d7\u30ec\u30d5\u30a3\u30c3\u30af\u30b9\u306a\u3057\u767a\u4fe1\u30ea\u30b9\u30c8\u306e\u6642\u9593\u6307\u5b9a",
                                null);
                        targetIntent.putExtra("KEY_INTENT_FREE_CALL_USER", userFreeCallRecord);
                        targetIntent.setClass(getActivity(), FreeCallTimeSettingActivity.class);
                        startActivity(targetIntent);

                        // This return is required. alert is not assigned in this branch, so falling
                        // through to alert.show() would not compile.
                        return;
                    }

                    // Reached only from one of the three error branches. Each dialog can be
                    // cancelled, and its single button only dismisses it.
                    alert.show();
                } else {
                    OCNApplication.logEvent("3-2 \u9023\u7d61\u5148\u8a73\u7d30\uff08\u9023\u7d61\u5148\uff09",
                            "\u9023\u7d61\u5148\u8a73\u7d30", "Tap", "Detail_Dial");
                    // Outside add mode each tap builds its own CallManager, carrying this row's
                    // phone type and the contact id, instead of reusing contactManager.
                    CallManager callManager = new CallManager(getActivity());
                    callManager.setContactType(phoneType);
                    callManager.setContactId(contactId);
                    callManager.placeCall(value, LookupResult.RESULT_RESOLUTION);
                }
            }
        });

        return itemLayout;
    }

    /**
     * Does nothing unless the screen came from call history. Otherwise it shows the history
     * container and lists at most the first five entries; with eight entries, indexes 0 to 4 are
     * shown.
     */
    private void setupCallHistory() {
        if (callHistoryItem != null) {
            ArrayList<CallHistoryItem> callHistoryItemList = callHistoryItem.getHistory();
            ArrayList<CallHistoryItem> displayItemList = new ArrayList<>();
            for (int index = 0; index < callHistoryItemList.size() && index < 5; index++){
                displayItemList.add(callHistoryItemList.get(index));
            }
            DetailHistoryAdapter adapter = new DetailHistoryAdapter(getActivity(), displayItemList);
            rootView.findViewById(R.id.history_container).setVisibility(View.VISIBLE);
            ListView historyListView = (ListView)rootView.findViewById(R.id.history_list);
            // Taps on history entries reach onItemClick, which calls the entry's own number.
            historyListView.setOnItemClickListener(this);
            historyListView.setAdapter(adapter);
        }
    }

    private String getAddressTypeLabel(int type) {
        if (type == PostalAddressType.TYPE_CUSTOM.getCode()) {
            // Custom types have no predefined label
            return null;
        }

        // Non-custom codes map to a string resource through the enum's toLabelId. The other label
        // helpers below follow the same pattern for their own enums.
        return resources.getString(PostalAddressType.toLabelId(type));
    }

    /**
     * Removes the number_prefix string from the front of a value when isPrefixed finds it. A value
     * made of the prefix followed by N characters comes back as just those N characters; any other
     * value, including null, is returned unchanged.
     */
    private String stripPrefix(String data) {

        if (isPrefixed(data))
        {
            return (data.substring(getString(R.string.number_prefix).length(), data.length()));
        }
        return data;
    }
    /**
     * Returns the android specific label for the email type.
     */
    private String getEmailTypeLabel(int type) {
        if (type == EmailType.TYPE_CUSTOM.getCode()) {
            // Custom types have no predefined label
            return null;
        }

        return resources.getString(EmailType.toLabelId(type));
    }

    private String getEventTypeLabel(int type) {
        if (type == EventType.TYPE_CUSTOM.getCode()) {
            // Custom types have no predefined label
            return null;
        }

        return resources.getString(EventType.toLabelId(type));
    }

    private String getImProtocolLabel(int type) {
        if (type == ImProtocol.PROTOCOL_CUSTOM.getCode()) {
            // Custom protocols have no predefined label
            return null;
        }

        return resources.getString(ImProtocol.toLabelId(type));
    }

    private String getPhoneTypeLabel(int type) {
        if (type == PhoneType.TYPE_CUSTOM.getCode()) {
            // Custom types have no predefined label
            return null;
        }

        // Because a custom phone type returns null here, addFavoritePhoneRows takes the label from
        // the entry for that type.
        return resources.getString(PhoneType.toLabelId(type));
    }

    private String getRelationTypeLabel(int type) {
        if (type == RelationType.TYPE_CUSTOM.getCode()) {
            // Custom types have no predefined label
            return null;
        }

        return resources.getString(RelationType.toLabelId(type));
    }

    private String getWebsiteTypeLabel(int type) {
        if (type == WebsiteType.TYPE_CUSTOM.getCode()) {
            // Custom types have no predefined label
            return null;
        }

        return resources.getString(WebsiteType.toLabelId(type));
    }

    /**
     * Returns false for null and for values shorter than the prefix. Otherwise it compares the
     * value's leading characters with the number_prefix string, which is read from resources each
     * time it is needed.
     */
    private boolean isPrefixed(String data)
    {
        if (data == null) return false;
        return (data.length() >= getString(R.string.number_prefix).length() &&
                data.substring(0, getString(R.string.number_prefix).length()).equals(getString(R.string.number_prefix)));
    }

    /**
     * Reloads the whole favorites list into favoriteList on every call and scans it linearly for an
     * equal contact id string.
     */
    private boolean isFavorite (String contactId) {
        favoriteList = DatabaseManager.getFavoriteTable(getContext()).getFavorites();

        for(FavoriteEntry entry : favoriteList) {
            if (contactId.equals(entry.getItemId())) {
                return true;
            }
        }

        return false;
    }

    /**
     *  Favorite button specific implementation
     */
    private void setupFavoriteButton() {
        // Shown only outside add mode, because onResume returns before calling this when isAddMode
        // is set.
        favoriteButton = (LinearLayout)rootView.findViewById(R.id.favorite_button);
        favoriteIcon = (ImageView)rootView.findViewById(R.id.favorite_icon);
        favoriteLabel = (TextView)rootView.findViewById(R.id.favorite_label);
        favoriteButton.setOnClickListener(this);
        favoriteButton.setVisibility(View.VISIBLE);

        // The flag passed to updateFavoriteIcon is inverted. A stored favorite passes false, which
        // shows the remove label and the filled icon.
        if (isFavorite(String.valueOf(contactId))) {
            isFavorite = true;
            updateFavoriteIcon(false);
        } else {
            isFavorite = false;
            updateFavoriteIcon(true);

        }
    }

    /**
     * isClear true means the contact is not a favorite: it shows the add label with the off icon.
     * False shows the remove label with the on icon. It also logs an analytics event each time it
     * is called.
     */
    private void updateFavoriteIcon(boolean isClear) {
        OCNApplication.logEvent("2-3 \u767a\u4fe1\u5c65\u6b74\u8a73\u7d30",
                "\u5c65\u6b74\u8a73\u7d30", "Tap",
                "Detail_Favorite");
        if (isClear) {
            favoriteLabel.setText(getString(R.string.favorite_add));
            Drawable drawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_off, null);
            favoriteIcon.setImageDrawable(drawable);
        } else {
            favoriteLabel.setText(getString(R.string.favorite_remove));
            Drawable drawable =
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_on, null);
            favoriteIcon.setImageDrawable(drawable);
        }
    }

    /**
     *  Group button specific implementation
     */
    private void setupGroupButton() {
        groupButton = (LinearLayout)rootView.findViewById(R.id.group_button);
        groupButton.setVisibility(View.VISIBLE);
        groupButton.setOnClickListener(this);
    }

    /**
     *  Free Call button specific implementation
     */
    private void setupFreeCallButton() {
        freeCallButton = (LinearLayout)rootView.findViewById(R.id.free_call_button);
        freeCallButton.setOnClickListener(this);
        freeCallButton.setVisibility(View.VISIBLE);
    }

    /**
     * Add mode takes precedence, then call history, and any other launch gets the contact detail
     * title. onCreateView never sets add mode together with call history.
     */
    private void updateTitle() {
        if (isAddMode) {
            getActivity().setTitle(getContext().getString(R.string.title_free_call_add));
        } else if (fromCallHistory) {
            getActivity().setTitle(getContext().getString(R.string.title_history_detail));
        } else {
            getActivity().setTitle(getContext().getString(R.string.title_contact_detail));
        }
    }

    /**
     * Timed free-call records get the timed icon and others the plain icon. A null record leaves
     * the icon unchanged.
     */
    private void setServiceIcon(FreeCallRecord freeCallRecord, ImageView serviceIcon) {
        if (freeCallRecord != null) {
            serviceIcon.setImageDrawable(AppUtils.getDrawable(
                    getContext(),  (AppUtils.isFlagOn(freeCallRecord.getIsTimeSetting()) ? R.drawable.ic_free_call_timed : R.drawable.ic_free_call)));
            serviceIcon.setVisibility(View.VISIBLE);
        }
    }

    private void setStatusIcon(String value, ImageView statusIcon) {
        // The status icon appears only for numbers contactManager reports as not callable, and is
        // removed otherwise.
        statusIcon.setVisibility(contactManager.isNotCallable(value)? View.VISIBLE : View.GONE);
    }

    /**
     * Adds addresses to the view
     */
    private void addAddresses() {
        AddressData addresses = contactData.getAddresses();

        // Each index from 0 up to the enum's size is used as a type code. A custom type gets a
        // null label, so addRows falls back to each entry's own label.
        for (int type = 0; type < PostalAddressType.values().length; type++) {
            addRows(addresses.getByType(type), getAddressTypeLabel(type), type,
                    ContactFieldType.ADDRESS);
        }
    }

    /**
     * Creates table rows for each item within values
     *
     * @param values    SparseArray of label and value pairs
     * @param typeLabel A label to assign to all items
     */
    private void addRows(SparseArray<Pair<String, String>> values, String typeLabel,
                         int type, ContactFieldType t) {
        // A type with no entries yields null and adds nothing.
        if (values == null) {
            return;
        }
        for (int index = 0; index < values.size(); index++) {
            Pair<String, String> entry = values.valueAt(index);
            final String label;
            // Each pair holds a label first and the value second. The supplied type label wins
            // over the entry's own label whenever it is non-null.
            if (typeLabel == null) {
                // No type-specific label, just use what was supplied
                label = entry.first;
            } else {
                label = typeLabel;
            }
            detailContainer.addView(createDetailRow(entry.second, label, t));
        }
    }

    /**
     * Null or empty values add no row, so a missing field leaves no blank line.
     */
    private void addSingleRow(String value, String label, ContactFieldType t) {
        if (value == null || value.isEmpty()) {
            return;
        }
        detailContainer.addView(createDetailRow(value, label, t));
    }

    private void addFavoritePhoneRows(SparseArray<Pair<String, String>> values,
                                      String typeLabel, int type) {
        if (values == null) {
            return;
        }
        for (int index = 0; index < values.size(); index++) {
            Pair<String, String> entry = values.valueAt(index);
            String label;
            // Unlike addRows, the choice depends on the type code rather than on a null label.
            // Both agree because getPhoneTypeLabel returns null only for the custom type.
            if (type == PhoneType.TYPE_CUSTOM.getCode()) {
                // The label is a custom label set by the user, use it
                label = entry.first;
            } else {
                // Use the label associated to the type
                label = typeLabel;
            }
            detailContainer.addView(createFavoriteRow(entry.second, label, type));
        }
    }

    private void addEmails() {
        EmailData emails = contactData.getEmails();

        for (int type = 0; type < EmailType.values().length; type++) {
            addRows(emails.getByType(type), getEmailTypeLabel(type), type, ContactFieldType.EMAIL);
        }
    }

    private void addEvents() {
        EventData events = contactData.getEvents();

        for (int type = 0; type < EventType.values().length; type++) {
            addRows(events.getByType(type), getEventTypeLabel(type), type, ContactFieldType.EVENT);
        }
    }

    private void addGroups() {
        SparseArray<String> groupNames = contactData.getGroups().getNames();
        // Each group name gets a fixed leading character, and names are separated by newlines.
        // Names A and B become the marker plus A, a newline, then the marker plus B. With no
        // groups the string stays empty and addSingleRow adds nothing.
        String groupString = "";
        for (int index = 0; index < groupNames.size(); index++) {
            if (index != 0) {
                groupString += '\n';
            }
            groupString += "\u30fb" + groupNames.valueAt(index);
        }
        addSingleRow(groupString, resources.getString(R.string.label_group),
                ContactFieldType.GROUP);
    }

    private void addImAccounts() {
        ImData imAccounts = contactData.getImAccounts();

        // Protocol codes start at -1
        for (int type = -1; type < ImProtocol.values().length - 1; type++) {
            addRows(imAccounts.getByType(type), getImProtocolLabel(type), type, ContactFieldType.IM);
        }
    }

    /**
     * Shows the contact's name and its reading
     */
    private void showName() {
        final TextView textName = (TextView) rootView.findViewById(R.id.contact_name);
        final TextView textFurigana = (TextView) rootView.findViewById(R.id.contact_furigana);
        // The display name goes in the main name view and the sort name below it as the reading.
        textName.setText(contactData.getName().getDisplayName());
        textFurigana.setText(contactData.getName().getSortName());
    }

    private void addNickname() {
        final String nickname = contactData.getNickname().getValue();
        addSingleRow(nickname, resources.getString(R.string.label_nickname), ContactFieldType.NICKNAME);
    }

    private void addNote() {
        final String note = contactData.getNote().getValue();
        addSingleRow(note, resources.getString(R.string.label_note), ContactFieldType.NOTE);
    }

    /**
     * Adds up to five rows under fixed labels, one each for company, title, department, job
     * description and office location. Empty parts are skipped by addSingleRow.
     */
    private void addOrganization() {
        addSingleRow(contactData.getOrganization().getCompany(), resources.getString(R.string.label_company),
                ContactFieldType.ORGANIZATION);
        addSingleRow(contactData.getOrganization().getTitle(), resources.getString(R.string.label_title),
                ContactFieldType.ORGANIZATION);
        addSingleRow(contactData.getOrganization().getDepartment(), resources.getString(R.string.label_department),
                ContactFieldType.ORGANIZATION);
        addSingleRow(contactData.getOrganization().getJobDescription(), resources.getString(R.string.label_job_description),
                ContactFieldType.ORGANIZATION);
        addSingleRow(contactData.getOrganization().getOfficeLocation(), resources.getString(R.string.label_office_location),
                ContactFieldType.ORGANIZATION);
    }

    private void addPhones() {
        final PhoneData phones = contactData.getPhones();

        // Each phone type code from 0 up to the enum's size is passed on, and addFavoritePhoneRows
        // chooses the label from it.
        for (int type = 0; type < PhoneType.values().length; type++) {
            // Create rows for the phone numbers
            addFavoritePhoneRows(phones.getByType(type), getPhoneTypeLabel(type), type);
        }
    }

    private void showPhoto() {
        final byte[] photo = contactData.getPhoto().getData();
        // Without photo data the image view keeps whatever the layout gives it.
        if (photo == null) {
            return;
        }
        ((ImageView) rootView.findViewById(R.id.contact_photo))
                .setImageBitmap(BitmapDecoder.decode(photo));
    }

    private void addRelations() {
        final RelationData relations = contactData.getRelations();

        for (int type = 0; type < RelationType.values().length; type++) {
            addRows(relations.getByType(type), getRelationTypeLabel(type), type, ContactFieldType.RELATION);
        }
    }

    private void addWebsites() {
        final WebsiteData websites = contactData.getWebsites();

        for (int type = 0; type < WebsiteType.values().length; type++) {
            addRows(websites.getByType(type), getWebsiteTypeLabel(type), type,
                    ContactFieldType.WEBSITE);
        }
    }

    /**
     * Callback when one of the actions is selected from the menu.
     *
     * @param menuItem The MenuItem that was selected
     * @return {@code true} if the edit action was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the edit item is handled here: it logs an event and opens the edit screen for
        // contactId. Every other item goes to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.menu_edit:
                OCNApplication.logEvent("3-2 \u9023\u7d61\u5148\u8a73\u7d30\uff08\u9023\u7d61\u5148\uff09",
                        "\u9023\u7d61\u5148\u8a73\u7d30", "Tap", "Detail_Edit");
                startActivity(ContactIntents.createEditContactIntent(getContext(), contactId));
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs each time the screen returns, for example after the edit screen closes.
        // Clearing first keeps the rebuilt rows from being appended to the old ones.
        detailContainer.removeAllViews();

        // The loader works from the id that onCreateView stored in contactData and fills in the
        // remaining fields.
        ContactDetailsLoader.load(getActivity(), contactData);

        // A negative id after loading means the contact could not be read. The details are hidden,
        // editing is disabled and an error is shown instead. editMenuItem is assigned only in
        // onCreateOptionsMenu, which may run after this and then disables it itself.
        if (contactData.getContactId() < 0) {
            rootView.findViewById(R.id.detail_content).setVisibility(View.GONE);
            if (editMenuItem != null) editMenuItem.setEnabled(false);
            TextView errorTextView = (TextView) rootView.findViewById(R.id.error_text);
            errorTextView.setText(getString(R.string.contact_not_found));
            errorTextView.setVisibility(View.VISIBLE);
            return;
        }

        showPhoto();
        showName();
        addPhones();
        // Add mode shows only photo, name and phone rows. Everything after this point, including
        // the buttons and history, is skipped.
        if (isAddMode) {
            return;
        }

        addEmails();
        addAddresses();
        addEvents();
        addGroups();
        addImAccounts();
        addNickname();
        addNote();
        addOrganization();
        addWebsites();
        addRelations();
        // The history list and the three buttons are set up again on every resume. The listeners
        // are simply assigned again, and the favorite state is reread from the database.
        setupCallHistory();
        setupFavoriteButton();
        setupGroupButton();
        setupFreeCallButton();

    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id, and only the three action buttons reach here.
        if (view.getId() == R.id.favorite_button) {
            AppUtils.disableTemporarily(favoriteButton);
            OCNApplication.logEvent("1-2 \u9023\u7d61\u5148\u8a73\u7d30\uff08\u304a\u6c17\u306b\u5165\u308a\uff09",
                    "\u304a\u6c17\u306b\u5165\u308a\u8a73\u7d30", "Tab", "Detail_Favorite");
            // Stored state and the flag change together, so the next tap does the opposite
            // operation. Removal uses contactId, while insertion uses the id held in contactData
            // after loading.
            if (isFavorite) {
                DatabaseManager.getFavoriteTable(getContext()).deleteByUserId(String.valueOf(contactId));
                isFavorite = false;
                updateFavoriteIcon(true);
            } else {
                DatabaseManager.getFavoriteTable(getContext()).insertFavorite("" + contactData.getContactId(), 999);
                isFavorite = true;
                updateFavoriteIcon(false);
            }
        } else if (view.getId() == R.id.free_call_button) {
            AppUtils.disableTemporarily(freeCallButton);
            // The free-call button hands the contact id to ContactVcardSharer.shareContact.
            new ContactVcardSharer(getContext()).shareContact(contactId);
        } else if (view.getId() == R.id.group_button) {
            AppUtils.disableTemporarily(groupButton);
            Intent intent = new Intent(getActivity(), GroupSettingActivity.class);
            intent.putExtra("EXTRAS_CONTACT_ID", contactId);
            // The request is started on the activity, so GroupSettingActivity's result goes to the
            // activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, 10);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        OCNApplication.logEvent("2-3 \u767a\u4fe1\u5c65\u6b74\u8a73\u7d30",
                "\u5c65\u6b74\u8a73\u7d30", "Tap", "Detail_Dial");
        AppUtils.disableTemporarily(view);
        // The adapter is the DetailHistoryAdapter installed by setupCallHistory, so the entry at
        // position i is the tapped history entry.
        DetailHistoryAdapter adapter = (DetailHistoryAdapter)adapterView.getAdapter();
        CallHistoryItem callHistoryItem = adapter.getItem(i);

        Integer contactID = callHistoryItem.getContactId();
        String phoneNumber = callHistoryItem.getNumber();
        // The tapped entry's own contact id and number are used. This shared contactManager keeps
        // the contact id from the last history tap.
        contactManager.setContactId(contactID);
        contactManager.placeCall(phoneNumber, LookupResult.RESULT_RESOLUTION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView and onResume build any phone rows.
        contactManager = new CallManager(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_details, menu);
        editMenuItem = menu.findItem(R.id.menu_edit);
        // Before onResume has loaded data, the id is still the one from onCreateView, so a missing
        // id extra (-1) starts with editing disabled.
        editMenuItem.setEnabled(contactData.getContactId() >= 0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Creates the view showing all details of the contact.
     *
     * @return A view containing all detail fields
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflater and resources for the row builders used later in onResume.
        resources = getActivity().getResources();
        layoutInflater = inflater;

        rootView = inflater.inflate(R.layout.fragment_contact_details, container, false);
        // Without this call onCreateOptionsMenu would not run, and the edit item would never
        // appear.
        setHasOptionsMenu(true);

        Intent intent = getActivity().getIntent();
        // A history item takes precedence. When present, the other extras are not read and
        // free-call modes stay off.
        callHistoryItem = (CallHistoryItem)intent.getSerializableExtra("KEY_INTENT_CALL_HISTORY_MODEL");
        if (callHistoryItem != null) {
            contactId = callHistoryItem.getContactId();
            fromCallHistory = true;
        } else {
            contactId = intent.getIntExtra("KEY_INTENT_CONTACT_ID", -1);
            freeCallPhone = intent.getStringExtra("KEY_INTENT_FREE_CALL_PHONE_NUMBER");
            int fromActivity = intent.getIntExtra("KEY_INTENT_FROM_ACTIVITY", -1);
            // Only the free-call add and free-call list sources set a mode. Any other value,
            // including the -1 default, leaves both flags false.
            if (fromActivity == IntentSource.FREE_CALL_ADD.getValue()) {
                isAddMode = true;
            } else if (fromActivity == IntentSource.FREE_CALL_LIST.getValue()) {
                fromFreeCallList = true;
            }
        }

        // Must happen before onResume, because ContactDetailsLoader works from this id.
        contactData.setContactId(contactId);
        detailContainer =
                (LinearLayout) rootView.findViewById(R.id.detail_container);
        // The flags are set by this point, so the title reflects the chosen mode.
        updateTitle();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
