/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class RetrieveResult implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private List<ObjectContent> objects = new ArrayList<>();
    private String token;

    public List<ObjectContent> getObjects() {
        return objects;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
