/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineRelocateSpec implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private ServiceLocator service;
    private ManagedObjectReference folder;
    private ManagedObjectReference datastore;
    private ManagedObjectReference pool;
    private ManagedObjectReference host;
    private List<VirtualMachineRelocateSpecDiskLocator> disk = new ArrayList<>();
    private List<VirtualDeviceConfigSpec> deviceChange = new ArrayList<>();

    public ServiceLocator getService() {
        return service;
    }

    public void setService(ServiceLocator service) {
        this.service = service;
    }

    public ManagedObjectReference getFolder() {
        return folder;
    }

    public void setFolder(ManagedObjectReference folder) {
        this.folder = folder;
    }

    public ManagedObjectReference getDatastore() {
        return datastore;
    }

    public void setDatastore(ManagedObjectReference datastore) {
        this.datastore = datastore;
    }

    public ManagedObjectReference getPool() {
        return pool;
    }

    public void setPool(ManagedObjectReference pool) {
        this.pool = pool;
    }

    public ManagedObjectReference getHost() {
        return host;
    }

    public void setHost(ManagedObjectReference host) {
        this.host = host;
    }

    public List<VirtualMachineRelocateSpecDiskLocator> getDisk() {
        return disk;
    }

    /**
     * Unlike the SDK class, whose lists have no setters and are never null, setDisk and
     * setDeviceChange here can store null.
     */
    public void setDisk(List<VirtualMachineRelocateSpecDiskLocator> disk) {
        this.disk = disk;
    }

    public List<VirtualDeviceConfigSpec> getDeviceChange() {
        return deviceChange;
    }

    public void setDeviceChange(List<VirtualDeviceConfigSpec> deviceChange) {
        this.deviceChange = deviceChange;
    }
}
