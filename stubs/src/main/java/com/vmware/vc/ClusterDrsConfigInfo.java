/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class ClusterDrsConfigInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private Boolean enabled;

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
