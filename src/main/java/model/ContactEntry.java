/*
 * Holds a contact's display name and reading; the reading is stored as sortName, set either by the
 * two-argument constructor or later by setPhoneticName, which writes the same field. The
 * no-argument constructor leaves every field null.
 */
package model;

/**
 * A contact's display name and its reading (phonetic family name followed by phonetic given
 * name), used to sort and show the contact.
 */
public class ContactEntry {
    private String contactId;
    private String displayName;
    private String sortName;

    public ContactEntry() {
    }

    public ContactEntry(String displayName, String sortName) {
        this.displayName = displayName;
        this.sortName = sortName;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The reading, or null when no name row was read.
     */
    public String getSortName() {
        return sortName;
    }

    public void setPhoneticName(String phoneticName) {
        this.sortName = phoneticName;
    }
}
