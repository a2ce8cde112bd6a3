// Stand-in for the WASP configuration library (org.garnetor.config).
package org.garnetor.config;

/**
 * Configuration data handed to a transport's load.
 */
public interface Configurable {
}
