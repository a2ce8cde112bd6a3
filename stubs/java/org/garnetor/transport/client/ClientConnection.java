// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport.client;

/**
 * Outgoing connection of a transport.
 */
public interface ClientConnection {
}
