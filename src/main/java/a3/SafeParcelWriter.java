/*
 * Serializes fields into an Android Parcel as tagged records. Each field starts with an int whose
 * low 16 bits hold the property id and whose high 16 bits hold the payload length. Fixed-size
 * values write that length directly through writeTag. Variable-size values set the length bits to
 * 0xFFFF and follow with a separate size int, which writeHeader reserves and writeSize back-fills
 * once the payload is written. beginObjectHeader and finishObjectHeader wrap a whole object the
 * same way, so the caller passes the returned start from one to the other and writes all fields in
 * between.
 */
package a3;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SafeParcelWriter {
  /**
   * Opens the enclosing object record under a fixed id and returns the position that
   * finishObjectHeader needs to back-fill the object's total size.
   */
  public static int beginObjectHeader(Parcel out) {
    return writeHeader(out, 20293);
  }

  public static void finishObjectHeader(Parcel out, int start) {
    writeSize(out, start);
  }

  /**
   * A fixed 4-byte field with payload 1 for true and 0 for false. For example, propertyId 3 gives
   * tag 3 | 4 << 16 = 262147.
   */
  public static void writeBoolean(Parcel out, int propertyId, boolean value) {
    writeTag(out, propertyId, 4);
    out.writeInt(value ? 1 : 0);
  }

  /**
   * This null rule holds for every nullable writer here: with writeIfNull set, only a tag of
   * length 0 is emitted; otherwise nothing is written and the field is absent.
   */
  public static void writeBooleanObject(Parcel out, int propertyId, Boolean value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    writeTag(out, propertyId, 4);
    out.writeInt(value.booleanValue() ? 1 : 0);
  }

  public static void writeBundle(Parcel out, int propertyId, Bundle value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    out.writeBundle(value);
    writeSize(out, start);
  }

  public static void writeByteArray(Parcel out, int propertyId, byte[] value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    out.writeByteArray(value);
    writeSize(out, start);
  }

  public static void writeDoubleObject(Parcel out, int propertyId, Double value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    writeTag(out, propertyId, 8);
    out.writeDouble(value.doubleValue());
  }

  public static void writeFloatObject(Parcel out, int propertyId, Float value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    writeTag(out, propertyId, 4);
    out.writeFloat(value.floatValue());
  }

  public static void writeStrongBinder(Parcel out, int propertyId, IBinder value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    out.writeStrongBinder(value);
    writeSize(out, start);
  }

  public static void writeInt(Parcel out, int propertyId, int value) {
    writeTag(out, propertyId, 4);
    out.writeInt(value);
  }

  public static void writeIntArray(Parcel out, int propertyId, int[] value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    out.writeIntArray(value);
    writeSize(out, start);
  }

  /**
   * Writes the element count, then each int, and the recorded size covers the count as well. A
   * null element throws NullPointerException when unboxed.
   */
  public static void writeIntList(Parcel out, int propertyId, List<Integer> value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    int size = value.size();
    out.writeInt(size);

    for (int i = 0; i < size; i++) {
      out.writeInt(value.get(i));
    }

    writeSize(out, start);
  }

  public static void writeLong(Parcel out, int propertyId, long value) {
    writeTag(out, propertyId, 8);
    out.writeLong(value);
  }

  public static void writeLongObject(Parcel out, int propertyId, Long value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    writeTag(out, propertyId, 8);
    out.writeLong(value.longValue());
  }

  public static void writeParcelable(Parcel out, int propertyId, Parcelable value, int flags, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    value.writeToParcel(out, flags);
    writeSize(out, start);
  }

  public static void writeString(Parcel out, int propertyId, String value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    out.writeString(value);
    writeSize(out, start);
  }

  public static void writeStringList(Parcel out, int propertyId, List<String> value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    out.writeStringList(value);
    writeSize(out, start);
  }

  /**
   * After the count, each slot holds either 0 for a null element or a length-prefixed nested
   * parcelable, so each element's extent is recorded.
   */
  public static <T extends Parcelable> void writeParcelableArray(Parcel out, int propertyId, T[] value, int flags, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    int size = value.length;
    out.writeInt(size);

    for (int i = 0; i < size; i++) {
      T element = value[i];

      if (element == null) {
        out.writeInt(0);
      } else {
        writeNestedParcelable(out, element, flags);
      }
    }

    writeSize(out, start);
  }

  /**
   * Same layout as writeParcelableArray, but every element is written with flags 0.
   */
  public static <T extends Parcelable> void writeParcelableList(Parcel out, int propertyId, List<T> value, boolean writeIfNull) {
    if (value == null) {
      if (writeIfNull) {
        writeTag(out, propertyId, 0);
      }

      return;
    }

    int start = writeHeader(out, propertyId);
    int size = value.size();
    out.writeInt(size);

    for (int i = 0; i < size; i++) {
      Parcelable element = value.get(i);

      if (element == null) {
        out.writeInt(0);
      } else {
        writeNestedParcelable(out, element, 0);
      }
    }

    writeSize(out, start);
  }

  /**
   * ORing in -65536 (0xFFFF0000) sets all of the high 16 length bits. The following 0 is a
   * placeholder for the real size, and the method returns the position just after it. For example,
   * id 5 writes 0xFFFF0005 and then 0.
   */
  private static int writeHeader(Parcel out, int propertyId) {
    out.writeInt(propertyId | -65536);
    out.writeInt(0);
    return out.dataPosition();
  }

  /**
   * Measures the bytes written since start, steps back 4 bytes onto the placeholder from
   * writeHeader and overwrites it, then restores the end position so later writes append. For
   * example, start 8 and end 20 write 12 at offset 4.
   */
  private static void writeSize(Parcel out, int start) {
    int end = out.dataPosition();
    out.setDataPosition(start - 4);
    out.writeInt(end - start);
    out.setDataPosition(end);
  }

  /**
   * The shift binds before the OR, so the length occupies the high 16 bits. propertyId must fit in
   * 16 bits or it overlaps the length.
   */
  private static void writeTag(Parcel out, int propertyId, int length) {
    out.writeInt(propertyId | length << 16);
  }

  /**
   * Writes a placeholder 1, then the element's own data, then overwrites the placeholder with that
   * data's byte count and leaves the position at the end.
   */
  private static void writeNestedParcelable(Parcel out, Parcelable parcelable, int flags) {
    int fieldsStart = out.dataPosition();
    out.writeInt(1);
    int parcelableStart = out.dataPosition();
    parcelable.writeToParcel(out, flags);
    int fieldsEnd = out.dataPosition();
    out.setDataPosition(fieldsStart);
    out.writeInt(fieldsEnd - parcelableStart);
    out.setDataPosition(fieldsEnd);
  }
}
