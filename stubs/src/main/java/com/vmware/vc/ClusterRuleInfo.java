/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class ClusterRuleInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
