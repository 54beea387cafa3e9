/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class VirtualMachineFileInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String vmPathName;

    public String getVmPathName() {
        return vmPathName;
    }

    public void setVmPathName(String vmPathName) {
        this.vmPathName = vmPathName;
    }
}
