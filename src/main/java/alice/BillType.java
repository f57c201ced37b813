/*
 * Describes bill kinds, each with a lowercase code, a numeric id from 0 to 9 and a Chinese
 * description; when the enum class loads, every constant is indexed by code and by id so lookups
 * avoid scanning values().
 */
package alice;

import java.util.HashMap;
import java.util.Map;

public enum BillType {
    FM0("fm0", 0, "信用卡账单"),
    FE2("fe2", 1, "房贷"),
    FM9("fm9", 2, "水费"),
    FM8("fm8", 3, "电费"),
    FM13("fm13", 4, "燃气费"),
    LC1("lc1", 5, "理财产品申购"),
    LC2("lc2", 6, "理财产品赎回"),
    fm20("fm20", 7, "信用卡-消费明细"),
    fm21("fm21", 8, "储蓄卡-消费明细"),
    FM22("fm22", 9, "信用卡-还款");

    static Map<String, BillType> byCode = new HashMap<String, BillType>();
    static Map<Integer, BillType> byId = new HashMap<Integer, BillType>();

    static {
        for (BillType t : values()) {
            byCode.put(t.getCode(), t);
            byId.put(t.getId(), t);
        }
    }

    private String code;
    private int id;
    private String description;

    /**
     * Hash lookup by id; an id without a constant, such as 10 or -1, yields null.
     */
    public static BillType fromId(int id) {
        return byId.get(id);
    }

    BillType(String code, int id, String description) {
        this.code = code;
        this.id = id;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}
