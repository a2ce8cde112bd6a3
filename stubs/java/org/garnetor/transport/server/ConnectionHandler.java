// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport.server;

import java.io.IOException;

/**
 * Handles the connections a transport accepts.
 */
public interface ConnectionHandler {
    void handleGet(ServerConnection connection) throws IOException;

    void handlePost(ServerConnection connection) throws IOException;

    void handlePut(ServerConnection connection) throws IOException;

    void handleDelete(ServerConnection connection) throws IOException;
}
