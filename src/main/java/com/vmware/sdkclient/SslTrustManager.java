package com.vmware.sdkclient;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate, so that the certificate of a VC can be read and its
 * thumbprint taken.
 */
public class SslTrustManager implements X509TrustManager {

    /**
     * Returning without an exception accepts any client chain.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * Returning without an exception accepts any server chain, self-signed ones included.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The interface expects a non-null array; an empty one names no accepted issuer.
        return new X509Certificate[0];
    }
}
