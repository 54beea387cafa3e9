/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class PropertySpec implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String type;
    private Boolean all;
    private List<String> pathSet = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAll(Boolean all) {
        this.all = all;
    }

    public List<String> getPathSet() {
        return pathSet;
    }
}
