/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;

/**
 * Gives a port that is also a BindingProvider: each call is sent, with its operation name and
 * arguments Java-serialized, as an HTTPS POST to the endpoint address of the port's request
 * context. The answer is a flag and the result, or the exception to throw. An IOException while
 * sending or reading is thrown as a WebServiceException, as a JAX-WS port does.
 */
public class VimService {

    public VimPortType getVimPort() {
        return (VimPortType) Proxy.newProxyInstance(VimPortType.class.getClassLoader(),
                new Class<?>[] { VimPortType.class, BindingProvider.class }, new Transport());
    }

    private static class Transport implements InvocationHandler {

        private final Map<String, Object> requestContext = new HashMap<>();
        private volatile String sessionCookie;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            if (method.getName().equals("getRequestContext")) {
                return requestContext;
            }
            // getResponseContext, getBinding and getEndpointReference throw
            // UnsupportedOperationException here, unlike a JAX-WS port, which implements every
            // BindingProvider method.
            if (method.getDeclaringClass() != VimPortType.class) {
                throw new UnsupportedOperationException(method.getName());
            }
            boolean ok;
            Object result;
            try {
                URL url = new URL((String) requestContext.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY));
                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                http.setRequestMethod("POST");
                http.setDoOutput(true);
                if (sessionCookie != null) {
                    http.setRequestProperty("Cookie", sessionCookie);
                }
                try (ObjectOutputStream out = new ObjectOutputStream(http.getOutputStream())) {
                    out.writeObject(method.getName());
                    out.writeObject(args);
                }
                try (ObjectInputStream in = new ObjectInputStream(http.getInputStream())) {
                    String cookie = http.getHeaderField("Set-Cookie");
                    if (cookie != null && Boolean.TRUE.equals(requestContext.get(BindingProvider.SESSION_MAINTAIN_PROPERTY))) {
                        sessionCookie = cookie;
                    }
                    ok = in.readBoolean();
                    result = in.readObject();
                }
            } catch (IOException e) {
                throw new WebServiceException(e);
            }
            if (!ok) {
                throw (Throwable) result;
            }
            return result;
        }
    }
}
