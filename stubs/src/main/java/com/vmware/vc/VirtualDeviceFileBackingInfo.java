/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class VirtualDeviceFileBackingInfo extends VirtualDeviceBackingInfo {

    private static final long serialVersionUID = 1L;
    private String fileName;
    private ManagedObjectReference datastore;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ManagedObjectReference getDatastore() {
        return datastore;
    }

    public void setDatastore(ManagedObjectReference datastore) {
        this.datastore = datastore;
    }
}
