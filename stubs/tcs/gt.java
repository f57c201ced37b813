// Stand-in for the host app's SDK: the output stream of the tagged struct format.
// Each field is its tag (one byte), its type (one byte) and its value; see gs for the types.
package tcs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;

public class gt {

    static final int NUMBER = 0, FLOAT = 1, DOUBLE = 2, STRING = 3, BYTES = 4, LIST = 5, STRUCT = 6;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final Charset charset;

    public gt() {
        this("UTF-8");
    }

    public gt(String charset) {
        this.charset = Charset.forName(charset);
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    public void a(int v, int tag) {
        a((long) v, tag);
    }

    public void a(boolean v, int tag) {
        a(v ? 1L : 0L, tag);
    }

    public void a(long v, int tag) {
        value(v, tag);
    }

    public void a(float v, int tag) {
        value(v, tag);
    }

    public void a(double v, int tag) {
        value(v, tag);
    }

    /** A null string is written as an empty one. */
    public void c(String v, int tag) {
        value(v == null ? "" : v, tag);
    }

    /** A null array is written as an empty one. */
    public void a(byte[] v, int tag) {
        value(v == null ? new byte[0] : v, tag);
    }

    /** A list of structs, strings or numbers; a null list is written as an empty one. */
    public void a(Collection<?> v, int tag) {
        value(v, tag);
    }

    private void value(Object v, int tag) {
        try {
            out.writeByte(tag);
            if (v instanceof Integer || v instanceof Long || v instanceof Boolean) {
                out.writeByte(NUMBER);
                out.writeLong(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).longValue());
            } else if (v instanceof Float) {
                out.writeByte(FLOAT);
                out.writeFloat((Float) v);
            } else if (v instanceof Double) {
                out.writeByte(DOUBLE);
                out.writeDouble((Double) v);
            } else if (v instanceof String) {
                out.writeByte(STRING);
                block(((String) v).getBytes(charset));
            } else if (v instanceof byte[]) {
                out.writeByte(BYTES);
                block((byte[]) v);
            } else if (v instanceof gu) {
                out.writeByte(STRUCT);
                gt nested = new gt(charset.name());
                ((gu) v).writeTo(nested);
                block(nested.toByteArray());
            } else if (v == null || v instanceof Collection) {
                out.writeByte(LIST);
                Collection<?> list = v == null ? java.util.Collections.emptyList() : (Collection<?>) v;
                out.writeInt(list.size());
                for (Object element : list) {
                    value(element, 0);
                }
            } else {
                throw new IllegalArgumentException("not a struct value: " + v.getClass());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void block(byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }
}
