/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

/**
 * flags, cpuAllocation, tools, defaultPowerOps, memoryAllocation and bootOptions are typed Object
 * here, where the SDK gives each its own data type; a field with no setter stays null unless the
 * object is filled by deserialization.
 */
public class VirtualMachineConfigInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String annotation;
    private VirtualMachineFileInfo files;
    private Object flags;
    private String guestId;
    private VirtualHardware hardware;
    private String swapPlacement;
    private Object cpuAllocation;
    private Object tools;
    private String uuid;
    private Object defaultPowerOps;
    private Object memoryAllocation;
    private String version;
    private Boolean vAssertsEnabled;
    private Boolean changeTrackingEnabled;
    private String instanceUuid;
    private Object bootOptions;
    private Boolean cpuHotAddEnabled;
    private Integer maxMksConnections;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnnotation() {
        return annotation;
    }

    public VirtualMachineFileInfo getFiles() {
        return files;
    }

    public void setFiles(VirtualMachineFileInfo files) {
        this.files = files;
    }

    public Object getFlags() {
        return flags;
    }

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public VirtualHardware getHardware() {
        return hardware;
    }

    public void setHardware(VirtualHardware hardware) {
        this.hardware = hardware;
    }

    public String getSwapPlacement() {
        return swapPlacement;
    }

    public Object getCpuAllocation() {
        return cpuAllocation;
    }

    public Object getTools() {
        return tools;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Object getDefaultPowerOps() {
        return defaultPowerOps;
    }

    public Object getMemoryAllocation() {
        return memoryAllocation;
    }

    public String getVersion() {
        return version;
    }

    public Boolean isVAssertsEnabled() {
        return vAssertsEnabled;
    }

    public Boolean isChangeTrackingEnabled() {
        return changeTrackingEnabled;
    }

    public String getInstanceUuid() {
        return instanceUuid;
    }

    public void setInstanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }

    public Object getBootOptions() {
        return bootOptions;
    }

    public Boolean isCpuHotAddEnabled() {
        return cpuHotAddEnabled;
    }

    public Integer getMaxMksConnections() {
        return maxMksConnections;
    }
}
