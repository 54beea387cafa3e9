/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class VirtualDeviceConfigSpec implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private VirtualDeviceConfigSpecOperation operation;
    private String fileOperation;
    private VirtualDevice device;

    public VirtualDeviceConfigSpecOperation getOperation() {
        return operation;
    }

    public void setOperation(VirtualDeviceConfigSpecOperation operation) {
        this.operation = operation;
    }

    public void setFileOperation(String fileOperation) {
        this.fileOperation = fileOperation;
    }

    public VirtualDevice getDevice() {
        return device;
    }

    public void setDevice(VirtualDevice device) {
        this.device = device;
    }
}
