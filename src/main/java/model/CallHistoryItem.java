/*
 * Holds one grouped row of the call history. The constructor fixes id, number and date; setters
 * later fill in the matching contact, phone type, label and call type; and the calls of the row
 * are added to the list returned by getHistory. getCount derives the shown call count from that
 * list. Because the class is Serializable, every field, including the nested history list and its
 * items, is written out when the item is passed as an extra.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One row of the call history list: a dialled number with the date of its newest call, how many
 * calls the row stands for, and the calls themselves (getHistory, newest first). Passed between
 * screens as a Serializable extra.
 */
public class CallHistoryItem implements Serializable {
    /** _id of the history_call row. */
    private int id;
    private String number;
    private Date date;
    /** The contact the number belongs to, or -1 for a number of no contact. */
    private int contactId = -1;
    /** The contact's display name, or null for a number of no contact. */
    private String name;
    /** The contact's phone type code as a string, e.g. "2". */
    private String numberType;
    /** The custom label of the contact's phone row. */
    private String numberLabel;
    /** CallHistoryAdapter compares it with "1", so it must not be null when shown. */
    private String callType;
    /**
     * Check state for the list's selection mode; starts false.
     */
    private boolean checked;
    /**
     * Final and created empty; callers add to the returned list directly, which also changes
     * getCount.
     */
    private final ArrayList<CallHistoryItem> history = new ArrayList<>();

    public CallHistoryItem(int id, String number, Date date) {
        this.id = id;
        this.number = number;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Date getDate() {
        return date;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public String getNumberLabel() {
        return numberLabel;
    }

    public void setNumberLabel(String numberLabel) {
        this.numberLabel = numberLabel;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    /**
     * The number of calls the row stands for: its calls, or 1 for a single call.
     */
    public int getCount() {
        // Example: an empty history counts 1, so a row for a single call needs no list; three
        // entries count 3, and a history holding one call also counts 1.
        return history.isEmpty() ? 1 : history.size();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<CallHistoryItem> getHistory() {
        return history;
    }
}
