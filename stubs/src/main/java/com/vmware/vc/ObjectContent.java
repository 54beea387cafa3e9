/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class ObjectContent implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private ManagedObjectReference obj;
    private List<DynamicProperty> propSet = new ArrayList<>();

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference obj) {
        this.obj = obj;
    }

    public List<DynamicProperty> getPropSet() {
        return propSet;
    }
}
