package model;

/**
 * A contact's related names, by type code.
 */
public class RelationData extends LabeledData {
}
