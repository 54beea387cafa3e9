/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class AboutInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String instanceUuid;

    public String getInstanceUuid() {
        return instanceUuid;
    }

    public void setInstanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }
}
