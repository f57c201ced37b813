/*
 * Maps display text for currencies, income and expense kinds, payment channels and card kinds to
 * an integer type, and resolves text back to that type through a map filled when the enum class
 * loads. The number only has meaning inside its group, since the numbering restarts in each.
 */
package alice;

import java.util.HashMap;
import java.util.Map;

public enum TransactionTag {

    // 币种
    EMPTY("", 0),
    /**
     * Currencies run from 1 to 27; EMPTY's 0 is also the fallback for unrecognized text.
     */
    REN_MIN_BI("人民币", 1),
    BEN_DI_BI("本地币", 2),
    MEI_YUAN("美元", 3),
    LING_JI("零吉", 4),
    GANG_YUAN("港元", 5),
    RI_YUAN("日元", 6),
    INR("印度卢比", 7),
    YING_BANG("英镑", 8),
    HAN_YUAN("韩元", 9),
    THB("泰铢", 10),
    AED("阿联酋迪拉姆", 11),
    DUN("盾", 12),
    OU_YUAN("欧元", 13),
    XIN_TAI_BI("新台币", 14),
    AO_YUAN("澳元", 15),
    AO_MEN_YUAN("澳门元", 16),
    JIA_YUAN("加元", 17),
    XIN_JIA_PO_YUAN("新加坡元", 18),
    DAN_MAI_KE_LANG("丹麦克朗", 19),
    JIE_KE_KE_LANG("捷克克朗", 20),
    MIAN_YUAN("缅元", 21),
    NAN_FEI_LAN_TE("南非兰特", 22),
    BA_XI_LEI_YA_ER("巴西雷亚尔", 23),
    XIN_XI_LAN_YUAN("新西兰元", 24),
    BO_LAN_ZI_LUO_TI("波兰兹罗提", 25),
    E_LUO_SI_LU_BU("俄罗斯卢布", 26),
    RUI_DIAN_KE_LANG("瑞典克朗", 27),

    // 收支
    ZHI_FU("支付", 1),
    /**
     * Type 1 also belongs to REN_MIN_BI, POS_FEI, ZHICHU and CARD_TYPE_LONG_KA, so a caller must
     * know which group the text came from.
     */
    ZHUAN_CHU("转出", 2),
    XIAO_FEI("消费", 3),

    // 收支通道
    POS_FEI("POS", 1),
    ZHI_FU_BAO("支付宝", 2),
    CAI_FU_TONG("财付通", 3),
    JINGDONG_ZHI_CHU("京东支付", 4),
    WANGSHANG_YINHANG("网上银行", 5),
    YINGLIAN("银联", 6),
    ATM("ATM", 7),

    // 支出类型
    ZHICHU("支出", 1),
    ZHICHU_XIAOFEI_YUSHOUQUAN_WANCHEN("支出--消费（预授权完成）", 1),
    ZHICHU_DAISHOU_DAIKOU("支出--代收（代扣）", 2),
    ZHICHU_DAIKOU_FEIYONG("支出--扣款费用", 3),
    ZHICHU_QUKUAN_QUXIAN("支出--取款、取现", 4),
    ZHICHU_LICAI_TOUZI_BAOXIAN("支出--理财（投资、保险）", 5),
    ZHICHU_XIAOFEI("支出--消费", 6),
    ZHICHU_DAISHOU_DAIKOU_DAIFU("支出--代收（代扣、代付）", 7),
    ZHICHU_FEIYONG("支出--费用", 8),
    ZHICHU_QUKUAN("支出--取款", 9),
    ZHICHU_HUANKUAN("支出--还款", 10),
    ZHICHU_ZHUANZHANG_ZHUANCHU("支出--转账（转出）", 11),

    // 收入类型
    SHOURU("收入", 2),
    /**
     * SHOURU has type 2 while its subtypes restart at 1, so SHOURU and SHOURU_TUIKUAN_TUISHUI both
     * give 2.
     */
    SHOURU_HUANKUAN("收入--还款", 1),
    SHOURU_TUIKUAN_TUISHUI("收入--退款/退税", 2),
    SHOURU_TUIKUAN("收入--退款", 3),
    SHOURU_CUNRU_CUNXIAN("收入--存入/存现", 4),
    SHOURU_LICAI_SHOURU("收入--理财收入", 5),
    SHOURU_ZHUANZHANG_ZHUANRU("收入--转账（转入）", 6),
    SHOURU_RUZHANG("收入--入账", 7),

    // 卡种
    CARD_TYPE_LONG_KA("龙卡", 1),
    CARD_TYPE_PERSONAL("个人", 2);


    private static Map<String, TransactionTag> valueMap = new HashMap<String, TransactionTag>();

    static {
        for (TransactionTag t : values()) {
            valueMap.put(t.getValue(), t);
        }
    }

    private String value;
    private int type;

    TransactionTag(String value, int type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Looks up the exact text, e.g. "美元" gives 3 and "欧元" gives 13, while unknown text or null
     * gives EMPTY's 0.
     */
    public static int getTypeByValue(String value) {
        TransactionTag tag = valueMap.get(value);
        return tag != null ? tag.getType() : EMPTY.getType();
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
