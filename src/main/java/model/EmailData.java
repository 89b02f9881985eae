package model;

/**
 * A contact's e-mail addresses, by type code.
 */
public class EmailData extends LabeledData {
}
