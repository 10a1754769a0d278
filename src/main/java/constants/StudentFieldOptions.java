/*
 * Holds the option lists of the student record form as public static arrays. Sex, grade, nation,
 * health and outlook have a label array only, while the other fields pair a labels array with a
 * values array matched by index. The arrays are neither final nor copied, so any caller that
 * changes one changes it for the whole program.
 */
package constants;

/**
 * Choices of the student record form. For the coded fields the server stores the position of
 * the label, so each values array holds the positions as text ("0", "1", ..) in label order.
 */
public class StudentFieldOptions {

    public static String[] sexOptions = {"男", "女"};

    public static String[] gradeOptions = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级",
            "七年级", "八年级", "九年级", "高一", "高二", "高三"};

    public static String[] nationOptions = {"汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族", "彝族",
            "壮族", "布依族", "朝鲜族", "满族", "侗族", "瑶族", "白族", "土家族", "哈尼族", "哈萨克族", "傣族",
            "黎族", "傈僳族", "佤族", "畲族", "高山族", "拉祜族", "水族", "东乡族", "纳西族", "景颇族",
            "柯尔克孜族", "土族", "达斡尔族", "仫佬族", "羌族", "布朗族", "撒拉族", "毛南族", "仡佬族",
            "锡伯族", "阿昌族", "普米族", "塔吉克族", "怒族", "乌孜别克族", "俄罗斯族", "鄂温克族", "德昂族",
            "保安族", "裕固族", "京族", "塔塔尔族", "独龙族", "鄂伦春族", "赫哲族", "门巴族", "珞巴族",
            "基诺族", "其他"};

    public static String[] bloodTypeLabels = {"未知血型", "A型", "B型", "O型", "AB型"};
    /**
     * Must keep the same length and order as bloodTypeLabels: index 3 pairs "O型" with "3".
     */
    public static String[] bloodTypeValues = {"0", "1", "2", "3", "4"};

    public static String[] aloneChildLabels = {"否", "是"};
    /**
     * Two values for the two labels above, "否" at 0 and "是" at 1.
     */
    public static String[] aloneChildValues = {"0", "1"};

    public static String[] healthOptions = {"健康或良好", "一般或较弱", "有慢性病", "残疾"};

    public static String[] outlookOptions = {"群众", "少先队员", "共青团员", "中共党员"};

    public static String[] flowStatusLabels = {"非流动人口", "跨省流动", "省内流动"};
    public static String[] flowStatusValues = {"0", "1", "2"};

    public static String[] overseasLabels = {"否", "香港同胞", "澳门同胞", "台湾同胞", "华侨", "外籍"};
    /**
     * Six values for six labels; a label added to overseasLabels needs its value added here at the
     * same index, or the pairing by index breaks.
     */
    public static String[] overseasValues = {"0", "1", "2", "3", "4", "5"};
}
