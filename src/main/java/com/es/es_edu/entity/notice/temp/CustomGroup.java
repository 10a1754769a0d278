/*
 * Mirrors CommonGroup field for field under custm-prefixed names: an id, a name, a tag, a member
 * count held as a string, and a selected flag. Every value comes from the constructor or a setter
 * unchanged, with no validation.
 */
package com.es.es_edu.entity.notice.temp;

public class CustomGroup {
    private String custmId;
    private String custmName;
    private String custmUserCount;
    private String custmTag;
    /**
     * Because the getter is isSlcted and the setter is setSlcted, JavaBeans introspection reports
     * this flag as a property named slcted, not isSlcted.
     */
    private boolean isSlcted;

    public CustomGroup(String custmId, String custmName, String custmUserCount, String custmTag, boolean isSlcted) {
        this.custmId = custmId;
        this.custmName = custmName;
        this.custmUserCount = custmUserCount;
        this.custmTag = custmTag;
        this.isSlcted = isSlcted;
    }

    public String getCustmId() {
        return custmId;
    }

    public void setCustmId(String custmId) {
        this.custmId = custmId;
    }

    public String getCustmName() {
        return custmName;
    }

    public void setCustmName(String custmName) {
        this.custmName = custmName;
    }

    public String getCustmUserCount() {
        return custmUserCount;
    }

    public void setCustmUserCount(String custmUserCount) {
        this.custmUserCount = custmUserCount;
    }

    public String getCustmTag() {
        return custmTag;
    }

    public void setCustmTag(String custmTag) {
        this.custmTag = custmTag;
    }

    public boolean isSlcted() {
        return isSlcted;
    }

    public void setSlcted(boolean slcted) {
        isSlcted = slcted;
    }
}
