/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class DistributedVirtualSwitchPortConnection implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String switchUuid;
    private String portgroupKey;

    public void setSwitchUuid(String switchUuid) {
        this.switchUuid = switchUuid;
    }

    public String getPortgroupKey() {
        return portgroupKey;
    }

    public void setPortgroupKey(String portgroupKey) {
        this.portgroupKey = portgroupKey;
    }
}
