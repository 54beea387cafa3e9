/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public enum VirtualDeviceConfigSpecOperation {
    /**
     * The SDK enum also has ADD and REMOVE.
     */
    EDIT
}
