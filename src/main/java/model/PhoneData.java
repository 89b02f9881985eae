package model;

/**
 * A contact's phone numbers, by type code.
 */
public class PhoneData extends LabeledData {
}
