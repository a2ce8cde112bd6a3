// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport;

/**
 * HTTP methods a transport can handle.
 */
public enum TransportMethod {
    POST, GET, PUT, DELETE;

    /**
     * @param method HTTP method name
     * @return the constant of that method
     */
    public static TransportMethod fromString(String method) {
        return valueOf(method.toUpperCase());
    }
}
