/*
 * Holds the vSphere managed object type names as string constants, plus the fixed value of the
 * ServiceInstance reference.
 */
package com.vmware.sdkclient.utils;

/**
 *
 * A class to manage the managed object references names
 * 
 */
public class MORConstants {
   
   // Type of the Managed Object Reference
   public static final String SERVICE_INSTANCE_MOR_TYPE       = "ServiceInstance";
   public static final String FOLDER_MOR_TYPE                 = "Folder";
   public static final String DATACENTER_MOR_TYPE             = "Datacenter";
   /**
    * Cluster and plain compute resource are distinct types, so the two strings are not
    * interchangeable.
    */
   public static final String CLUSTER_MOR_TYPE                = "ClusterComputeResource";
   public static final String COMPUTE_RESOURCE_MOR_TYPE       = "ComputeResource";
   public static final String HOST_SYSTEM_MOR_TYPE            = "HostSystem";   
   public static final String VIRTUAL_MACHINE_MOR_TYPE        = "VirtualMachine";
   public static final String CONTAINER_VIEW_MOR_TYPE         = "ContainerView";
   public static final String NETWORK_MOR_TYPE                = "Network";
   /**
    * The type strings go where a managed object type name is expected, such as a PropertySpec
    * type, so their exact spelling matters.
    */
   public static final String DVS_MOR_TYPE                    = "VmwareDistributedVirtualSwitch";
   public static final String DV_PORTGROUP_MOR_TYPE           = "DistributedVirtualPortgroup";
   
   // Value of the ServiceInstance managed object reference
   public static final String SERVICE_INSTANCE_MOR_VALUE      = "ServiceInstance";
   
}
