/*
 * Turns pushed payloads into bill-popup display settings and keeps them. A bill push is decoded
 * into a list of strings and parsed into a BillPopupConfig to check it. Its raw bytes are then
 * saved to one of two files in the app's files directory, chosen by the config's type; the load
 * methods later read and reparse those files. A setting push instead writes popup conditions into
 * AlicePreferences, which the build methods read back into BillPopupStatus objects. Both push
 * handlers report 1 through the conch service when handling completes and 3 when anything throws.
 */
package alice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import meri.pluginsdk.PluginContext;
import meri.service.conch.ConchService;

import tcs.FileUtil;
import tcs.ImageLoader;
import tcs.StringListStruct;
import tcs.StructCodec;

public class BillPopupManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BillPopupManager instance = new BillPopupManager();

    public static BillPopupManager getInstance() {
        return instance;
    }

    public static class BillPopupConfig {
        public int type;
        public String name;
        public int pageId;
        public String title;
        public String imageUrl1;
        public String imageUrl2;
        public String imageUrl3;
        public String messageFormat1;
        public String messageFormat2;
        public String messageFormat3;
        public int action1Type;
        public String action1Value;
        public int action1Extra;
        public int action2Type;
        public String action2Value;
        public int action2Extra;
    }

    public static class BillPopupStatus {
        public int type;
        public int condition;
        public String limitTime;
        public int advanceDay;
    }

    /**
     * Any Throwable from reading or parsing the saved type-0 payload makes this return null, so
     * callers must handle null.
     */
    public BillPopupConfig loadNewBillConfig() {
        try {
            return parseConfig(FileUtil.readBytes(getConfigPath("bill_popup_new_bill_ui_config")));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Works like loadNewBillConfig but reads the file written for type-1 pushes; reparsing also
     * requests the image prefetch again.
     */
    public BillPopupConfig loadDueBillConfig() {
        try {
            return parseConfig(FileUtil.readBytes(getConfigPath("bill_popup_due_bill_ui_config")));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Only builds a path; nothing here checks that the file exists.
     */
    private String getConfigPath(String name) {
        Context ctx = PluginContext.getApplicationContext();
        File dir = ctx.getFilesDir();
        File file = new File(dir, name);
        return file.getAbsolutePath();
    }

    /* Fields hold '|' separated values; images are prefetched once their URLs are known. */
    private BillPopupConfig parseConfig(byte[] data) throws Exception {
        // Indexes 0 to 6 of the decoded list must exist; a shorter list throws
        // IndexOutOfBoundsException to the caller.
        BillPopupConfig config = new BillPopupConfig();
        StringListStruct parser = (StringListStruct) StructCodec.decode(data, new StringListStruct(), false);
        ArrayList<String> fields = parser.values;
        config.type = Integer.parseInt(fields.get(0));
        config.name = fields.get(1).split("\\|")[0];
        // Field 1 is name|pageId, e.g. "card|12" gives name "card" and pageId 12; with no '|' the
        // index 1 access throws.
        config.pageId = Integer.parseInt(fields.get(1).split("\\|")[1]);
        config.title = fields.get(2);
        if (TextUtils.isEmpty(fields.get(3))) {
            config.imageUrl1 = "";
            config.imageUrl2 = "";
            config.imageUrl3 = "";
        } else if (fields.get(3).split("\\|").length == 1) {
            config.imageUrl1 = fields.get(3).split("\\|")[0];
            config.imageUrl2 = config.imageUrl1;
            config.imageUrl3 = config.imageUrl1;
            ImageLoader.with(PluginContext.getApplicationContext())
                .load(Uri.parse(config.imageUrl1)).fetch();
        } else {
            // Any value that does not split into exactly one part is read as three URLs, so a
            // two-part value such as "a|b" throws on index 2.
            config.imageUrl1 = fields.get(3).split("\\|")[0];
            config.imageUrl2 = fields.get(3).split("\\|")[1];
            config.imageUrl3 = fields.get(3).split("\\|")[2];
            ImageLoader.with(PluginContext.getApplicationContext())
                .load(Uri.parse(config.imageUrl1)).fetch();
            ImageLoader.with(PluginContext.getApplicationContext())
                .load(Uri.parse(config.imageUrl2)).fetch();
            ImageLoader.with(PluginContext.getApplicationContext())
                .load(Uri.parse(config.imageUrl3)).fetch();
        }
        // An empty field 4 still yields one part, so all three formats become "". Java's split drops
        // trailing empties, so "a||" also counts as one part.
        if (fields.get(4).split("\\|").length == 1) {
            config.messageFormat1 = fields.get(4).split("\\|")[0];
            config.messageFormat2 = config.messageFormat1;
            config.messageFormat3 = config.messageFormat1;
        } else {
            config.messageFormat1 = fields.get(4).split("\\|")[0];
            config.messageFormat2 = fields.get(4).split("\\|")[1];
            config.messageFormat3 = fields.get(4).split("\\|")[2];
        }
        // Field 5 is type|value|extra: "0" leaves the value null and extra 0, "2|x" sets the value
        // to x, and "3|x|7" also sets extra to 7. A non-zero type with no value throws.
        config.action1Type = Integer.parseInt(fields.get(5).split("\\|")[0]);
        if (config.action1Type != 0) {
            config.action1Value = fields.get(5).split("\\|")[1];
        }
        if (config.action1Type == 3) {
            config.action1Extra = Integer.parseInt(fields.get(5).split("\\|")[2]);
        }
        // Field 6 follows the same type|value|extra rules as field 5.
        config.action2Type = Integer.parseInt(fields.get(6).split("\\|")[0]);
        if (config.action2Type != 0) {
            config.action2Value = fields.get(6).split("\\|")[1];
        }
        if (config.action2Type == 3) {
            config.action2Extra = Integer.parseInt(fields.get(6).split("\\|")[2]);
        }
        return config;
    }

    /**
     * type 0 matches the type used for new-bill pushes; advanceDay stays 0.
     */
    public BillPopupStatus buildNewBillStatus() {
        BillPopupStatus status = new BillPopupStatus();
        status.type = 0;
        status.condition = AlicePreferences.getInstance().getPopupNewCondition();
        status.limitTime = AlicePreferences.getInstance().getPopupNewLimitTime();
        return status;
    }

    /**
     * Reads the three due-popup values saved by a type-1 setting push, matching type 1 used for
     * the due-bill config file.
     */
    public BillPopupStatus buildDueBillStatus() {
        BillPopupStatus status = new BillPopupStatus();
        status.type = 1;
        status.condition = AlicePreferences.getInstance().getPopupDueCondition();
        status.limitTime = AlicePreferences.getInstance().getPopupDueLimitTime();
        status.advanceDay = AlicePreferences.getInstance().getPopupDueAdvanceDay();
        return status;
    }

    /**
     * The payload is parsed before anything is saved, so one that fails to parse is never written
     * and is reported with 3. A parsed type other than 0 or 1 is reported with 1 but not stored.
     */
    public void handleBillPush(ConchService service, ConchService.ConchPushInfo info) {
        try {
            byte[] data = info.conch.payload;
            BillPopupConfig config = parseConfig(data);
            if (config.type == 0) {
                FileUtil.writeBytes(data, getConfigPath("bill_popup_new_bill_ui_config"));
            } else if (config.type == 1) {
                FileUtil.writeBytes(data, getConfigPath("bill_popup_due_bill_ui_config"));
            }
            // Reached only if the write returned without throwing; a failed write lands in the
            // catch and reports 3.
            service.reportResult(info, 3, 1);
        } catch (Throwable e) {
            service.reportResult(info, 3, 3);
        }
    }

    /**
     * Fields: 0 type, 1 condition, 2 limit time, and for type 1 also 3 advance days. Every integer is
     * parsed before any setter runs, so a bad field 3 leaves the due settings unchanged.
     */
    public void handleSettingPush(ConchService service, ConchService.ConchPushInfo info) {
        try {
            StringListStruct parser = new StringListStruct();
            parser = (StringListStruct) StructCodec.decode(info.conch.payload, parser, false);
            ArrayList<String> fields = parser.values;
            int type = Integer.parseInt(fields.get(0));
            int condition = Integer.parseInt(fields.get(1));
            String limitTime = fields.get(2);
            // A type other than 0 or 1 changes nothing yet is still reported with 1. The limit
            // time is stored as the raw string without being parsed.
            if (type == 0) {
                AlicePreferences.getInstance().setPopupNewCondition(condition);
                AlicePreferences.getInstance().setPopupNewLimitTime(limitTime);
            } else if (type == 1) {
                int advanceDay = Integer.parseInt(fields.get(3));
                AlicePreferences.getInstance().setPopupDueCondition(condition);
                AlicePreferences.getInstance().setPopupDueLimitTime(limitTime);
                AlicePreferences.getInstance().setPopupDueAdvanceDay(advanceDay);
            }
            service.reportResult(info, 3, 1);
        } catch (Throwable e) {
            service.reportResult(info, 3, 3);
        }
    }
}
