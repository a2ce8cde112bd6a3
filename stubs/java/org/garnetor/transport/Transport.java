// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.Set;

import org.garnetor.config.Configurable;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ConnectionHandler;

/**
 * A transport carries messages between the message server and its peers.
 */
public interface Transport {
    void load(Configurable configuration);

    void start(URI endpoint) throws TransportStartException;

    void stop();

    boolean isStarted();

    ConnectionHandler setHandler(ConnectionHandler handler);

    Set getMethods();

    ClientConnection newConnection(URI address, TransportMethod method,
                                   Map headers);

    int getType();

    String getLocalPath(URI uri);

    Endpoint[] getAbsolutePath(String path) throws MalformedURLException;
}
