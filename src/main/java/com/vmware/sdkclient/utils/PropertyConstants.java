/*
 * Holds managed object property path names as string constants. They are meant to be passed as
 * property names, for example to PropertyCollector.getProperty, which matches returned names
 * against them with equals, so case matters.
 */
package com.vmware.sdkclient.utils;

/**
 *
 * A class to manage the various properties of Managed Object 
 * 
 */
public class PropertyConstants {
   
   /*
    * Managed Object Property 
    */   
   public static final String NAME                         = "name";
   public static final String INFO                         = "info";
   public static final String CHILD_ENTITY                 = "childEntity";
   public static final String PARENT                       = "parent";
   public static final String VM_FOLDER                    = "vmFolder";
   public static final String HOST_FOLDER                  = "hostFolder";
   public static final String HOST                         = "host";
   public static final String RUNTIME                      = "runtime";
   public static final String RESOURCE_POOL                = "resourcePool";
   public static final String DATASTORE                    = "datastore";
   public static final String CONFIG                       = "config";
   public static final String UUID                         = "uuid";
   public static final String SUMMARY                      = "summary";
   /**
    * The constant name differs from its value; the string that goes into a property path set is
    * configurationEx.
    */
   public static final String CLUSTER_CONFIG_SPEC          = "configurationEx";
   public static final String NETWORK                      = "network";
   
}
