/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class PlacementSpec implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String placementType;
    private List<ClusterRuleInfo> rules = new ArrayList<>();
    private VirtualMachineConfigSpec configSpec;
    private VirtualMachineRelocateSpec relocateSpec;
    private List<ManagedObjectReference> hosts = new ArrayList<>();
    private List<ManagedObjectReference> datastores = new ArrayList<>();

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }

    public void setRules(List<ClusterRuleInfo> rules) {
        this.rules = rules;
    }

    public void setConfigSpec(VirtualMachineConfigSpec configSpec) {
        this.configSpec = configSpec;
    }

    public VirtualMachineRelocateSpec getRelocateSpec() {
        return relocateSpec;
    }

    public void setRelocateSpec(VirtualMachineRelocateSpec relocateSpec) {
        this.relocateSpec = relocateSpec;
    }

    public List<ManagedObjectReference> getHosts() {
        return hosts;
    }

    public void setHosts(List<ManagedObjectReference> hosts) {
        this.hosts = hosts;
    }

    public List<ManagedObjectReference> getDatastores() {
        return datastores;
    }

    public void setDatastores(List<ManagedObjectReference> datastores) {
        this.datastores = datastores;
    }
}
