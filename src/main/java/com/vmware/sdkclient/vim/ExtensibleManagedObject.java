package com.vmware.sdkclient.vim;

import com.vmware.sdkclient.VcConnection;
import com.vmware.sdkclient.query.PropertyCollector;

/**
 * <p>
 * This is a thin object to dereference calls to Extensible Managed Objects.
 * sub classes should introduce their managed object specific methods to 
 * relieve user from calling multiple classes in order to handle gor multiple
 * mors.
 * </p>
 * 
 * <p>
 * This class is not final, and any operations needing overrided functionality
 * from sdk, should use this class to override property collection or invoke
 * default behaviors.
 * </p>
 * 
 */
public class ExtensibleManagedObject {
	/**
	 * Shared by every subclass to reach the vim port, the service content and the root folder.
	 */
	protected VcConnection connection;
	
	protected PropertyCollector propCollector;
	
	/**
	 * Default constructor for extensible managed object, takes the vim connection as parameter.
	 * 
	 * @param connection Currently connected vim connection.
	 */
	public ExtensibleManagedObject(final VcConnection connection) {
		this.connection = connection;
		// Each instance gets its own PropertyCollector wrapper around the same connection.
		this.propCollector = new PropertyCollector(connection);
	}
}
