/*
 * Lets the user turn a time window on or off for one contact passed in the intent, and pick its
 * start and end times with a single shared TimePicker. onCreate wires the views and listeners.
 * loadSettings then fills the switch and both "HH:MM" texts from the FreeCallTable record for that
 * phone number, or from fixed defaults. Tapping the start or end row chooses which text the picker
 * edits, tracked by startSelected, and each picker change is written back into that text. The add
 * button stores the switch and both texts and returns to FreeCallListActivity.
 */
package com.garrebex.ocndenwa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import app.calldb.DatabaseManager;
import app.calldb.FreeCallRecord;
import app.calldb.FreeCallTable;

import com.garrebex.ocndenwa.OCNApplication;

import java.text.DecimalFormat;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

public class FreeCallTimeSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, TimePicker.OnTimeChangedListener {

    /**
     * Holds the start/end rows and picker; shown only while the switch is on.
     */
    private RelativeLayout timeLayout;

    private RelativeLayout startLayout, endLayout;

    private TextView startTimeText, endTimeText;

    private TextView startLabel, endLabel;

    private TimePicker timePicker;

    private Button addButton;

    private Switch enableSwitch;

    /**
     * Contact being edited, read from the intent extra; its phone number keys the lookup and its
     * fields are written back on save.
     */
    private FreeCallRecord user;

    private FreeCallTable store;

    /**
     * Which time the picker edits: true for start, false for end. It starts true, so the start
     * time is edited first.
     */
    private boolean startSelected = true;

    private void applySwitchState(FreeCallRecord record) {
        // Only a stored value of exactly 1 turns the switch on; any other value leaves it off.
        enableSwitch.setChecked(record.getIsTimeSetting() == 1);
    }

    private void bindViews() {
        timeLayout = (RelativeLayout) findViewById(IdRes.timeSettingLayout);
        startLayout = (RelativeLayout) findViewById(IdRes.startTimeLayout);
        endLayout = (RelativeLayout) findViewById(IdRes.endTimeLayout);
        startTimeText = (TextView) findViewById(IdRes.startTimeText);
        endTimeText = (TextView) findViewById(IdRes.endTimeText);
        startLabel = (TextView) findViewById(IdRes.startTimeLabel);
        endLabel = (TextView) findViewById(IdRes.endTimeLabel);
        timePicker = (TimePicker) findViewById(IdRes.timePicker);
        addButton = (Button) findViewById(IdRes.addButton);
        enableSwitch = (Switch) findViewById(IdRes.timeSettingSwitch);
    }

    private int getSwitchValue() {
        // Encodes the switch the same way applySwitchState reads it: checked gives 1, unchecked
        // gives 0.
        return enableSwitch.isChecked() ? 1 : 0;
    }

    private void setTimeTexts(String start, String end) {
        startTimeText.setText(start);
        endTimeText.setText(end);
    }

    private void initPicker(String time) {
        // Uses a 24-hour view so the picker's hours 0 to 23 match the "HH:MM" texts without an
        // AM/PM step.
        timePicker.setIs24HourView(Boolean.valueOf(true));
        setPickerFromText(time);
    }

    private void loadSettings() {
        // Needs user and store to be set, which onCreate does just before calling this.
        FreeCallRecord freeCall = store.findByPhoneNumber(user.getPhoneNumber());
        if (freeCall != null) {
            applySwitchState(freeCall);
            // Visibility is set here because setChecked only calls the listener when the state
            // actually changes.
            setTimeLayoutVisible(enableSwitch.isChecked());
            setTimeTexts(freeCall.getTimeSettingStart(), freeCall.getTimeSettingEnd());
            // The picker opens on the start time because startSelected is initially true.
            initPicker(freeCall.getTimeSettingStart());
            return;
        }
        // No saved setting yet: use the default time range.
        setTimeTexts("01:00", "21:00");
        initPicker("01:00");
    }

    private void saveSettings() {
        // Saves whatever the two texts show, which onTimeChanged keeps in zero-padded "HH:MM"
        // form.
        store.saveFreeCall(user.getContactId(), user.getIndexing(), user.getPhoneNumber(), user.getPhoneType(), user.getPhoneTypeName(), getSwitchValue(), startTimeText.getText().toString(),
                endTimeText.getText().toString());
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(IdRes.freeCallTimeSettingToolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    private void updateSelectionColors() {
        if (startSelected) {
            startLayout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.selectedBackground));
            endLayout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.unselectedBackground));
            startLabel.setTextColor(ContextCompat.getColor(this, ColorRes.selectedText));
            endLabel.setTextColor(ContextCompat.getColor(this, ColorRes.unselectedText));
        } else {
            startLayout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.unselectedBackground));
            endLayout.setBackgroundColor(ContextCompat.getColor(this, ColorRes.selectedBackground));
            startLabel.setTextColor(ContextCompat.getColor(this, ColorRes.unselectedText));
            endLabel.setTextColor(ContextCompat.getColor(this, ColorRes.selectedText));
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden rows take no space in the layout.
     */
    private void setTimeLayoutVisible(boolean isVisible) {
        timeLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void bindListeners() {
        enableSwitch.setOnCheckedChangeListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        timePicker.setOnTimeChangedListener(this);
    }

    /**
     * Expects "H:M" text with two integer parts, for example "21:00" gives ["21","00"], which sets
     * hour 21 and minute 0.
     */
    private void setPickerFromText(String text) {
        String[] parts = text.split(":", 0);
        timePicker.setHour(Integer.valueOf(parts[0]).intValue());
        timePicker.setMinute(Integer.valueOf(parts[1]).intValue());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only shows or hides the time rows; the new switch state is saved only when the add
        // button is tapped.
        setTimeLayoutVisible(isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.startTimeLayout) {
            // startSelected is set before the picker moves, so any onTimeChanged that the move
            // triggers writes to the start text and not the end text.
            startSelected = true;
            setPickerFromText(startTimeText.getText().toString());
        } else if (v.getId() == IdRes.endTimeLayout) {
            startSelected = false;
            setPickerFromText(endTimeText.getText().toString());
        } else if (v.getId() == IdRes.addButton) {
            // Records the tap through OCNApplication.logEvent before the settings are saved.
            OCNApplication.logEvent("\u30d7\u30ec\u30d5\u30a3\u30c3\u30af\u30b9\u306a\u3057\u767a\u4fe1\u30ea\u30b9\u30c8\u306e\u6642\u9593\u6307\u5b9a", "\u30d7\u30ec\u30d5\u30a3\u30c3\u30af\u30b9\u306a\u3057\u767a\u4fe1\u30ea\u30b9\u30c8\u306e\u6642\u9593\u6307\u5b9a", "Tap", "Listwithoutprefix_Add");
            saveSettings();
            Intent intent = new Intent();
            // CLEAR_TOP removes activities stacked above an existing FreeCallListActivity, so the
            // list is brought back instead of stacked again; finish then closes this screen too.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, FreeCallListActivity.class);
            startActivity(intent);
            finish();
        }
        // Runs after every handled click to repaint the rows to match startSelected.
        updateSelectionColors();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityFreeCallTimeSetting);
        init(this, IdRes.freeCallTimeSettingRoot);
        setupToolbar();
        bindViews();
        bindListeners();
        // Paints the start row as selected before any data loads, matching the initial
        // startSelected.
        updateSelectionColors();
        user = (FreeCallRecord) getIntent().getSerializableExtra("KEY_INTENT_FREE_CALL_USER");
        store = DatabaseManager.getFreeCallTable(this);
        loadSettings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Home leaves without saving; only the add button writes to the table.
        finish();
        return true;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // The "00" pattern pads to two digits, so hour 7 and minute 5 become "07:05", the same
        // format setPickerFromText parses.
        DecimalFormat df = new DecimalFormat("00");
        String timeString = df.format(Integer.valueOf(hourOfDay)) + ":" + df.format(Integer.valueOf(minute));
        if (startSelected) {
            startTimeText.setText(timeString);
        } else {
            endTimeText.setText(timeString);
        }
    }
}
