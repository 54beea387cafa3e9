/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class VirtualHardware implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private int memoryMB;
    private int numCPU;
    private List<VirtualDevice> device = new ArrayList<>();

    public int getMemoryMB() {
        return memoryMB;
    }

    public void setMemoryMB(int memoryMB) {
        this.memoryMB = memoryMB;
    }

    public int getNumCPU() {
        return numCPU;
    }

    public void setNumCPU(int numCPU) {
        this.numCPU = numCPU;
    }

    public List<VirtualDevice> getDevice() {
        return device;
    }
}
