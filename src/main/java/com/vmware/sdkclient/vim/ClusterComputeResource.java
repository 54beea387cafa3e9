package com.vmware.sdkclient.vim;

import com.vmware.sdkclient.VcConnection;
import com.vmware.vc.ClusterConfigInfoEx;
import com.vmware.vc.ClusterRuleInfo;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.PlacementResult;
import com.vmware.vc.PlacementSpec;

import java.util.List;

/**
 * Convenience class for cluster specific operations by introducing functional methods
 * that perform operations specific to vCenter clusters.
 *
 */
public class ClusterComputeResource extends ManagedEntity {

	/**
	 * Every cluster helper shares the connection and property collector set up by ManagedEntity,
	 * so one instance can serve many cluster mors.
	 */
	public ClusterComputeResource(final VcConnection connection) {
		super(connection);
	}

	/**
	 * Returns the managed object reference of a given vc cluster specified by name.
	 * 
	 * @param clusterName 	The name of the cluster.
	 * @return	The managed object reference to the cluster or null if not found.
	 */
	public ManagedObjectReference getClusterByName(final String clusterName) {
		// The type string must match the vSphere managed object type exactly, since it selects
		// which container view is searched by name.
		return getMORByName("ClusterComputeResource", clusterName);
	}

	/**
	 * Makes a placement decision for an entity given the specified
	 * <code>com.vmware.vc.PlacementSpec</code>.
	 * 
	 * @param drsClusterMor mor of DRS enabled cluster
	 * @param placementSpec specifies the constraints specifying the placement
	 * @return Result of the placeVm call.
	 */
	public PlacementResult placeVm(final ManagedObjectReference drsClusterMor, final PlacementSpec placementSpec) {
		// The call goes straight to the server, so the cluster passed in is expected to have DRS
		// enabled; this method does no check of its own.
		return this.connection.getVimPort().placeVm(drsClusterMor, placementSpec);
	}
	
	/**
	 * Returns true if DRS enabled on the cluster
	 * 
	 * @param compResMor mor of computer resource 
	 * @return true/false
	 */
	public boolean isDRSEnabled(final ManagedObjectReference compResMor) {
		boolean drsEnabled = false;

		// Only cluster mors carry a DRS configuration, so any other compute resource type returns
		// false without a server query.
		if ("ClusterComputeResource".equals(compResMor.getType())) {
			// The configurationEx property is read as ClusterConfigInfoEx, the cluster's extended
			// configuration holding the DRS settings.
			final ClusterConfigInfoEx configInfo = (ClusterConfigInfoEx) this.propCollector.getProperty(compResMor, "configurationEx");
			drsEnabled = configInfo.getDrsConfig().isEnabled();
		}
		return drsEnabled;
	}

	/**
	 * Retrieves root resourcepool of a cluster
	 * 
	 * @param clusterMor Cluster managed object reference.
	 * @return Root resource pool mor of the cluster.
	 */
	public ManagedObjectReference getResourcePool(final ManagedObjectReference clusterMor) {
		return (ManagedObjectReference) this.propCollector.getProperty(clusterMor, "resourcePool");
	}
	
	/**
	 * Returns whatever rules the server reports for the VM within this cluster, unchanged.
	 */
	public List<ClusterRuleInfo> findRulesForVm(final ManagedObjectReference clusterMor, final ManagedObjectReference vmMor) {
	    return this.connection.getVimPort().findRulesForVm(clusterMor, vmMor);
	}
}
