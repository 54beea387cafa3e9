package com.vmware.sdkclient;

import com.vmware.sdkclient.utils.MORConstants;
import com.vmware.vc.AboutInfo;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.ServiceContent;
import com.vmware.vc.VimPortType;
import com.vmware.vc.VimService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.xml.ws.BindingProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One logged-in session to a VC server, given as host or host:port (port 443 by default).
 */
public class VcConnection {

    private static final Logger logger = LoggerFactory.getLogger(VcConnection.class);

    private static final int DEFAULT_PORT = 443;

    private final String hostName;
    private final int port;
    private final String endPointUrl;
    private final VimPortType vimPort;
    private final ServiceContent serviceContent;

    public VcConnection(String address, String userName, String password) throws Exception {
        // Only an address with exactly one colon, and not at the start, is split: "vc1:8443" gives
        // host vc1 and port 8443, while "vc1", or an address with two or more colons, keeps the
        // whole string as host with port 443. A port that is not a number, as in "vc1:x", throws
        // NumberFormatException.
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            hostName = address.substring(0, colon);
            port = Integer.parseInt(address.substring(colon + 1));
        } else {
            hostName = address;
            port = DEFAULT_PORT;
        }
        // Built from the address as given, so a port written in the address stays in the URL.
        endPointUrl = "https://" + address + "/sdk";
        trustAllCertificates();

        // Session maintenance keeps the HTTP session set up at login on this port, so calls made
        // later through getVimPort run as the logged-in user.
        vimPort = new VimService().getVimPort();
        ((BindingProvider) vimPort).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endPointUrl);
        ((BindingProvider) vimPort).getRequestContext().put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);

        ManagedObjectReference serviceInstance = new ManagedObjectReference();
        serviceInstance.setType(MORConstants.SERVICE_INSTANCE_MOR_TYPE);
        serviceInstance.setValue(MORConstants.SERVICE_INSTANCE_MOR_VALUE);
        // The service content has to be read before login, since it supplies the session manager
        // that login and logout are called on.
        serviceContent = vimPort.retrieveServiceContent(serviceInstance);
        vimPort.login(serviceContent.getSessionManager(), userName, password, null);
        logger.info("Logged in to VC : {} as {}", endPointUrl, userName);
    }

    /**
     * Sets JVM-wide defaults used by every HttpsURLConnection created afterwards, not only by this
     * connection, and runs again for each new VcConnection.
     */
    private static void trustAllCertificates() throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] { new SslTrustManager() }, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
    }

    public VimPortType getVimPort() {
        return vimPort;
    }

    public ServiceContent getServiceContent() {
        return serviceContent;
    }

    public ManagedObjectReference getRootFolder() {
        return serviceContent.getRootFolder();
    }

    public AboutInfo getAboutInfo() {
        return serviceContent.getAbout();
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    public String getEndPointUrl() {
        return endPointUrl;
    }

    /**
     * Ends the session; a failure is only logged, so that the other connection is still logged out.
     */
    public void logout() {
        try {
            vimPort.logout(serviceContent.getSessionManager());
            logger.info("Logged out from VC : {}", endPointUrl);
        } catch (Exception ex) {
            logger.warn("Could not log out from VC : {} : {}", endPointUrl, ex.toString());
        }
    }
}
