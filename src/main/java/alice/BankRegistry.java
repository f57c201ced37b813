/*
 * Builds an in-memory bank catalogue from a fixed table of rows, one BankEntry per row in table
 * order, and answers lookups against it by id, short name, display name or numeric code. The
 * single registry is created on the first getInstance call and reused afterwards. Every lookup
 * scans the list front to back and returns the first match, or the last entry when none matches,
 * so the table's final row acts as the catch-all. Two separate string arrays back simple
 * membership checks that never consult the table.
 */
package alice;

import com.tencent.qqpimsecure.plugin.alice.R;

import java.util.ArrayList;
import java.util.List;

public class BankRegistry {
    /**
     * Stays null until the first getInstance call sets it.
     */
    private static BankRegistry instance;

    /* Columns: bankId, displayName, shortName, numericCode, iconRes, logoRes, bannerRes, limit, enabled */
    private Object[][] bankRows = new Object[][]{
        {"2709",  "交通银行", "comm",  "3019", R.drawable.dv, R.drawable.c0, R.drawable.bb, 25, true},
        {"2707",  "中国银行", "boc",   "3027", R.drawable.dh, R.drawable.bt, R.drawable.b5, 20, true},
        {"2704",  "工商银行", "icbc",  "1050", R.drawable.ec, R.drawable.c6, R.drawable.bh, 25, false},
        {"2718",  "建设银行", "ccb",   "3022", R.drawable.dn, R.drawable.bu, R.drawable.b6, 20, true},
        {"2713",  "浦发银行", "spdb",  "3023", R.drawable.er, R.drawable.ce, R.drawable.bq, 20, false},
        {"2705",  "农业银行", "abc",   "3024", R.drawable.d6, R.drawable.br, R.drawable.b3, 25, true},
        {"2708",  "招商银行", "cmb",   "3017", R.drawable.dt, R.drawable.by, R.drawable.b_, 18, false},
        {"2714",  "兴业银行", "cib",   "3001", R.drawable.dr, R.drawable.bx, R.drawable.b9, 20, true},
        {"2721",  "中信银行", "citic", "3015", R.drawable.e1, R.drawable.c1, R.drawable.bc, 19, true},
        {"2715",  "光大银行", "ceb",   "3021", R.drawable.dp, R.drawable.bv, R.drawable.b7, 20, true},
        {"2712",  "广发银行", "gdb",   "3018", R.drawable.dq, R.drawable.bw, R.drawable.b8, 20, false},
        {"2724",  "华夏银行", "",      "",     R.drawable.ea, R.drawable.c4, R.drawable.bf, 20, true},
        {"2711",  "民生银行", "cmbc",  "3013", R.drawable.du, R.drawable.bz, R.drawable.ba, 20, false},
        {"2729",  "平安银行", "pab",   "3014", R.drawable.ek, R.drawable.ca, R.drawable.bm, 18, false},
        {"2706",  "邮储银行", "psbc",  "3032", R.drawable.el, R.drawable.cb, R.drawable.bn, 20, true},
        {"9525",  "汉口银行", "hkb",   "3009", R.drawable.e7, R.drawable.c3, R.drawable.be, 25, false},
        {"9526",  "杭州银行", "hzb",   "3012", R.drawable.eb, R.drawable.c5, R.drawable.bg, 25, false},
        {"9527",  "江苏银行", "jsb",   "3011", R.drawable.ed, R.drawable.c7, R.drawable.bi, 25, true},
        {"9528",  "南京银行", "njcb",  "3010", R.drawable.ei, R.drawable.c9, R.drawable.bk, 25, true},
        {"9529",  "宁波银行", "nbcb",  "3008", R.drawable.eh, R.drawable.c8, R.drawable.bj, 25, false},
        {"9530",  "上海农商", "srcb",  "3028", R.drawable.ep, R.drawable.cd, R.drawable.bp, 25, false},
        {"9531",  "上海银行", "bosh",  "3025", R.drawable.eo, R.drawable.cc, R.drawable.bo, 25, false},
        {"9532",  "北京银行", "bob",   "3026", R.drawable.de, R.drawable.bs, R.drawable.b4, 20, false},
        {"4045",  "广州银行", "gzcb",  "3033", R.drawable.e5, R.drawable.c2, R.drawable.bd, 25, false},
        {"9577",  "安徽农金", "",      "",     R.drawable.d7, R.drawable.c_, R.drawable.bl,  0, false},
        {"9578",  "成都银行", "",      "",     R.drawable.d8, R.drawable.c_, R.drawable.bl,  0, false},
        {"9579",  "吉林银行", "",      "",     R.drawable.df, R.drawable.c_, R.drawable.bl,  0, false},
        {"9580",  "长沙银行", "",      "",     R.drawable.d_, R.drawable.c_, R.drawable.bl,  0, false},
        {"9582",  "内蒙古银行","",     "",     R.drawable.dd, R.drawable.c_, R.drawable.bl,  0, false},
        {"9584",  "重庆银行", "",      "",     R.drawable.d9, R.drawable.c_, R.drawable.bl,  0, false},
        {"9585",  "华融湘江银行","",   "",     R.drawable.e9, R.drawable.c_, R.drawable.bl,  0, false},
        {"9586",  "黄河银行", "",      "",     R.drawable.f1, R.drawable.c_, R.drawable.bl,  0, false},
        {"9588",  "渤海银行", "",      "",     R.drawable.dm, R.drawable.c_, R.drawable.bl,  0, false},
        {"9590",  "东莞银行", "",      "",     R.drawable.da, R.drawable.c_, R.drawable.bl,  0, false},
        {"9591",  "民泰银行", "",      "",     R.drawable.f4, R.drawable.c_, R.drawable.bl,  0, false},
        {"9592",  "台州银行", "",      "",     R.drawable.et, R.drawable.c_, R.drawable.bl,  0, false},
        {"9593",  "花旗银行", "",      "",     R.drawable.ds, R.drawable.c_, R.drawable.bl,  0, false},
        {"9595",  "徽商银行", "",      "",     R.drawable.e_, R.drawable.c_, R.drawable.bl,  0, false},
        {"9596",  "湖南农信", "",      "",     R.drawable.e8, R.drawable.c_, R.drawable.bl,  0, false},
        {"9597",  "江苏农信", "",      "",     R.drawable.ee, R.drawable.c_, R.drawable.bl,  0, false},
        {"9598",  "温州银行", "",      "",     R.drawable.dk, R.drawable.c_, R.drawable.bl,  0, false},
        {"9600",  "东莞农商银行", "drcb", "3038", R.drawable.e0, R.drawable.c_, R.drawable.bl, 0, false},
        {"9602",  "渣打银行", "",      "",     R.drawable.en, R.drawable.c_, R.drawable.bl,  0, false},
        {"9604",  "恒丰银行", "",      "",     R.drawable.e6, R.drawable.c_, R.drawable.bl,  0, false},
        {"9605",  "包商银行", "",      "",     R.drawable.di, R.drawable.c_, R.drawable.bl,  0, false},
        {"9606",  "顺德农商银行","",   "",     R.drawable.es, R.drawable.c_, R.drawable.bl,  0, false},
        {"9607",  "武汉农商行","",     "",     R.drawable.ew, R.drawable.c_, R.drawable.bl,  0, false},
        {"9608",  "浙江农信", "",      "",     R.drawable.f2, R.drawable.c_, R.drawable.bl,  0, false},
        {"9609",  "贵阳银行", "",      "",     R.drawable.dx, R.drawable.c_, R.drawable.bl,  0, false},
        {"9610",  "盛京银行", "",      "",     R.drawable.eq, R.drawable.c_, R.drawable.bl,  0, false},
        {"9611",  "龙江银行", "",      "",     R.drawable.eg, R.drawable.c_, R.drawable.bl,  0, false},
        {"9612",  "江西银行", "",      "",     R.drawable.ef, R.drawable.c_, R.drawable.bl,  0, false},
        {"9613",  "尧都农商行","",     "",     R.drawable.ez, R.drawable.c_, R.drawable.bl,  0, false},
        {"9614",  "云南农信", "",      "",     R.drawable.f0, R.drawable.c_, R.drawable.bl,  0, false},
        {"9616",  "大连银行", "",      "",     R.drawable.dz, R.drawable.c_, R.drawable.bl,  0, false},
        {"9617",  "重庆农村商业银行","","", R.drawable.dw, R.drawable.c_, R.drawable.bl,  0, false},
        {"9618",  "福建农信", "",      "",     R.drawable.e2, R.drawable.c_, R.drawable.bl,  0, false},
        {"9619",  "泰隆银行", "",      "",     R.drawable.f3, R.drawable.c_, R.drawable.bl,  0, false},
        {"9620",  "浙商银行", "",      "",     R.drawable.dy, R.drawable.c_, R.drawable.bl,  0, false},
        {"9621",  "上海农商银行","",   "",     R.drawable.ep, R.drawable.c_, R.drawable.bl,  0, false},
        {"9622",  "河北银行", "",      "",     R.drawable.db, R.drawable.c_, R.drawable.bl,  0, false},
        {"9623",  "西安银行", "xab",   "3036", R.drawable.ey, R.drawable.c_, R.drawable.bl,  0, false},
        {"9625",  "兰州银行", "",      "",     R.drawable.dg, R.drawable.c_, R.drawable.bl,  0, false},
        {"9626",  "哈尔滨银行","",     "",     R.drawable.dc, R.drawable.c_, R.drawable.bl,  0, false},
        {"11226", "成都农商银行","",   "",     R.drawable.do_, R.drawable.c_, R.drawable.bl, 0, false},
        {"11227", "海峡银行", "",        "",     R.drawable.e3, R.drawable.c_, R.drawable.bl,  0, false},
        {"11228", "苏州银行", "",        "",     R.drawable.dj, R.drawable.c_, R.drawable.bl,  0, false},
        {"11229", "郑州银行", "",        "",     R.drawable.dl, R.drawable.c_, R.drawable.bl,  0, false},
        {"11232", "山东农信", "",        "",     R.drawable.em, R.drawable.c_, R.drawable.bl,  0, false},
        {"11233", "乌鲁木齐银行","",     "",     R.drawable.ex, R.drawable.c_, R.drawable.bl,  0, false},
        {"11234", "天津农商银行","",     "",     R.drawable.ev, R.drawable.c_, R.drawable.bl,  0, false},
        {"11235", "广西北部湾银行","",   "",     R.drawable.e4, R.drawable.c_, R.drawable.bl,  0, false},
        {"11236", "天津银行", "",        "",     R.drawable.eu, R.drawable.c_, R.drawable.bl,  0, false},
        {"u",     "其他银行", "null",    "null", R.drawable.ej, R.drawable.c_, R.drawable.bl,  0, false}
    };

    /**
     * Short names checked by isPopularBank, separately from bankRows: "grcb" and "jzcb" appear
     * here but no row carries them, so findByShortName on either returns the "u" fallback.
     */
    private String[] popularBankCodes = {
        "cib", "cmbc", "pab", "citic", "ceb", "abc", "icbc",
        "cmb", "gdb", "comm", "ccb", "boc", "srcb", "nbcb",
        "hkb", "njcb", "jsb", "hzb", "spdb", "bosh", "bob",
        "psbc", "gzcb", "grcb", "jzcb", "xab", "drcb"
    };

    /**
     * Numeric codes checked by isKnownNumericCode, kept apart from bankRows: "3034" has no row,
     * and "3036" (xab) has a row but is not listed here, so this check and findByNumericCode can
     * give different answers for the same code.
     */
    private String[] bankNumericCodes = {
        "3001", "3013", "3014", "3015", "3021", "3024", "1050",
        "3017", "3018", "3019", "3022", "3027", "3028", "3023",
        "3008", "3009", "3010", "3011", "3012", "3025", "3026",
        "3032", "3033", "3034"
    };

    /**
     * Filled once by the constructor in the same order as bankRows; whichever entry ends up last
     * here is the fallback for all four lookups.
     */
    private List<BankEntry> banks = new ArrayList<>();

    /**
     * Each row must hold at least nine values whose types match the casts below. A mismatched
     * value throws ClassCastException and a short row throws ArrayIndexOutOfBoundsException while
     * the registry is being built.
     */
    private BankRegistry() {
        for (int i = 0; i < bankRows.length; i++) {
            BankEntry entry = new BankEntry();
            entry.bankId = (String) bankRows[i][0];
            entry.displayName = (String) bankRows[i][1];
            entry.shortName = (String) bankRows[i][2];
            entry.numericCode = (String) bankRows[i][3];
            // The resource ids in the table were auto-boxed to Integer when stored in the Object
            // array, so the cast goes through Integer before unboxing into the int field.
            entry.iconRes = (Integer) bankRows[i][4];
            entry.logoRes = (Integer) bankRows[i][5];
            entry.bannerRes = (Integer) bankRows[i][6];
            entry.limit = (Integer) bankRows[i][7];
            entry.enabled = (Boolean) bankRows[i][8];
            // Appending keeps table order, which the first-match lookups and the last-entry
            // fallback rely on.
            banks.add(entry);
        }
    }

    /**
     * The table is only converted to entries on the first call; later calls return the same
     * object.
     */
    public static BankRegistry getInstance() {
        if (instance == null) {
            instance = new BankRegistry();
        }
        return instance;
    }

    /* The lookups below fall back to the last entry ("u") when nothing matches. */
    public BankEntry findById(String id) {
        // A null id never matches because equals(null) is false, so it returns the "u" entry
        // rather than throwing.
        for (BankEntry entry : banks) {
            if (entry.bankId.equals(id)) return entry;
        }
        // banks is never empty because bankRows is fixed, so this index is always valid; it yields
        // the "u" row (其他银行).
        return banks.get(banks.size() - 1);
    }

    /**
     * Many rows have an empty short name, so findByShortName("") returns the first of them, 华夏银行
     * (2724), not the fallback. The string "null" matches the "u" row itself.
     */
    public BankEntry findByShortName(String shortName) {
        for (BankEntry entry : banks) {
            if (entry.shortName.equals(shortName)) return entry;
        }
        return banks.get(banks.size() - 1);
    }

    /**
     * Display names in the table are distinct, so a match identifies one row; any other name,
     * including null, gives the "u" row.
     */
    public BankEntry findByDisplayName(String displayName) {
        for (BankEntry entry : banks) {
            if (entry.displayName.equals(displayName)) return entry;
        }
        return banks.get(banks.size() - 1);
    }

    /**
     * As with short names, an empty code matches 华夏银行 (2724) first; an unlisted code such as
     * "9999" falls through to the "u" row.
     */
    public BankEntry findByNumericCode(String numericCode) {
        for (BankEntry entry : banks) {
            if (entry.numericCode.equals(numericCode)) return entry;
        }
        return banks.get(banks.size() - 1);
    }

    /**
     * bankCode must be non-null because equals is called on it. Matching is exact and
     * case-sensitive, so "CIB" returns false.
     */
    public boolean isPopularBank(String bankCode) {
        for (String code : popularBankCodes) {
            if (bankCode.equals(code)) return true;
        }
        return false;
    }

    /**
     * Same rule as isPopularBank: numericCode must be non-null and is compared exactly, against
     * bankNumericCodes only.
     */
    public boolean isKnownNumericCode(String numericCode) {
        for (String code : bankNumericCodes) {
            if (numericCode.equals(code)) return true;
        }
        return false;
    }

    /**
     * Returns the internal list itself. Removing or appending entries through it changes what the
     * lookups find and which entry is the fallback.
     */
    public List<BankEntry> getBanks() {
        return banks;
    }

    /**
     * Plain mutable holder filled from one table row; its public fields are never validated.
     */
    public static class BankEntry {
        public String bankId;       // e.g. "2709" or "9525" or "u"
        public String shortName;    // e.g. "comm", "hkb", "null"
        public String displayName;  // e.g. "交通银行", "汉口银行"
        public String numericCode;  // e.g. "3019", "1050"
        public int iconRes;
        public int logoRes;
        public int bannerRes;
        /**
         * Taken from column 7 of the row; every row from 安徽农金 (9577) to the end of the table holds
         * 0.
         */
        public int limit;
        /**
         * Taken from column 8 of the row; eleven rows set it true, all among the first nineteen.
         */
        public boolean enabled;
    }
}
