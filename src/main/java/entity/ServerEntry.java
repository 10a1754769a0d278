package entity;

/**
 * One analysis server from the unify-login server list. customFlag "true" marks an entry the user
 * configured by hand.
 */
public class ServerEntry {

    private String url;
    private String customFlag;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCustomFlag() {
        return customFlag;
    }

    public void setCustomFlag(String customFlag) {
        this.customFlag = customFlag;
    }
}
