/*
 * Mutable holder for the parts of a server call: url, JSON params, and several alternative fields
 * for the action name and the wrapper name. Each field is a plain getter and setter pair with no
 * checks, and every field stays null until it is set.
 */
package n5;

import org.json.JSONObject;

/**
 * The parts of one server call, handed to new ApiRequest(...). Screens name the action "method",
 * "action" or "tag" and the body wrapper "module", "category", "namespace", "role" or "rootName".
 */
public class ChatRequest {

    private String url;
    private JSONObject params;
    /**
     * action, method and tag are independent fields; setting one does not fill the others, so code
     * reading the action must read the field its screen set.
     */
    private String action;
    private String method;
    private String tag;
    /**
     * In the same way, module, category, namespace, role and rootName each hold a wrapper name
     * independently of the others.
     */
    private String module;
    private String category;
    private String namespace;
    private String role;
    private String rootName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRootName() {
        return rootName;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }
}
