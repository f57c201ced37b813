// Stand-in for the host app's SDK: whole-file reads and writes.
package tcs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

    public static byte[] readBytes(String path) throws IOException {
        return Files.readAllBytes(Paths.get(path));
    }

    public static void writeBytes(byte[] data, String path) throws IOException {
        Files.write(Paths.get(path), data);
    }
}
