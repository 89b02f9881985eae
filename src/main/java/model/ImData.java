package model;

/**
 * A contact's instant messaging addresses, keyed by protocol code (-1 for a custom protocol,
 * whose name is the label).
 */
public class ImData extends LabeledData {
}
