// Stand-in for the host app's SDK: decodes struct bytes into a fresh instance of a template.
package tcs;

public class StructCodec {

    /** The decoded struct, or null when the bytes are no such struct. The plugin always passes false. */
    public static gu decode(byte[] data, gu template, boolean flag) {
        if (data == null || template == null) {
            return null;
        }
        try {
            gu struct = template.newInit();
            struct.readFrom(new gs(data));
            return struct;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
