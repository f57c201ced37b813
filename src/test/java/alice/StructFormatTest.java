package alice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

import tcs.StructCodec;

/** The tagged struct format, through the plugin's own structs. */
public class StructFormatTest {

    private static Attachment attachment(int type, String mime) {
        Attachment a = new Attachment();
        a.type = type;
        a.data = new byte[] {1, 2, (byte) type};
        a.mimeType = mime;
        return a;
    }

    @Test
    public void listOfStructsRoundTrips() throws Exception {
        Sync sync = new Sync();
        sync.changes = new ArrayList<>();
        sync.changes.add(attachment(3, "bill"));
        sync.changes.add(attachment(5, "账单"));
        sync.version = 7;

        Sync back = (Sync) StructCodec.decode(sync.toByteArray("UTF-8"), new Sync(), false);

        assertEquals(7, back.version);
        assertEquals(2, back.changes.size());
        assertEquals(5, back.changes.get(1).type);
        assertEquals("账单", back.changes.get(1).mimeType);
        assertArrayEquals(new byte[] {1, 2, 3}, back.changes.get(0).data);
    }

    @Test
    public void unsetOptionalFieldsReadBackAsDefaults() throws Exception {
        ItemInfo item = new ItemInfo();
        item.title = "t";
        item.content = "c";
        item.score = 2.5;
        ItemListResult result = new ItemListResult();
        result.primaryItems = new ArrayList<>();
        result.primaryItems.add(item);

        ItemListResult back = (ItemListResult) StructCodec.decode(result.toByteArray("UTF-8"), new ItemListResult(), false);

        assertNull(back.secondaryItems);
        ItemInfo read = back.primaryItems.get(0);
        assertEquals(2.5, read.score, 0);
        assertEquals(0, read.status);
        assertEquals(0.0, read.latitude, 0);
    }

    @Test
    public void missingRequiredTagOrGarbageDecodesToNull() throws Exception {
        // Attachment requires tags 0 to 2; a Count holds only tag 0.
        byte[] count = new Count().toByteArray("UTF-8");
        assertNull(StructCodec.decode(count, new Attachment(), false));
        assertNull(StructCodec.decode(new byte[] {9, 42, 1, 7}, new Sync(), false));
        assertNull(StructCodec.decode(new byte[] {0, 5, 0, 0, 0, 9}, new Sync(), false));
    }
}
