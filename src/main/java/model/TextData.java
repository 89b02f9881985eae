/*
 * Wraps one nullable string set at construction; with no setter, a new value needs a new TextData.
 */
package model;

/**
 * A single text value of a contact, such as its nickname or note; null when the contact has none.
 */
public class TextData {
    private String value;

    public TextData(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
