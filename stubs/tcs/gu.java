// Stand-in for the host app's SDK: the base of every tagged binary struct.
package tcs;

public abstract class gu {

    public abstract void writeTo(gt os);

    public abstract void readFrom(gs is);

    public abstract gu newInit();

    /** Encodes this struct; strings are written in the given charset. */
    public byte[] toByteArray(String charset) {
        gt os = new gt(charset);
        writeTo(os);
        return os.toByteArray();
    }
}
