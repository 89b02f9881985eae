/*
 * addWebsite only forwards to add, storing the URL as the row's value.
 */
package model;

/**
 * A contact's websites (URLs), by type code.
 */
public class WebsiteData extends LabeledData {

    public void addWebsite(int type, int rowId, String label, String url) {
        add(type, rowId, label, url);
    }
}
