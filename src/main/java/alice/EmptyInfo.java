/*
 * Writes and reads no fields; newInit returns a fresh empty instance for decoding.
 */
package alice;

import tcs.gs;
import tcs.gt;
import tcs.gu;

/**
 * A struct with no fields.
 */
public final class EmptyInfo extends gu {

    public gu newInit() {
        return new EmptyInfo();
    }

    public void writeTo(gt out) {
    }

    public void readFrom(gs in) {
    }

}
