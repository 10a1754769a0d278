/*
 * Maps an attachment type ID from HW_Type to the drawable used as its icon; text ("1") and any
 * unknown ID get the generic attachment icon, and a null ID throws.
 */
package com.es.es_edu.utils.hwtools;

import com.es.es_edu.ui.R;

public class GetWitchHWAttachImg {
    /**
     * type: 1:text|2:pic|3:video|4:audio
     *
     * @param typeId
     * @return
     */
    public static int getWitchImg(String typeId) {
        int result = R.drawable.icon_attach;
        if (typeId.equals(HW_Type.HW_PicID)) {
            result = R.drawable.icon_file_img;
        } else if (typeId.equals(HW_Type.HW_audioID)) {
            result = R.drawable.icon_add_audio;
        } else if (typeId.equals(HW_Type.HW_videoID)) {
            result = R.drawable.icon_video_rec;
        }
        return result;
    }

}
