/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.List;

/**
 * No method here declares a checked fault, so a checked exception rethrown by VimService's proxy
 * reaches the caller wrapped in UndeclaredThrowableException.
 */
public interface VimPortType {

    ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance);

    void login(ManagedObjectReference sessionManager, String userName, String password, String locale);

    void logout(ManagedObjectReference sessionManager);

    RetrieveResult retrievePropertiesEx(ManagedObjectReference propertyCollector, List<PropertyFilterSpec> specSet,
            RetrieveOptions options);

    RetrieveResult continueRetrievePropertiesEx(ManagedObjectReference propertyCollector, String token);

    ManagedObjectReference createContainerView(ManagedObjectReference viewManager, ManagedObjectReference container,
            List<String> type, boolean recursive);

    void destroyView(ManagedObjectReference view);

    PlacementResult placeVm(ManagedObjectReference cluster, PlacementSpec placementSpec);

    List<ClusterRuleInfo> findRulesForVm(ManagedObjectReference cluster, ManagedObjectReference vm);

    ManagedObjectReference relocateVMTask(ManagedObjectReference vm, VirtualMachineRelocateSpec spec,
            VirtualMachineMovePriority priority);

    ManagedObjectReference cloneVMTask(ManagedObjectReference vm, ManagedObjectReference folder, String name,
            VirtualMachineCloneSpec spec);
}
