/*
 * Reads named properties of one vSphere managed object through the server's property collector.
 * getProperty wraps a single name into getProperties and unwraps the value through
 * VcUtil.checkAndConvertToListOfObjects. getProperties builds a PropertyFilterSpec and calls
 * retrievePropertiesEx on the connection's VIM port. It then fills a result array in the same
 * order as the requested names.
 */
package com.vmware.sdkclient.query;

import com.vmware.sdkclient.VcConnection;
import com.vmware.sdkclient.exceptions.SdkClientException;
import com.vmware.sdkclient.utils.VcUtil;
import com.vmware.vc.DynamicProperty;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.ObjectContent;
import com.vmware.vc.PropertyFilterSpec;
import com.vmware.vc.RetrieveOptions;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PropertyCollector provides a way to collect property or multiple
 * properties of Managed Object  
 * 
 */
public class PropertyCollector {
   
   private static final Logger logger = 
         LoggerFactory.getLogger(PropertyCollector.class);

   /**
    * Shared by every call; supplies both the VIM port and the service content.
    */
   private VcConnection connection;
   private ManagedObjectReference propCollectorMor;

   public PropertyCollector(VcConnection connection) {
      this.connection = connection;
   }
   
   /**
    * Retrieves the managed object property
    * @param mor
    * @param property
    * @return
    */
   public Object getProperty(ManagedObjectReference mor, String property) {
      Object obj = null;
      // Asks for one property, so the value is always at index 0, and it is null if the server
      // returned nothing under that name.
      Object[] result = getProperties(mor, new String[] {property});
      try {
         // Unwraps an ArrayOf* wrapper into its inner list through its reflective getter; other
         // values, including null, pass through unchanged.
         obj = VcUtil.checkAndConvertToListOfObjects(result[0]);
      } catch(Exception ex) {
         logger.error("Exception while converting into list of objects..", ex);
         throw new SdkClientException(ex);
      }
      return obj;
   }
   
   /**
    * Retrieves the given managed object properties.
    * @param mor
    * @param props
    * @return
    */      
   private Object[] getProperties(ManagedObjectReference mor, String[] props) {
      // Parallel to props, so result[i] belongs to props[i]; a slot stays null when no matching
      // property comes back.
      Object[] result = new Object[props.length];
      try {
         PropertyFilterSpec filterSpec = VcUtil.createFilterSpec(mor, props);
         List<PropertyFilterSpec> propFilterSpecList =
               new ArrayList<PropertyFilterSpec>();
         propFilterSpecList.add(filterSpec);
         // The filter selects only the listed paths on this one object, because createFilterSpec
         // sets all and skip to false.
         List<ObjectContent> objects = this.connection.getVimPort()
               .retrievePropertiesEx(getPropertyCollectorMor(),
                     propFilterSpecList, new RetrieveOptions()).getObjects();
         if (objects != null) {
            for (ObjectContent object : objects) {
               List<DynamicProperty> propSet = object.getPropSet();
               for (DynamicProperty prop : propSet) {
                  // Every requested name is compared, so a name listed twice gets the same value
                  // in both slots.
                  for (int index = 0; index < props.length; index++) {
                     if (props[index].equals(prop.getName())) {
                        result[index] = prop.getVal();
                     }
                  }
               }
            }
         }
      } catch(Exception ex) {
         logger.error("Exception while fetching config..", ex);
         // Any failure, including a null response, surfaces as an unchecked RuntimeException.
         throw new RuntimeException(ex);
      }
      return result;
   }
   
   /**
    * Retrieves the property collector managed object reference.
    * @return PropertyCollector MOR
    */
   public ManagedObjectReference getPropertyCollectorMor() {
      // While propCollectorMor is null, the reference is read from the connection's service
      // content on each call.
      return (propCollectorMor == null)
            ? this.connection.getServiceContent().getPropertyCollector()
            : propCollectorMor;
   }
   
}
