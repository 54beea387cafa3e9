/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class VirtualMachineCloneSpec implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private VirtualMachineRelocateSpec location;

    public VirtualMachineRelocateSpec getLocation() {
        return location;
    }

    public void setLocation(VirtualMachineRelocateSpec location) {
        this.location = location;
    }
}
