/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilterSpec implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private List<PropertySpec> propSet = new ArrayList<>();
    private List<ObjectSpec> objectSet = new ArrayList<>();

    public List<PropertySpec> getPropSet() {
        return propSet;
    }

    public List<ObjectSpec> getObjectSet() {
        return objectSet;
    }
}
