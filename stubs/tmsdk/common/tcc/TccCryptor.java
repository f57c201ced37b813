// Stand-in for the host app's SDK: the maker's cryptor; it decrypts nothing and hands the bytes back as they are.
package tmsdk.common.tcc;

public class TccCryptor {

    /** The maker's key and cipher can't be had: the bytes come back unchanged. */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return data;
    }
}
