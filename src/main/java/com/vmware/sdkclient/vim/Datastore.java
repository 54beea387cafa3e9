package com.vmware.sdkclient.vim;

import com.vmware.sdkclient.VcConnection;
import com.vmware.sdkclient.exceptions.VcException;
import com.vmware.sdkclient.utils.VcUtil;
import com.vmware.vc.DatastoreHostMount;
import com.vmware.vc.DatastoreSummary;
import com.vmware.vc.ManagedObjectReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class for datastore specific operations by introducing functional methods
 * that perform operations specific to datastore inventory objects.
 *
 */
public class Datastore extends ManagedEntity {
	/**
	 * Logging only; nothing here affects the returned results.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Datastore.class);
	
	public Datastore(final VcConnection vcCon) {
		super(vcCon);
	}

	/**
	 * Returns datastore summary object (summary property of datastore object).
	 * 
	 * @param dsMor Datastore managed object reference.
	 * @return Datastore DatastoreSummary object .
	 */
	public DatastoreSummary getDatastoreSummary(final ManagedObjectReference dsMor) {
		return (DatastoreSummary) this.propCollector.getProperty(dsMor, "summary");
	}

	/**
	 * Returns list of shared datastore mors for a given collection of hosts.
	 * 
	 * @param hostMors Collection of hosts mors.
	 * @return List of shared datastore managed object reference list.
	 */
	public List<ManagedObjectReference> getSharedDatastores(final List<ManagedObjectReference> hostMors) {
		final HostSystem hs = new HostSystem(this.connection);
		final List<ManagedObjectReference> sharedDsMors = new ArrayList<ManagedObjectReference>();
		// Remembers datastores already checked, so a datastore mounted on several of the given
		// hosts is only queried and tested once.
		final Set<ManagedObjectReference> dsMorsIterated = new HashSet<ManagedObjectReference>();
		
		for (final ManagedObjectReference hostMor : hostMors) {
			final List<ManagedObjectReference> hostDsList = hs.getHostDatastores(hostMor);
			
			for (final ManagedObjectReference dsMor : hostDsList) {
				if (!dsMorsIterated.contains(dsMor)) {
					// One server query per distinct datastore, giving its mounts across all hosts,
					// not just the given ones.
					final List<DatastoreHostMount> dsHostMounts = this.getHostMountInfoList(dsMor);
					
					final List<ManagedObjectReference> dsHostList = new ArrayList<ManagedObjectReference>();
					for (final DatastoreHostMount hostMount : dsHostMounts) {
						dsHostList.add(hostMount.getKey());
					}
					// A datastore counts as shared only if every given host is among its mounts.
					// For example, hosts [h1, h2] with mounts on [h1, h2, h3] match, but mounts on
					// [h1] alone do not.
					if (dsHostList.containsAll(hostMors)) {
						sharedDsMors.add(dsMor);
					}
				}
				// Marked after the test whether or not it matched, so a rejected datastore is not
				// checked again for later hosts.
				dsMorsIterated.add(dsMor);
			}
		}
		
		if (sharedDsMors == null || sharedDsMors.isEmpty()) {
			logger.warn("No shared datastores found between the given hosts!");
		}
		
		return sharedDsMors;
	}

	/**
	 * Returns all the datastore mors available on given container mor such as cluster, datacenter
	 * and computeresource.
	 * 
	 * @param entityMor The container mor.
	 * @return Datstore mor list.
	 */
	@SuppressWarnings("unchecked")
	public List<ManagedObjectReference> getDatastores(final ManagedObjectReference entityMor) {
		// The same "datastore" property exists on clusters, datacenters and compute resources,
		// which is why any of them is accepted.
		return (List<ManagedObjectReference>) this.propCollector.getProperty(entityMor, "datastore");
	}

	/**
	 * Returns specified datastore mor from given cluster, datacenter or computeresource.
	 * 
	 * @param entityMor 	Cluster/Datacenter/Computeresource mor.
	 * @param datastoreName Datastore name to retrieve mor.
	 * @return Datastore mor.
	 */
	public ManagedObjectReference getDatastoreByName(final ManagedObjectReference entityMor, final String datastoreName) {
		ManagedObjectReference selectedDsMor = null;
		
		// Get all the datastore mors in given entity mor
		final List<ManagedObjectReference> dsMors = this.getDatastores(entityMor);
		// Null or empty means nothing to search, so null is returned straight away and the error
		// is logged.
		if (dsMors == null || dsMors.isEmpty()) {
			logger.error("No datastores found in {} : {}", entityMor.getType(), this.getName(entityMor));
			return selectedDsMor;
		}
		
		for (final ManagedObjectReference dsMor : dsMors) {
			// Names are compared case-insensitively, and the first match in server order wins.
			if (this.getName(dsMor).equalsIgnoreCase(datastoreName)) {
				selectedDsMor = dsMor;
				break;
			}
		}
		
		if (selectedDsMor == null) {
			logger.error("Could not find datastore {} on {} " + getName(entityMor), datastoreName, entityMor.getType());
		}
		
		return selectedDsMor;
	}

	/**
	 * Returns list of hosts take part in mounting a given datastore.
	 * 
	 * @param dsMor Datastore mor.
	 * @return List of hosts attached to the given datastore.
	 */
	public List<ManagedObjectReference> getHosts(final ManagedObjectReference dsMor) {
		// Each mount's key is the mor of a host that mounts the datastore.
		final List<ManagedObjectReference> dsHostList = new ArrayList<ManagedObjectReference>();
		final List<DatastoreHostMount> dsHostMounts = this.getHostMountInfoList(dsMor);
		
		for (final DatastoreHostMount hostMount : dsHostMounts) {
			dsHostList.add(hostMount.getKey());
		}
		
		return dsHostList;
	}

	/**
	 * Returns the host mount information ("host" property) of the given datastore.
	 * 
	 * @param dsMor 	Managed object reference of the datastore.
	 * @return 			List of host mounts of the datastore.
	 */
	@SuppressWarnings("unchecked")
	private List<DatastoreHostMount> getHostMountInfoList(final ManagedObjectReference dsMor) {
		List<DatastoreHostMount> dsHostList = null;
		
		try {
			// Any failure while reading or converting the host mounts is rethrown as a
			// VcException, so callers never get a partial list.
			final Object dsObj = this.propCollector.getProperty(dsMor, "host");
			
			// The raw property value is passed through the shared helper before the cast to a list
			// of mounts.
			dsHostList = (List<DatastoreHostMount>) VcUtil.checkAndConvertToListOfObjects(dsObj);
				
		} catch (final Exception ex) {
			logger.error("Error while getting host specific datastore information..");
			throw new VcException(ex);
		}
		
		return dsHostList;
	}
	
}
