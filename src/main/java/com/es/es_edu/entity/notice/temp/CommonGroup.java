/*
 * Carries one selectable group entry: an id, a name, a tag, a member count kept as a string, and a
 * selected flag. The constructor sets every field, and the setters overwrite them without checks.
 */
package com.es.es_edu.entity.notice.temp;

public class CommonGroup {
    private String comId;
    private String comName;
    /**
     * The count is kept as text, so any arithmetic or numeric sorting needs parsing first, and a
     * non-numeric value is stored just as given.
     */
    private String comUserCount;
    private String comTag;
    private boolean isSlcted;

    public CommonGroup(String comId, String comName, String comUserCount, String comTag, boolean isSlcted) {
        this.comId = comId;
        this.comName = comName;
        this.comUserCount = comUserCount;
        this.comTag = comTag;
        this.isSlcted = isSlcted;
    }

    public String getComId() {
        return comId;
    }

    public void setComId(String comId) {
        this.comId = comId;
    }

    public String getComName() {
        return comName;
    }

    public void setComName(String comName) {
        this.comName = comName;
    }

    public String getComUserCount() {
        return comUserCount;
    }

    public void setComUserCount(String comUserCount) {
        this.comUserCount = comUserCount;
    }

    public String getComTag() {
        return comTag;
    }

    public void setComTag(String comTag) {
        this.comTag = comTag;
    }

    public boolean isSlcted() {
        return isSlcted;
    }

    public void setSlcted(boolean slcted) {
        isSlcted = slcted;
    }
}
