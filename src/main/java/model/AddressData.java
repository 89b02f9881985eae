package model;

/**
 * A contact's postal addresses (formatted), by type code.
 */
public class AddressData extends LabeledData {
}
