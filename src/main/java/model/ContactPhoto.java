/*
 * Holds the photo bytes as given: the array is stored and returned without copying.
 */
package model;

/**
 * The bytes of a contact's photo; getData is null when the contact has no photo.
 */
public class ContactPhoto {
    private byte[] data;

    public ContactPhoto(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
