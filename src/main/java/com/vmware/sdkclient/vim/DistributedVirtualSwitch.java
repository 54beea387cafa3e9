package com.vmware.sdkclient.vim;

import com.vmware.sdkclient.VcConnection;
import com.vmware.vc.DVSConfigInfo;
import com.vmware.vc.ManagedObjectReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class for distributed virtual switch specific operations by introducing functional 
 * methods that perform operations specific to distributed virtual switch inventory object.
 *
 */
public class DistributedVirtualSwitch extends ManagedEntity {
    /**
     * Logging only; nothing here affects the returned results.
     */
    private static final Logger logger = LoggerFactory.getLogger(DistributedVirtualSwitch.class);
	
	public DistributedVirtualSwitch(final VcConnection connection) {
		super(connection);
	}

	/**
	 * Returns the configuration info of a distributed virtual switch specified by it's mor.
	 * 
	 * @param dvsMor	Distributed virtual switch mor.
	 * @return	Configuration info of the distrubted virtual switch.
	 */
	public DVSConfigInfo getConfigInfo(final ManagedObjectReference dvsMor) {
		// Reads the switch's "config" property with one property collector call.
		return (DVSConfigInfo) this.propCollector.getProperty(dvsMor, "config");
	}
	
	/**
	 * Returns the UUID of the distributed virtual switch.
	 * 
	 * @param dvsMor	Distributed virtual switch mor.
	 * @return	UUID of the given distributed virtual swtich.
	 */
	public String getUuid(final ManagedObjectReference dvsMor) {
		// Reads the "uuid" property directly, so the full config does not need to be fetched.
		return (String) this.propCollector.getProperty(dvsMor, "uuid");
	}
}
