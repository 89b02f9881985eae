/*
 * Turns stored image bytes into a Bitmap with BitmapFactory; the null check must come first
 * because decoding reads data.length.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

    /**
     * Decodes encoded image bytes (JPEG, PNG, ...). Returns null for null bytes or bytes that are
     * no image.
     */
    public static Bitmap decode(byte[] data) {
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
