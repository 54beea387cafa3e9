package com.vmware.sdkclient.vim;

import com.vmware.sdkclient.VcConnection;
import com.vmware.vc.DVPortgroupConfigInfo;
import com.vmware.vc.ManagedObjectReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class for distributed virtual portgroup specific operations by introducing
 * functional methods that perform operations specific to distributed virtual portgroup
 * inventory object.
 *
 */
public class DistributedVirtualPortgroup extends ManagedEntity {
    /**
     * Logging only; nothing here affects the returned results.
     */
    private static final Logger logger = LoggerFactory.getLogger(DistributedVirtualPortgroup.class);

	public DistributedVirtualPortgroup(final VcConnection connection) {
		super(connection);
	}
	
	/**
	 * Returns the configuration info object of a distributed virtal portgroup.
	 * 
	 * @param vdspgMor	Distributed Virtual Portgroup mor.
	 * @return	DVPortgroupConfigInfo object for the distributed virtual portgroup..
	 */
	public DVPortgroupConfigInfo getConfigInfo(final ManagedObjectReference vdspgMor) {
		// Reads the portgroup's "config" property with one property collector call.
		return (DVPortgroupConfigInfo) this.propCollector.getProperty(vdspgMor, "config");
	}
}
