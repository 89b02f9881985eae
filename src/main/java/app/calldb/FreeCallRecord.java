/*
 * Serializable value that carries one free_call row as FreeCallTable reads it. Contact id, phone
 * number, phone type, type name and the two time bounds are strings. The position and the
 * time-setting flag are ints, matching their INTEGER columns. There are only getters and no
 * setters, so a record's fields never change after it is built. Nothing here parses the time bound
 * strings.
 */
package app.calldb;

import java.io.Serializable;

public class FreeCallRecord implements Serializable {
    private int indexing;
    private String contactId;
    private String phoneNumber;
    private int isTimeSetting;
    private String phoneTypeName;
    private String phoneType;
    private String timeSettingStart;
    private String timeSettingEnd;

    /**
     * The argument order differs from the field order: contact id comes first, then position.
     * FreeCallTable passes the values in this order.
     */
    public FreeCallRecord(String contactId,
                          int indexing,
                          String phoneNumber,
                          String phoneType,
                          String phoneTypeName,
                          int isTimeSetting,
                          String timeSettingStart,
                          String timeSettingEnd) {
        this.contactId = contactId;
        this.indexing = indexing;
        this.phoneNumber = phoneNumber;
        this.phoneType = phoneType;
        this.phoneTypeName = phoneTypeName;
        this.isTimeSetting = isTimeSetting;
        this.timeSettingStart = timeSettingStart;
        this.timeSettingEnd = timeSettingEnd;
    }

    public String getContactId() {
        return this.contactId;
    }

    public int getIndexing() {
        return this.indexing;
    }

    public int getIsTimeSetting() {
        return this.isTimeSetting;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getPhoneType() {
        return this.phoneType;
    }

    public String getPhoneTypeName() {
        return this.phoneTypeName;
    }

    public String getTimeSettingEnd() {
        return this.timeSettingEnd;
    }

    public String getTimeSettingStart() {
        return this.timeSettingStart;
    }
}
