/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class DatastoreHostMount implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private ManagedObjectReference key;

    public ManagedObjectReference getKey() {
        return key;
    }

    public void setKey(ManagedObjectReference key) {
        this.key = key;
    }
}
