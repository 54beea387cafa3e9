/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class TraversalSpec implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String type;
    private String path;
    private Boolean skip;

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSkip(Boolean skip) {
        this.skip = skip;
    }
}
