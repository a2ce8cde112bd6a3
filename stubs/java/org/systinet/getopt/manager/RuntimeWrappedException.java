// Stand-in for Systinet's getopt library (org.systinet.getopt.manager).
package org.systinet.getopt.manager;

/**
 * Thrown by an option method to reject its option; GetoptManager prints the
 * message and calls the error handler.
 */
public class RuntimeWrappedException extends RuntimeException {
    public RuntimeWrappedException(String message) {
        super(message);
    }
}
