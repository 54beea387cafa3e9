/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class ClusterConfigInfoEx implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private ClusterDrsConfigInfo drsConfig;

    public ClusterDrsConfigInfo getDrsConfig() {
        return drsConfig;
    }

    public void setDrsConfig(ClusterDrsConfigInfo drsConfig) {
        this.drsConfig = drsConfig;
    }
}
