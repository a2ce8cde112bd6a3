// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport;

/**
 * The transport can't be started.
 */
public class TransportStartException extends Exception {
    public TransportStartException(Throwable cause) {
        super(cause);
    }
}
