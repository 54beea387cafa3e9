package com.vmware.sdkclient.utils;

import com.vmware.sdkclient.SslTrustManager;
import com.vmware.sdkclient.VcConnection;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.ObjectSpec;
import com.vmware.vc.PropertyFilterSpec;
import com.vmware.vc.PropertySpec;
import com.vmware.vc.ServiceLocator;
import com.vmware.vc.ServiceLocatorNamePassword;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.commons.lang.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The VcUtil class provided helper methods for frequently used operations 
 * 
 */
public class VcUtil {

    private static final Logger logger = LoggerFactory.getLogger(VcUtil.class);
    /**
     * This protocol name is used for the SSLContext that fetches the server certificate.
     */
    private static final String TRANSPORT_SECURITY_LAYER = "TLSv1.2";
    
    /**
     * Creates the property filter spec for given MOR
     * 
     * @param mor 
     * @param props
     * @return PropertyFilterSpec
     */
    public static PropertyFilterSpec createFilterSpec(
            ManagedObjectReference mor, String[] props) {
        // The reference's own type is used, so the spec selects properties of that object itself.
        return createFilterSpec(mor, mor.getType(), props);
    }

    /**
     * Creates the property filter spec for given MO Type
     * 
     * @param parentNode 
     * @param morType 
     * @param morPropNames 
     * @return PropertyFilterSpec
     */
    public static PropertyFilterSpec createFilterSpec(
            ManagedObjectReference parentNode, String morType,
            String[] morPropNames) {
        
        // Create the property spec
        PropertySpec propSpec = new PropertySpec();
        propSpec.setType(morType);
        // With all set to false, only the listed paths are returned.
        propSpec.setAll(Boolean.FALSE);
        propSpec.getPathSet().addAll(Arrays.asList(morPropNames));
        
        // Create the object spec
        ObjectSpec objSpec = new ObjectSpec();
        objSpec.setObj(parentNode);
        // skip=false includes the starting object. With no selectSet, nothing beyond parentNode is
        // inspected.
        objSpec.setSkip(Boolean.FALSE);
        
        // Create the PropertyFilterSpec using the PropertySpec and ObjectSpec
        PropertyFilterSpec filterSpec = new PropertyFilterSpec();
        filterSpec.getPropSet().add(propSpec);
        filterSpec.getObjectSet().add(objSpec);
        return filterSpec;
    }
    
    /**
     * Resolve the IP Address of given DNS name 
     * @param dnsName
     * @return
     */
    public static String getIPAddress(String dnsName) {
      String ipAddress = null;
      try {
         InetAddress[] inetAddress = InetAddress.getAllByName(dnsName);
         if(inetAddress != null && inetAddress.length > 0) {
            // Only the first resolved address is used.
            ipAddress = inetAddress[0].getHostAddress();
         }
      } catch(UnknownHostException uhEx) {
         logger.error("Could not find IP for hostname: " + dnsName, uhEx);
         // Assert.fail throws, so an unresolved name never reaches the return.
         Assert.fail("Could not find IP for hostname: " + dnsName);
      }
      return ipAddress;
   }
    
    /**
     * Create ServiceLocator
     * @param connection
     * @param userName
     * @param userPassword
     * @return
     * @throws Exception
     */
    public static ServiceLocator createServiceLocator(VcConnection connection,
            String userName, String userPassword) throws Exception {
      
        ServiceLocator serviceLocator = null;
        // The concatenation runs whatever the log level is, so this lookup always happens and can
        // throw UnknownHostException.
        logger.debug("Getting the Trusted certificate from VC :"
                + InetAddress.getByName(connection.getHostName()).getHostName());
      
        // Get the X509 certificate from VC
        X509Certificate x509cert = VcUtil.getTrustedCertificate(
              connection.getHostName(), connection.getPort());
      
        // When no currently valid certificate is found, null is returned instead of throwing.
        if(x509cert != null) {
        
           ServiceLocatorNamePassword slNamePassword =
                 new ServiceLocatorNamePassword();
           slNamePassword.setUsername(userName);
           slNamePassword.setPassword(userPassword);

           serviceLocator = new ServiceLocator();
           serviceLocator.setInstanceUuid(
                                  connection.getAboutInfo().getInstanceUuid());
           serviceLocator.setUrl(updateUrlWithDnsName(
                                    connection.getEndPointUrl()));
           // The thumbprint is taken from the first currently valid certificate in the peer chain.
           serviceLocator.setSslThumbprint(getThumbprint(x509cert));
           serviceLocator.setCredential(slNamePassword);
            
        } else {
           logger.error("Could not get trusted certificate");
        }
      
        return serviceLocator;
    }

    /**
     * Retrieves the X509certification from server
     * @param host
     * @param port
     * @return
     * @throws Exception
     */
    public static X509Certificate getTrustedCertificate(String host, int port)
          throws Exception {
      
        X509Certificate certificate = null;
        SslTrustManager sslTrustManager = new SslTrustManager();
        
        TrustManager[] trustManagers = { sslTrustManager, };
        SSLContext ctx = SSLContext.getInstance(TRANSPORT_SECURITY_LAYER);
        // Null key managers means no client certificate is offered. Null randomness uses the
        // default source.
        ctx.init(null, trustManagers, null);
        SSLSocketFactory ssf = ctx.getSocketFactory();
        
        // Connect and get the certificates
        SSLSocket socket = (SSLSocket) ssf.createSocket(host, port);            
        // getSession performs the handshake. If it fails, getPeerCertificates throws.
        Certificate[] certs = socket.getSession().getPeerCertificates();
        
        logger.debug("No of certificates retrieved: {}", certs.length);
        
        // Pick up X509 certificate that is active for current date :)
        for(Certificate cert : certs) {
           // Expired certificates are skipped. A not-yet-valid one throws
           // CertificateNotYetValidException, which is not caught and ends the method.
           if(cert instanceof X509Certificate) {
               try {
                 ((X509Certificate) cert).checkValidity();
                 logger.debug("Certificate is active for current date");
                 certificate = (X509Certificate) cert;
                 break;
               } catch(CertificateExpiredException cee) {
                 logger.warn("Certificate is expired");
               }
           }
        }
        
        return certificate;
    }
    
    /**
     * Updates the host name with dns name
     * 
     * @param endPointUrl 
     * @return url
     * @throws UnknownHostException 
     * @throws MalformedURLException 
     */
    public static String updateUrlWithDnsName(String endPointUrl)
          throws UnknownHostException, MalformedURLException {
      
        String hostDnsName = null;
        
        // Extract the host ip address
        InetAddress hostAddress = InetAddress.getByName(new URL(endPointUrl).getHost());
        String hostIpAddress = hostAddress.getHostAddress();
        
        // Resolve the host dns name
        hostDnsName = hostAddress.getHostName();
        
        // If the reverse lookup fails, getHostName returns the address text and the URL stays the
        // same. A URL that already uses a name does not contain the address and is returned
        // unchanged.
        if(endPointUrl.contains(hostIpAddress)) {
             //Update the URL with resolvable host Name
             endPointUrl = endPointUrl.replaceAll(hostIpAddress, hostDnsName)
                   .replace("[", "")
                   .replace("]", "");
             logger.debug("Updated URL name :" + endPointUrl);
        }
        
        return endPointUrl;
    }
    
    /**
     * Helper function which invokes get accordingly on
     * 'ArrayOf' dynamic properties
     */
    public static Object checkAndConvertToListOfObjects(Object obj)
          throws Exception {
        // If its an 'ArrayOf' property, then retrieve the list of values
        if (obj != null) {
            Class clazz = obj.getClass();
            String typeName = clazz.getSimpleName();

            if (typeName.startsWith("ArrayOf")) {
                // "ArrayOf" is 7 characters. ArrayOfManagedObjectReference gives
                // getManagedObjectReference, with fallback get_managedobjectreference. If neither
                // method exists, NoSuchMethodException propagates.
                String name = "get" + typeName.substring(7);
                Method getter = null;

                try {
                   getter = clazz.getMethod(name);
                } catch (NoSuchMethodException e) {
                   // fall back to the lowercase "get_" getter name
                   name = "get_" + typeName.substring(7).toLowerCase();
                   getter = clazz.getMethod(name);
                }

                obj = getter.invoke(obj);
            }
        }
        return obj;
    }
    
    /**
     * Helper method to invoke the Callable tasks in parallel
     * @param tasks
     * @param taskName
     * @param threads
     * @return
     * @throws Exception
     */
   public static <K> List<K> executeTasks(List<Callable<K>> tasks,
         String taskName, int threads)
         throws Exception {
      List<K> taskResults = new ArrayList<K>();

      // The pool size is threads only when 0 < threads < tasks.size(); otherwise it is
      // tasks.size(). With 10 tasks, 4 gives 4, and 0 or 20 gives 10. An empty task list gives
      // size 0, which newFixedThreadPool rejects.
      ExecutorService executorService = Executors.newFixedThreadPool((threads > 0 && threads < tasks.size()) ? threads : tasks.size());
      StopWatch watch = new StopWatch();
      watch.start();
      // invokeAll blocks until every task finishes, so shutdown right after it drops no work.
      List<Future<K>> futureList = executorService.invokeAll(tasks);
      executorService.shutdown();

      for (Future<K> future : futureList) {
         // Results keep task order. The first failed task in list order throws ExecutionException,
         // and later results are dropped.
         taskResults.add(future.get());
      }
      watch.stop();

      // The task count is joined into the pattern. The two {} placeholders take taskName and the
      // duration.
      logger.info("Time taken for " + tasks.size() + " {} = {}", taskName,
            DurationFormatUtils.formatDurationHMS(watch.getTime()));
      return taskResults;
   }
   
   /**
    * Convert SSL certificate to a string of thumbprint
    * 
    * @param cert          the certificate object    
    * @return String       thumbprint in string format
    */
   public static String getThumbprint(X509Certificate cert) { 
       String hexDigits = "0123456789ABCDEF";
       String defaultDigestAlgorithm = "SHA-1";

       try {
           MessageDigest md = MessageDigest.getInstance(defaultDigestAlgorithm);
           // SHA-1 over the DER encoding gives 20 bytes. The output is 20 uppercase hex pairs
           // joined by colons, 59 characters.
           byte[] digest = md.digest(cert.getEncoded());
           StringBuilder thumbprint = new StringBuilder();
           for (int i = 0, len = digest.length; i < len; i++) {
               if (i > 0) {
                   thumbprint.append(':');
               }
               int b = digest[i];
               // Masking before shifting keeps sign extension out. Byte -1 becomes 0xFFFFFFFF, and
               // & 0xF0 then >> 4 gives 15, so the pair is "FF".
               thumbprint.append(hexDigits.charAt((b & 0xF0) >> 4));
               thumbprint.append(hexDigits.charAt(b & 0x0F));
           }
           return thumbprint.toString();
       } catch (NoSuchAlgorithmException | CertificateEncodingException ex) {
           logger.warn("Error occurring certificate thumbprint", ex);
           // On failure, null is returned, and createServiceLocator would set a null thumbprint.
           return null;
       }
   }
 
}
