package com.vmware.sdkclient.vim;

import com.vmware.sdkclient.VcConnection;
import com.vmware.sdkclient.exceptions.SdkClientException;
import com.vmware.vc.ManagedObjectReference;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class for host specific operations by introducing functional methods
 * that perform operations specific to host inventory objects.
 *
 */
public class HostSystem extends ManagedEntity {
    /**
     * Logging only; nothing here affects the returned results.
     */
    private static final Logger logger = LoggerFactory.getLogger(HostSystem.class);

	public HostSystem(final VcConnection connection) {
		super(connection);
	}

	/**
	 * Returns all the host managed object references available in current connected vc/esx
	 * server.
	 * 
	 * @return List of host managed object references.
	 */
	public List<ManagedObjectReference> getHosts() {
		final List<ManagedObjectReference> hostMors = new ArrayList<ManagedObjectReference>();
		final Datacenter datacenter = new Datacenter(this.connection);
		
		// Any failure while walking datacenters or their hosts is logged and rethrown as
		// SdkClientException, so no partial list is returned.
		try {
			final List<ManagedObjectReference> dcMors = datacenter.getDatacenters();
			
			// The loop expects getDatacenters to return a list; a null result ends up in the catch
			// block above.
			for (final ManagedObjectReference dcMor : dcMors) {
				final List<ManagedObjectReference> dcHostMors = datacenter.getHosts(dcMor);
				if (dcHostMors != null && !dcHostMors.isEmpty()) {
					hostMors.addAll(dcHostMors);
				}
			}
			
		} catch (final Exception ex) {
			logger.error("Error while getting hosts..", ex);
			throw new SdkClientException(ex);
		}
		
		if (hostMors == null || hostMors.isEmpty()) {
			logger.warn("No hosts found in the inventory!");
		} else {
			logger.info("No of hosts found in the inventory :" + hostMors.size());
		}
		
		return hostMors;
	}

	/**
	 * Returns the managed object reference of a host specified by host name.
	 * 
	 * @param hostName	The name of the host.
	 * @return	HostSystem managed object reference specifed by name.
	 */
	public ManagedObjectReference getHostByName(final String hostName) {
		// Host lookups by name also match on the IP address that VcUtil derives from both names;
		// see getMORByName.
		return getMORByName("HostSystem", hostName);
	}

	/**
	 * Returns list of hosts in a given cluster.
	 * 
	 * @param clusterMor	The managed object reference of the cluster.
	 * @return	Host managed object reference list.
	 */
	@SuppressWarnings("unchecked")
	public List<ManagedObjectReference> getHostsByCluster(final ManagedObjectReference clusterMor) {
		// Reads the cluster's "host" property; the result may be null and is returned unchanged
		// after a warning.
		final List<ManagedObjectReference> hostMors = (List<ManagedObjectReference>) this.propCollector.getProperty(clusterMor, "host");
		
		if (hostMors == null || hostMors.isEmpty()) {
			logger.warn("No hosts found in the cluster : {}!", getName(clusterMor));
		}
		return hostMors;
	}

	/**
	 * Retruns the specific datastore managed object available on a given host.
	 * 
	 * @param hostMor	Host managed object reference to retrieve datatore.
	 * @param dsName	Datastore name to retrieve managed object reference.
	 * @return	Datastore mor available on the given host.
	 */
	public ManagedObjectReference getDatastoreByName(final ManagedObjectReference hostMor, final String dsName) {
		final List<ManagedObjectReference> hostDsMors = this.getHostDatastores(hostMor);
		
		// Names are compared case-sensitively here, unlike Datastore.getDatastoreByName.
		for (final ManagedObjectReference dsMor : hostDsMors) {
			 final String name = getName(dsMor);
			 if (name.equals(dsName)) {
				 return dsMor;
			 }
		}
		
		logger.warn("Could not find datastore with name " + "{} on host {}", dsName, getName(hostMor));
		return null;
	}

	/**
	 * Only datastores mounted on this host are returned, as held in its "datastore" property.
	 */
	@SuppressWarnings("unchecked")
	public List<ManagedObjectReference> getHostDatastores(final ManagedObjectReference hostMor) {
		return (List<ManagedObjectReference>) this.propCollector.getProperty(hostMor, "datastore");
	}

	/**
	 * Returns resource pool containing the host. can be either host resource pool in case
	 * of standalone, else it can be cluster root resource pool.
	 * 
	 * @param hostMor Host managed object reference.
	 * @return Resource pool managed object reference.
	 */
	public ManagedObjectReference getResourcePool(final ManagedObjectReference hostMor) {
		ManagedObjectReference resPoolMor = null;
		ManagedObjectReference parentMor = this.getParent(hostMor);
		
		// The walk goes up through the parents until it reaches a standalone or cluster compute
		// resource, which is the object that owns the root resource pool.
		while (!"ComputeResource".equals(parentMor.getType()) && !"ClusterComputeResource".equals(parentMor.getType())) {
			parentMor = this.getParent(parentMor);
		}
		
		resPoolMor = (ManagedObjectReference) this.propCollector.getProperty(parentMor, "resourcePool");
		
		return resPoolMor;
	}

	/**
	 * Returns the network mor attached to given host.
	 * 
	 * @param hostMor	Host mor to seelect network for (it itereates through all avaialble netorks in it's list)
	 * @param nwName	Network name to retrieve its mor.
	 * @param networkType	Type of the network mor to match, or null for any type.
	 * 
	 * @return Network mor.
	 */
	public ManagedObjectReference getNetworkByName(final ManagedObjectReference hostMor, final String nwName, final String networkType) {
		final List<ManagedObjectReference> nwMors = this.getHostNetworks(hostMor);
		String name = null;
		
		logger.trace("Iterating host networks to get network..");
		for (final ManagedObjectReference nwMor : nwMors) {
			name = getName(nwMor);
			logger.trace("network name : {}, type : {}", name, nwMor.getType());
			// When a type is given, networks of any other type are skipped before the name is
			// compared; the type is compared case-insensitively, the name case-sensitively.
			if (networkType != null && !nwMor.getType().equalsIgnoreCase(networkType)) {
				continue;
			}
			if (name.equals(nwName)) {
				return nwMor;
			}
		}
		logger.warn("Could not find network with name {} on host {}", nwName, getName(hostMor));
		return null;
	}
	
	/**
	 * Returns every network visible to the host, of any type.
	 */
	@SuppressWarnings("unchecked")
	public List<ManagedObjectReference> getHostNetworks(final ManagedObjectReference hostMor) {
		return (List<ManagedObjectReference>) this.propCollector.getProperty(hostMor, "network");
	}
	
}
