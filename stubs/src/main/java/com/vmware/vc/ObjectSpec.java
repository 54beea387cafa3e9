/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class ObjectSpec implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private ManagedObjectReference obj;
    private Boolean skip;
    private List<TraversalSpec> selectSet = new ArrayList<>();

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference obj) {
        this.obj = obj;
    }

    public Boolean isSkip() {
        return skip;
    }

    public void setSkip(Boolean skip) {
        this.skip = skip;
    }

    public List<TraversalSpec> getSelectSet() {
        return selectSet;
    }
}
