// Stand-in for the WASP runtime (org.garnetor.wasp).
package org.garnetor.wasp;

/**
 * WASP can't be set up.
 */
public class WaspInternalException extends RuntimeException {
    public WaspInternalException(String message) {
        super(message);
    }
}
