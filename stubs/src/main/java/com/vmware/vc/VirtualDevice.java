/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class VirtualDevice implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private int key;
    private VirtualDeviceBackingInfo backing;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public VirtualDeviceBackingInfo getBacking() {
        return backing;
    }

    public void setBacking(VirtualDeviceBackingInfo backing) {
        this.backing = backing;
    }
}
