package model;

/**
 * A contact's events (start dates), by type code.
 */
public class EventData extends LabeledData {
}
