/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK class, which has a getter for each property, this stub gives no way to read back
 * any setting but the device-change list, and it types flags, both allocations, tools, power-op
 * info and boot options as plain Object rather than as their own SDK types.
 */
public class VirtualMachineConfigSpec implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String annotation;
    private VirtualMachineFileInfo files;
    private Object flags;
    private String guestId;
    private Long memoryMB;
    private Integer numCPUs;
    private String swapPlacement;
    private Object cpuAllocation;
    private Object tools;
    private String uuid;
    private Object powerOpInfo;
    private Object memoryAllocation;
    private String version;
    private Boolean vAssertsEnabled;
    private Boolean changeTrackingEnabled;
    private String instanceUuid;
    private Object bootOptions;
    private Boolean cpuHotAddEnabled;
    private Integer maxMksConnections;
    private List<VirtualDeviceConfigSpec> deviceChange = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setFiles(VirtualMachineFileInfo files) {
        this.files = files;
    }

    public void setFlags(Object flags) {
        this.flags = flags;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public void setMemoryMB(Long memoryMB) {
        this.memoryMB = memoryMB;
    }

    public void setNumCPUs(Integer numCPUs) {
        this.numCPUs = numCPUs;
    }

    public void setSwapPlacement(String swapPlacement) {
        this.swapPlacement = swapPlacement;
    }

    public void setCpuAllocation(Object cpuAllocation) {
        this.cpuAllocation = cpuAllocation;
    }

    public void setTools(Object tools) {
        this.tools = tools;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPowerOpInfo(Object powerOpInfo) {
        this.powerOpInfo = powerOpInfo;
    }

    public void setMemoryAllocation(Object memoryAllocation) {
        this.memoryAllocation = memoryAllocation;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVAssertsEnabled(Boolean vAssertsEnabled) {
        this.vAssertsEnabled = vAssertsEnabled;
    }

    public void setChangeTrackingEnabled(Boolean changeTrackingEnabled) {
        this.changeTrackingEnabled = changeTrackingEnabled;
    }

    public void setInstanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }

    public void setBootOptions(Object bootOptions) {
        this.bootOptions = bootOptions;
    }

    public void setCpuHotAddEnabled(Boolean cpuHotAddEnabled) {
        this.cpuHotAddEnabled = cpuHotAddEnabled;
    }

    public void setMaxMksConnections(Integer maxMksConnections) {
        this.maxMksConnections = maxMksConnections;
    }

    public List<VirtualDeviceConfigSpec> getDeviceChange() {
        return deviceChange;
    }
}
