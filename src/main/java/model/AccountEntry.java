/*
 * Holds one account for the account filter: name and type are fixed at construction, while
 * selected can be changed with setSelected, so the filter screen can toggle it before the value is
 * stored.
 */
package model;

/**
 * A device account (name and type) with its selection in the contact account filter. selected is
 * 1 for selected and 0 for not selected, as stored in TblOCNAccounts.acc_select.
 */
public class AccountEntry {
    private String name;
    private String type;
    private int selected;

    public AccountEntry(String name, String type, int selected) {
        this.name = name;
        this.type = type;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
