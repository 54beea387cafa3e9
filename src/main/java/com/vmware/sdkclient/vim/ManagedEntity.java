package com.vmware.sdkclient.vim;

import com.vmware.sdkclient.VcConnection;
import com.vmware.sdkclient.query.PropertyCollector;
import com.vmware.sdkclient.utils.VcUtil;
import com.vmware.vc.DynamicProperty;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.ObjectContent;
import com.vmware.vc.PropertyFilterSpec;
import com.vmware.vc.RetrieveOptions;
import com.vmware.vc.RetrieveResult;
import com.vmware.vc.TraversalSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This is a thin object to dereference calls to Managed Entities. A subclass of 
 * <code>ExtensibleManagedObject</code>. Other sub classes should introduce their 
 * managed entity specific methods over their handy managed properties.
 * </p>
 * 
 * <p>
 * This class is not final, and any operations needing overrided functionality
 * from sdk, should override this class to override property collection or 
 * add custom behavior.
 * </p>
 */
public class ManagedEntity extends ExtensibleManagedObject {
    /**
     * Logging only; nothing here affects the returned results.
     */
    private static final Logger logger = LoggerFactory.getLogger(ManagedEntity.class);
	
	/**
	 * This field hides the one declared in ExtensibleManagedObject, so code in this class and its
	 * subclasses uses the collector assigned below.
	 */
	protected PropertyCollector propCollector;

	public ManagedEntity(final VcConnection connection) {
		super(connection);
		
		// Assigns the hiding field. The parent's own field gets its separate instance in the
		// parent constructor.
		this.propCollector = new PropertyCollector(connection);
	}

	/**
	 * Returns the "name" property of given entity managed object.
	 * 
	 * @param entityMor	Entity managed object reference.
	 * @return	Name of object.. null if not found.
	 */
	public String getName(final ManagedObjectReference entityMor) {
		return (String) this.propCollector.getProperty(entityMor, "name");
	}

	/**
	 * Returns a managed object reference that matches with the entity name and type.
	 * 
	 * @param entityType	The type of the entity (Example, Hostsystem, datastore etc).
	 * @param entityName	The name of the entity.
	 * @return	Mor of given entity.. null if not found.
	 */
	public ManagedObjectReference getMORByName(final String entityType, final String entityName) {
		ManagedObjectReference entityMOR = null;

		final List<ObjectContent> obContents = getAllObjectContent(entityType);

		if (obContents != null && !obContents.isEmpty())
			for (final ObjectContent oc : obContents) {
				final List<DynamicProperty> dps = oc.getPropSet();
				if (dps != null)
					for (final DynamicProperty dp : dps) {
						// A match is found either on the exact name or, for hosts only, when
						// VcUtil.getIPAddress gives the same result for the stored name and the
						// requested name. The inner break leaves only the property loop, so a
						// later object that also matches will replace the earlier one.
						if (dp.getVal().equals(entityName)
								|| (entityType.equalsIgnoreCase("HostSystem") && VcUtil.getIPAddress(dp.getVal().toString())
										.equals(VcUtil.getIPAddress(entityName)))) {
							entityMOR = oc.getObj();
							break;
						}
					}
			}

		return entityMOR;
	}
	
	/**
	 * Returns a managed object reference list that matches.
	 * 
	 * @param entityType	The type of the entity (Example, Hostsystem, datastore etc).
	 * @return	List of mors of given entity type.. null if not found.
	 */
	public List<ManagedObjectReference> getAllMOR(final String entityType) {
		// Null rather than an empty list when nothing is found, so callers must check for null.
		List<ManagedObjectReference> entityMors = null;
		final List<ObjectContent> obContents = this.getAllObjectContent(entityType);
		
		if (obContents != null && !obContents.isEmpty()) {
			entityMors = new ArrayList<ManagedObjectReference>();
			for (final ObjectContent oc : obContents) {
				entityMors.add(oc.getObj());
			}
		} else {
			logger.warn("Could not find any entity - {} in the inventory!", entityType);
		}
		
		return entityMors;
	}
	
	/**
	 * Returns parent managed object reference of the given entity mor.
	 * 
	 * @param entityMor Mor of enitity to retrieve parent.
	 * @return	Parent managed object reference.
	 */
	public ManagedObjectReference getParent(final ManagedObjectReference entityMor) {
		return (ManagedObjectReference) this.propCollector.getProperty(entityMor, "parent");
	}

	/**
	 * Returns list of child enitity mors for a given parent managed object reference.
	 * 
	 * @param entityMor	Entity managed object for which childrens have to be retrieved
	 * @return	Child entity mor list.
	 */
	@SuppressWarnings("unchecked")
	public List<ManagedObjectReference> getAllChildEntity(final ManagedObjectReference entityMor) {
		// Only folders and datacenters expose "childEntity". For other types the result depends on
		// PropertyCollector and may be null.
		return (List<ManagedObjectReference>) this.propCollector.getProperty(entityMor, "childEntity");
	}
	
	/**
	 * Returns all childs for a given entity mor of particular entity type.
	 * 
	 * @param entityMor Parent Entity mor object to get childs.
	 * @param childMorType	Type of mor to get in childs. Example, Folder.
	 * 
	 * @return	List of child mors of particular type.
	 */
	public List<ManagedObjectReference> getAllChildEntity(final ManagedObjectReference entityMor, final String childMorType) {
		final List<ManagedObjectReference> childMors = new ArrayList<ManagedObjectReference>();
		
		final List<ManagedObjectReference> allChildMors = this.getAllChildEntity(entityMor);
		
		// Child types are compared case-sensitively against the exact vSphere type name.
		for (final ManagedObjectReference childMor : allChildMors) {
			if (childMor.getType().equals(childMorType)) {
				childMors.add(childMor);
			}
		}
		
		return childMors;
	}
	
	/**
	 * Returns parent datacenter mor for any given entity mor.
	 * 
	 * @param entityMor managed object reference of entity to which datacenter is required.
	 * @return managed object reference of parent datacenter.
	 */
	public ManagedObjectReference getDatacenter(final ManagedObjectReference entityMor) {
		ManagedObjectReference dcMor = null;
		ManagedObjectReference parentMor = this.getParent(entityMor);
		
		/*
		 * Follow the parent chain upwards until a datacenter is found, since a
		 * datacenter can be an ancestor at any depth.
		 */
		while (parentMor != null) {
			// The walk stops at the first Datacenter ancestor, and returns null if the chain ends
			// without one.
			if ("Datacenter".equals(parentMor.getType())) {
				dcMor = parentMor;
				break;
			}
			
			parentMor = this.getParent(parentMor);
		}
		
		if (dcMor == null) {
			logger.warn("Couldn't find datacenter as parent of entity {} - {}", getName(entityMor), entityMor.getType());
		}
		
		return dcMor;
	}

	/**
	 * Returns object content objects for a given entity type. This is a helper
	 * method to get all the object content of managed object reference objects.
	 * 
	 * @param entityType Entity type for which object content has to be retrieved.
	 * 
	 * @return List of object content objects.
	 */
	private List<ObjectContent> getAllObjectContent(final String entityType) {
		final List<ObjectContent> obContents = new ArrayList<ObjectContent>();
		
		try {
			final ManagedObjectReference viewMgrMor = this.connection.getServiceContent().getViewManager();
			
			final List<String> entityList = new ArrayList<String>();
			entityList.add(entityType);
			
			// The recursive container view rooted at the root folder covers every object of the
			// type anywhere in the inventory.
			final ManagedObjectReference viewRef = this.connection.getVimPort().createContainerView(viewMgrMor, this.connection.getRootFolder(), entityList, true);
			
			// Only the "name" property is requested, which is all that getMORByName compares
			// against.
			final PropertyFilterSpec fSpec = VcUtil.createFilterSpec(viewRef, entityType, new String[] {"name"});
	        /* Traversal spec to walk from the container view to its entities. */
	        final TraversalSpec tSpec = new TraversalSpec();
	        tSpec.setName("traverseEntities");
	        tSpec.setPath("view");
	        tSpec.setSkip(false);
	        tSpec.setType("ContainerView");
	        
	        // The traversal is added to the first object spec so that the property collector walks
	        // from the view to the objects it contains.
	        fSpec.getObjectSet().get(0).getSelectSet().add(tSpec);
	        
	        // Every page of results is read, following the continuation token; retrieval options use
	        // server defaults.
	        RetrieveResult props = this.connection.getVimPort().retrievePropertiesEx(this.propCollector.getPropertyCollectorMor(),
	        		Arrays.asList(fSpec), new RetrieveOptions());
	        
	        while (props != null) {
		        final List<ObjectContent> obcs = props.getObjects();
		        for (final ObjectContent oc : obcs) {
		        	final List<DynamicProperty> dps = oc.getPropSet();
		        	if (dps != null) {
		        		for (final DynamicProperty dp : dps) {
		        			obContents.add(oc);
		        		}
		        	}
		        }
		        props = props.getToken() == null ? null : this.connection.getVimPort().continueRetrievePropertiesEx(
		        		this.propCollector.getPropertyCollectorMor(), props.getToken());
		    }
	        // The view is destroyed once read, so that views do not pile up in the session.
	        this.connection.getVimPort().destroyView(viewRef);
			
		} catch (final java.lang.Exception ex) {
			 // The error is logged and rethrown, so a failed query is not taken for "not found".
			 logger.error("Exception while retrieving MORs of enitity type '" + entityType + "' ..", ex);
			 throw new RuntimeException(ex);
		}
		
		return obContents;
	}
}
