/*
 * Builds the rows of a settings list from SettingItem values, choosing a header, support-info or
 * plain row layout per item and filling its title, description and toggle. Three items bind a
 * Switch to a boolean preference in PrefsStore: the stored value sets the switch, and each change
 * is written back; two of the three also send an event through the application class's
 * sendEventHit. The support-info row gets its own layout only when its string resource is
 * non-empty, and then getView and isEnabled both treat it as disabled. A new row is inflated on
 * each call, so convertView is never reused.
 */
package app.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garrebex.ocndenwa.OCNApplication;

import app.common.PrefsStore;
import model.SettingItem;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingItem> {
    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    private List<SettingItem> items;
    private String supportText;
    /**
     * Set once in the constructor from whether the support string is non-empty; it gates the
     * support layout, its text and isEnabled.
     */
    private boolean supportEnabled;

    public SettingsAdapter(Context context, List<SettingItem> items) {
        super(context, 0, items);
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
        this.context = context;
        this.supportText = resources.getString(StringRes.supportInfo);
        this.supportEnabled = !this.supportText.isEmpty();
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SettingItem item = getItem(position);
        boolean isHeader = item.isHeader();

        View itemView;
        TextView supportView = null;
        Switch toggleView = null;
        TextView description = null;

        // A new row is inflated on every call, so the layout always matches the item; toggleView
        // and description are non-null only in the plain-row branch.
        if (isHeader) {
            itemView = inflater.inflate(LayoutRes.settingsHeader, parent, false);
        } else if (supportEnabled && item == SettingItem.LIST_SUPPORT_INFO) {
            itemView = inflater.inflate(LayoutRes.settingsSupportItem, parent, false);
            supportView = itemView.findViewById(IdRes.settingDescription);
        } else {
            itemView = inflater.inflate(LayoutRes.settingsItem, parent, false);
            toggleView = itemView.findViewById(IdRes.settingSwitch);
            description = itemView.findViewById(IdRes.settingDescription);
        }
        Integer label = item.getTitleRes();
        // Items without a title resource return the bare inflated layout and skip every binding
        // below.
        if (label == null) {
            return itemView;
        }

        TextView textView = itemView.findViewById(IdRes.settingTitle);
        // Not every layout has a title view, so it is null-checked here.
        if (textView != null) {
            textView.setText(resources.getString(label));
        }

        if (item == SettingItem.LIST_VERSION_INFO) {
            TextView versionText = itemView.findViewById(IdRes.versionText);
            // The version text is a fixed string, and the layout used for this item must contain
            // versionText or this line throws NullPointerException.
            versionText.setText("1.1.5");
        }

        if (item == SettingItem.LIST_CONTACT_AUTO_REGISTRATION) {
            final PrefsStore store = new PrefsStore(context);
            // Defaults to false when the key is absent; the other two toggles default to true.
            boolean enabled = store.getBoolean("IS_CONTACT_AUTO_REGISTRATION", false);
            if (toggleView != null && !item.isHeader()) {
                description.setVisibility(View.VISIBLE);
                description.setText(StringRes.contactAutoRegistrationDescription);
                toggleView.setVisibility(View.VISIBLE);
                // setChecked runs before the listener is attached, and the view is freshly
                // inflated, so setting the initial state sends no event and writes nothing.
                toggleView.setChecked(enabled);
                toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        OCNApplication.sendEventHit(context,
                                "5-1 設定",
                                "設定一覧",
                                "Tap",
                                isChecked ? "発信時に連絡先へ自動登録ON": "発信時に連絡先へ自動登録OFF");
                        // Each change is written straight to the preference; the switch reads it
                        // again only on the next bind.
                        store.putBoolean("IS_CONTACT_AUTO_REGISTRATION", isChecked);
                    }
                });
            }
        }

        if (item == SettingItem.LIST_CALL_INTRO_MSG_SHOW) {
            final PrefsStore store = new PrefsStore(context);
            boolean enabled = store.getBoolean("IS_SHOW_CALL_INTRO_MSG", true);
            if (toggleView != null && !item.isHeader()) {
                description.setVisibility(View.VISIBLE);
                description.setText(StringRes.callIntroMsgDescription);
                toggleView.setVisibility(View.VISIBLE);
                toggleView.setChecked(enabled);
                toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        OCNApplication.sendEventHit(context,
                                "5-1 設定",
                                "設定一覧",
                                "Tap",
                                isChecked ? "発信直前メッセージ表示ON": "発信直前メッセージ表示OFF");
                        store.putBoolean("IS_SHOW_CALL_INTRO_MSG", isChecked);
                    }
                });
            }
        }

        if (item == SettingItem.LIST_NUMBER_OF_OUTGOING_CALLS) {
            final PrefsStore store = new PrefsStore(context);
            boolean enabled = store.getBoolean("IS_DISPLAY_NUMBER_OF_OUTGOING_CALLS", true);
            if (toggleView != null && !item.isHeader()) {
                description.setVisibility(View.VISIBLE);
                description.setText(StringRes.outgoingCallCountDescription);
                toggleView.setVisibility(View.VISIBLE);
                toggleView.setChecked(enabled);
                toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This toggle only stores the preference and sends no event.
                        store.putBoolean("IS_DISPLAY_NUMBER_OF_OUTGOING_CALLS", isChecked);
                    }
                });
            }
        }

        if (item == SettingItem.LIST_SUPPORT_INFO && supportEnabled && supportView != null) {
            // Disabling the view matches isEnabled returning false, so the row neither looks
            // clickable nor responds to clicks.
            itemView.setEnabled(false);
            supportView.setVisibility(View.VISIBLE);
            supportView.setText(supportText);
        }

        if (item == SettingItem.LIST_FREE_CALL_LIST) {
            // Expects the plain item layout to contain subDescription, where a fixed description
            // text is shown.
            TextView freeCallDescription = itemView.findViewById(IdRes.subDescription);
            freeCallDescription.setVisibility(View.VISIBLE);
            freeCallDescription.setText(StringRes.freeCallListDescription);
        }

        return itemView;
    }

    @Override
    public boolean isEnabled(int position) {
        SettingItem item = getItem(position);
        // Only the support row is disabled, and only while the support text is non-empty; every
        // other position falls back to ArrayAdapter, which enables all positions.
        if (supportEnabled && item == SettingItem.LIST_SUPPORT_INFO) {
            return false;
        }
        return super.isEnabled(position);
    }
}
