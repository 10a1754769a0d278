/*
 * Holds string codes for homework attachment types, question kinds and the three judge
 * (true/false) answer styles, together with the option labels each style shows. getJudgeOpts picks
 * a label pair by style ID, and switchRghtAsw turns an answer flag into the matching label.
 */
package com.es.es_edu.utils.hwtools;

public class HW_Type {

    //附件 文字
    public static final String HW_txtID = "1";

    // 附件 图片
    public static final String HW_PicID = "2";

    // 附件 视频
    public static final String HW_videoID = "3";

    // 附件 音频
    public static final String HW_audioID = "4";


    // 作业类型 客观
    public static final String HW_OBJECTIVE = "objective";

    // 作业类型 主观
    public static final String HW_SUBJECTIVE = "subjective";

    // 作业类型 单选
    public static final String HW_SINGLE = "single";

    // 作业类型 多选
    public static final String HW_MULTIPLE = "multiple";

    // 作业类型 判断
    public static final String HW_JUDGE = "judge";

    //1	正确或错误
    public static final String JUDGE_TYPE_1_ID = "1";

    public static final String JUDGE_TYPE_1_NAME = "正确或错误";
    //2	True或False
    public static final String JUDGE_TYPE_2_ID = "2";

    public static final String JUDGE_TYPE_2_NAME = "True或False";
    // T或F
    public static final String JUDGE_TYPE_3_ID = "3";

    public static final String JUDGE_TYPE_3_NAME = "T或F";

    // 答案选项
    public static final String[] CHOOSE_OPTS_LIST = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};

    // 判断类型1选项
    public static final String[] JUDGE_OPTS_LIST_1 = new String[]{"正确", "错误"};

    // 判断类型2选项
    public static final String[] JUDGE_OPTS_LIST_2 = new String[]{"True", "False"};

    // 判断类型3选项
    public static final String[] JUDGE_OPTS_LIST_3 = new String[]{"T", "F"};

    /**
     * Unknown IDs fall back to the first style's pair. The returned array is the shared constant
     * itself, so writing into it changes it for every caller.
     */
    public static String[] getJudgeOpts(String id) {
        if (id.equals(JUDGE_TYPE_1_ID)) {
            return JUDGE_OPTS_LIST_1;
        } else if (id.equals(JUDGE_TYPE_2_ID)) {
            return JUDGE_OPTS_LIST_2;
        } else if (id.equals(JUDGE_TYPE_3_ID)) {
            return JUDGE_OPTS_LIST_3;
        } else {
            return JUDGE_OPTS_LIST_1;
        }
    }

    /**
     * Index 0 holds the true label and index 1 the false label. Any rghtAsw other than exactly
     * "true" counts as false, and an unknown type gives the empty string; type "2" with "true"
     * gives "True", and type "3" with "no" gives "F".
     */
    public static String switchRghtAsw(String type, String rghtAsw) {
        String result = "";
        if (rghtAsw.equals("true")) {
            if (type.equals(HW_Type.JUDGE_TYPE_1_ID)) {
                result = JUDGE_OPTS_LIST_1[0];
            } else if (type.equals(HW_Type.JUDGE_TYPE_2_ID)) {
                result = JUDGE_OPTS_LIST_2[0];
            } else if (type.equals(HW_Type.JUDGE_TYPE_3_ID)) {
                result = JUDGE_OPTS_LIST_3[0];
            }
            if (type.equals(HW_Type.JUDGE_TYPE_1_ID)) {
                result = JUDGE_OPTS_LIST_1[0];
            }
        } else {
            if (type.equals(HW_Type.JUDGE_TYPE_1_ID)) {
                result = JUDGE_OPTS_LIST_1[1];
            } else if (type.equals(HW_Type.JUDGE_TYPE_2_ID)) {
                result = JUDGE_OPTS_LIST_2[1];
            } else if (type.equals(HW_Type.JUDGE_TYPE_3_ID)) {
                result = JUDGE_OPTS_LIST_3[1];
            }
            if (type.equals(HW_Type.JUDGE_TYPE_1_ID)) {
                result = JUDGE_OPTS_LIST_1[1];
            }
        }
        return result;
    }
}
