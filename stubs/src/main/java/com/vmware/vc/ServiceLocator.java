/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class ServiceLocator implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String instanceUuid;
    private String url;
    private String sslThumbprint;
    /**
     * Typed as ServiceLocatorNamePassword here, where the SDK types this field as the general
     * ServiceLocatorCredential.
     */
    private ServiceLocatorNamePassword credential;

    public String getInstanceUuid() {
        return instanceUuid;
    }

    public void setInstanceUuid(String instanceUuid) {
        this.instanceUuid = instanceUuid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSslThumbprint(String sslThumbprint) {
        this.sslThumbprint = sslThumbprint;
    }

    public ServiceLocatorNamePassword getCredential() {
        return credential;
    }

    public void setCredential(ServiceLocatorNamePassword credential) {
        this.credential = credential;
    }
}
