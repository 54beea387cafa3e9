package com.vmware.sdkclient.vim;

import com.vmware.sdkclient.VcConnection;
import com.vmware.vc.ManagedObjectReference;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class for datacenter specific operations by introducing functional methods
 * that perform operations specific to datacenter inventory objects.
 *
 */
public class Datacenter extends ManagedEntity {
    /**
     * Logging only; nothing here affects the returned results.
     */
    private static final Logger logger = LoggerFactory.getLogger(Datacenter.class);

	public Datacenter(final VcConnection connection) {
		super(connection);
	}

	/**
	 * Returns all datacenter mors in the connected VC/ESX server.
	 * 
	 * @return List of Datacenter managed object references.
	 */
	public List<ManagedObjectReference> getDatacenters() {
		// Datacenters are read as the direct children of the root folder, so datacenters placed in
		// nested folders are not listed.
		final List<ManagedObjectReference> dcMors = this.getAllChildEntity(this.connection.getRootFolder());
		if (dcMors == null || dcMors.isEmpty()) {
			// An empty or null result is logged but still returned as is, so callers must handle
			// null themselves.
			logger.warn("No datacenters found in the inventory!");
		}
		return dcMors;
	}
	
	/**
	 * Returns list of host mor objects in a given datacenter.
	 * 
	 * @param dcMor Datacenter managed object reference.
	 * @return List of host managed object references.
	 */
	public List<ManagedObjectReference> getHosts(final ManagedObjectReference dcMor) {
		final List<ManagedObjectReference> hostMors = new ArrayList<ManagedObjectReference>();
		// Get host folder mor of this datacenter
		final ManagedObjectReference hostFolderMor = this.getHostFolder(dcMor);
		// Lets get child entities of this folder to get cluster and standalonehost specific
		// folder and hosts
		final List<ManagedObjectReference> subHostFolderMors = this.getAllChildEntity(hostFolderMor);
		
		// Each child of the host folder is a cluster or standalone compute resource, and each one
		// exposes its hosts through the "host" property.
		for (final ManagedObjectReference subHostFolderMor : subHostFolderMors) {
			@SuppressWarnings("unchecked")
			final List<ManagedObjectReference> clOrSaHostMors = (List<ManagedObjectReference>) this.propCollector.getProperty(subHostFolderMor, "host");
			
			// Compute resources without hosts report null or an empty list; both are skipped so
			// the merged list holds only real host mors.
			if (clOrSaHostMors != null && !clOrSaHostMors.isEmpty()) {
				hostMors.addAll(clOrSaHostMors);
			}
		}
			
		if (hostMors != null && !hostMors.isEmpty()) {
			logger.info("Number of hosts found in the datacenter :" + hostMors.size());
		} else {
			logger.warn("No hosts found in specific datacenter!");
		}
		
		// Never null here; an inventory with no hosts gives an empty list.
		return hostMors;
	}

	/**
	 * Returns hostfolder property of datacenter mor
	 * 
	 * @param dcMor Datacenter managed object reference.
	 * @return Host folder managed object reference.
	 */
	public ManagedObjectReference getHostFolder(final ManagedObjectReference dcMor) {
		return (ManagedObjectReference) this.propCollector.getProperty(dcMor, "hostFolder");
	}
}
