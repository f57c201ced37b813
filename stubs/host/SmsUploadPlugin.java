// Stand-in for the host's SMS-upload plugin (plugin 131): sends the host's SMS to the servers for parsing.
package host;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meri.service.aresengine.model.SmsEntity;

/**
 * Asked with todo 8585246 and "IyX0" = SMS keys ("id_tag"), it uploads those SMS of the host's
 * store. The servers can't be had, so the uploaded SMS wait in uploaded() for a server stand-in.
 */
public class SmsUploadPlugin {

    public static final int ID = 131;
    public static final int TODO_UPLOAD = 8585246;

    private final List<SmsEntity> uploaded = new ArrayList<>();

    /** Answers "j+C8HQ" 1 (uploaded), "YOrNnA" the newest date sent, "v07BHg" how many were sent. */
    Bundle upload(Host host, Bundle request) {
        List<String> keys = Arrays.asList(request.getStringArray("IyX0"));
        long newest = 0;
        int count = 0;
        for (SmsEntity sms : host.getSmsDao().query(null)) {
            if (keys.contains(sms.id + "_" + sms.tag)) {
                synchronized (uploaded) {
                    uploaded.add(sms);
                }
                newest = Math.max(newest, sms.date);
                count++;
            }
        }
        Bundle result = new Bundle();
        result.putInt("j+C8HQ", 1);
        result.putLong("YOrNnA", newest);
        result.putInt("v07BHg", count);
        return result;
    }

    /** The SMS uploaded since the last call, oldest first. */
    public List<SmsEntity> takeUploaded() {
        synchronized (uploaded) {
            List<SmsEntity> list = new ArrayList<>(uploaded);
            uploaded.clear();
            return list;
        }
    }
}
