/*
 * Checks four pieces on their own, without HostTest. The first is the byte layout SafeParcelWriter
 * leaves in a Parcel; the second is ObjectKey's equality and its disk-cache digest. The third is
 * the queueing and delivery order of the event bus, and the fourth is that the StringIds and
 * MiscIds constants name the matching resources. Each test builds its own objects, so the tests
 * share no state and can run in any order.
 */
package com.garrebex.ocndenwa;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import a2.ObjectKey;
import a3.SafeParcelWriter;
import app.resourceids.MiscIds;
import app.resourceids.StringIds;
import events.Event;
import events.EventBus;
import events.EventPoster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** The library pieces of the first commit. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /** Header with the object's size, tags of id and length, variable fields with their own size. */
    @Test
    public void safeParcelLayout() {
        Parcel out = Parcel.obtain();
        // start is the header's position. finishObjectHeader needs it to go back and write the
        // object's size once all fields are written.
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 2, 7);
        SafeParcelWriter.writeString(out, 3, "abc", false);
        SafeParcelWriter.writeBooleanObject(out, 4, null, true);
        SafeParcelWriter.writeBooleanObject(out, 5, null, false);
        SafeParcelWriter.writeParcelableList(out, 6, Arrays.asList(null, new Point(8, 9)), false);
        SafeParcelWriter.finishObjectHeader(out, start);

        out.setDataPosition(0);
        // The header is a long-form tag: the high 16 bits all set mean the size follows in its own
        // int.
        assertEquals(0xFFFF0000 | 20293, out.readInt());
        // The size counts the bytes after the header's two ints (tag and size), so it is the whole
        // parcel minus 8.
        assertEquals(out.dataSize() - 8, out.readInt());
        // A fixed-size field uses the short form: size 4 in the high 16 bits and id 2 in the low
        // 16 bits, all in one int.
        assertEquals(4 << 16 | 2, out.readInt());
        assertEquals(7, out.readInt());
        assertEquals(0xFFFF0000 | 3, out.readInt());
        int size = out.readInt();
        // end lets the next check prove that the string used exactly the bytes its size claims,
        // padding included.
        int end = out.dataPosition() + size;
        assertEquals("abc", out.readString());
        assertEquals(end, out.dataPosition());
        // Under the short form, 4 means id 4 with size 0 in the high bits.
        assertEquals(4, out.readInt());           // null written as a zero-length tag; id 5 left out
        assertEquals(0xFFFF0000 | 6, out.readInt());
        // The list is the last field, so its size is everything from after this size int to the
        // parcel's end.
        assertEquals(out.dataSize() - out.dataPosition() - 4, out.readInt());
        assertEquals(2, out.readInt());           // element count
        assertEquals(0, out.readInt());           // null element
        assertEquals(8, out.readInt());           // element size, then the element
        assertEquals(8, out.readInt());
        assertEquals(9, out.readInt());
        // Nothing is left unread, so no field wrote extra bytes.
        assertEquals(out.dataSize(), out.dataPosition());
        out.recycle();
    }

    /** Keys of equal objects are equal with one hash; the disk key digests the object's text. */
    @Test
    public void objectKeyAsCacheKey() throws Exception {
        ObjectKey key = new ObjectKey("photo/12");
        // new String makes a distinct object, so equality here is by value, not identity.
        assertEquals(key, new ObjectKey(new String("photo/12")));
        assertEquals(key.hashCode(), new ObjectKey(new String("photo/12")).hashCode());
        assertNotEquals(key, new ObjectKey("photo/13"));
        // A key is not equal to the bare object it wraps.
        assertNotEquals(key, "photo/12");

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        // The disk key feeds exactly the UTF-8 bytes of the text to the digest and nothing more.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("photo/12".getBytes(StandardCharsets.UTF_8)),
                digest.digest());
    }

    /** Events wait until drainPending, then each goes to its type's subscribers on their executors. */
    @Test
    public void eventBusQueuesThenDelivers() throws Exception {
        final List<Runnable> stringTasks = new ArrayList<>();
        final List<Runnable> intTasks = new ArrayList<>();
        final List<Object> handled = new ArrayList<>();
        // The bus is made by reflection and given an Executor that runs each task at once. The
        // subscribers' executors only collect tasks into lists, so delivery can be seen without
        // the handlers running.
        Object bus = ReflectionHelpers.callConstructor(Class.forName("app.event.ExecutorEventBus"),
                from(Executor.class, (Executor) Runnable::run));
        ((EventBus) bus).register(String.class, (Executor) stringTasks::add, (Event<String> e) -> handled.add(e));
        ((EventBus) bus).register(Integer.class, (Executor) intTasks::add, (Event<Integer> e) -> handled.add(e));
        // These are two distinct events of the same type; the last check compares them by identity
        // and order.
        Event<String> first = () -> String.class;
        Event<String> second = () -> String.class;

        ((EventPoster) bus).post(first);
        // Before drainPending, a post reaches no subscriber executor.
        assertTrue(stringTasks.isEmpty());
        // drainPending hands the queued first event on. After it, second is handed on as soon as
        // it is posted, which gives two tasks.
        ReflectionHelpers.callInstanceMethod(bus, "drainPending");
        ((EventPoster) bus).post(second);
        assertEquals(2, stringTasks.size());
        // The Integer subscriber gets nothing from String events.
        assertTrue(intTasks.isEmpty());
        // Handlers run only when the collected tasks run.
        assertTrue(handled.isEmpty());
        for (Runnable task : stringTasks) {
            task.run();
        }
        assertEquals(Arrays.asList(first, second), handled);
    }

    /** Each StringIds/MiscIds id is an existing resource of the name its field says (confirmTitleId the confirm title...). */
    @Test
    public void resourceIdsNameTheirResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Field field : StringIds.class.getFields()) {
            // getFields gives only public fields. Each must hold the id of an existing resource,
            // or getResourceEntryName throws.
            String entry = resources.getResourceEntryName(field.getInt(null));
            // Names are compared without case, underscores or the trailing Id: confirmTitleId
            // becomes confirmtitle, and so does the entry confirm_title. The field name is the
            // failure message.
            assertEquals(field.getName(), field.getName().replaceFirst("Id$", "").toLowerCase(),
                    entry.replace("_", "").toLowerCase());
            assertEquals("string", resources.getResourceTypeName(field.getInt(null)));
        }
        // MiscIds is checked by its full resource name instead.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ":id/misc_result",
                resources.getResourceName(MiscIds.miscResId));
    }
}
