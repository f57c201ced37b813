// Stand-in for the host app's SDK: the input stream of the tagged struct format written by gt.
// The whole buffer is read when the stream is made, so bytes that are no struct fail at once.
package tcs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class gs {

    /** A nested struct, decoded when its list is read. */
    private static final class Nested {
        final byte[] data;

        Nested(byte[] data) {
            this.data = data;
        }
    }

    private final Map<Integer, Object> fields = new HashMap<>();

    public gs(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            while (in.available() > 0) {
                int tag = in.readUnsignedByte();
                fields.put(tag, value(in, in.readUnsignedByte()));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a struct", e);
        }
    }

    private static Object value(DataInputStream in, int type) throws IOException {
        switch (type) {
            case gt.NUMBER:
                return in.readLong();
            case gt.FLOAT:
                return in.readFloat();
            case gt.DOUBLE:
                return in.readDouble();
            case gt.STRING:
                return new String(block(in), StandardCharsets.UTF_8);
            case gt.BYTES:
                return block(in);
            case gt.STRUCT:
                return new Nested(block(in));
            case gt.LIST:
                int count = in.readInt();
                if (count < 0 || count > in.available()) {
                    throw new IOException("bad list size " + count);
                }
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    in.readUnsignedByte();
                    list.add(value(in, in.readUnsignedByte()));
                }
                return list;
            default:
                throw new IOException("unknown type " + type);
        }
    }

    private static byte[] block(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("bad length " + length);
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    /** The field under tag, or null when it is absent and not required. */
    private <T> T field(int tag, boolean req, Class<T> type) {
        Object v = fields.get(tag);
        if (v == null) {
            if (req) {
                throw new IllegalStateException("required tag " + tag + " is missing");
            }
            return null;
        }
        if (!type.isInstance(v)) {
            throw new IllegalStateException("tag " + tag + " is not a " + type.getSimpleName());
        }
        return type.cast(v);
    }

    public String a(int tag, boolean req) {
        return field(tag, req, String.class);
    }

    public int a(int def, int tag, boolean req) {
        Number v = field(tag, req, Number.class);
        return v == null ? def : v.intValue();
    }

    public long a(long def, int tag, boolean req) {
        Number v = field(tag, req, Number.class);
        return v == null ? def : v.longValue();
    }

    public float a(float def, int tag, boolean req) {
        Number v = field(tag, req, Number.class);
        return v == null ? def : v.floatValue();
    }

    public double a(double def, int tag, boolean req) {
        Number v = field(tag, req, Number.class);
        return v == null ? def : v.doubleValue();
    }

    public boolean a(boolean def, int tag, boolean req) {
        Number v = field(tag, req, Number.class);
        return v == null ? def : v.longValue() != 0;
    }

    public byte[] a(byte[] def, int tag, boolean req) {
        byte[] v = field(tag, req, byte[].class);
        return v == null ? def : v;
    }

    /**
     * Reads a list; its template holds one sample element that names the element type. Structs
     * are built from the sample's newInit(). Null when the list is absent and not required.
     */
    public Object b(Object listTemplate, int tag, boolean req) {
        List<?> raw = field(tag, req, List.class);
        if (raw == null) {
            return null;
        }
        Object sample = ((List<?>) listTemplate).isEmpty() ? null : ((List<?>) listTemplate).get(0);
        ArrayList<Object> list = new ArrayList<>();
        for (Object element : raw) {
            if (element instanceof Nested) {
                if (!(sample instanceof gu)) {
                    throw new IllegalStateException("tag " + tag + " holds structs");
                }
                gu struct = ((gu) sample).newInit();
                struct.readFrom(new gs(((Nested) element).data));
                list.add(struct);
            } else if (sample instanceof Integer && element instanceof Long) {
                list.add(((Long) element).intValue());
            } else {
                list.add(element);
            }
        }
        return list;
    }
}
