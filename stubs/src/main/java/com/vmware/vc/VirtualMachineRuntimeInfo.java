/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class VirtualMachineRuntimeInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private ManagedObjectReference host;
    /**
     * A plain string such as "poweredOff", where the SDK uses the VirtualMachinePowerState enum.
     */
    private String powerState;

    public ManagedObjectReference getHost() {
        return host;
    }

    public void setHost(ManagedObjectReference host) {
        this.host = host;
    }

    public String getPowerState() {
        return powerState;
    }

    public void setPowerState(String powerState) {
        this.powerState = powerState;
    }
}
