// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport;

import java.util.HashMap;
import java.util.Map;

import org.garnetor.transport.server.MessageServer;

/**
 * The runtime's transports, by name; each is handed the message server's
 * handler when it is added.
 */
public class TransportRepository {
    private final Map transports = new HashMap();

    public synchronized void addTransport(String name, String scheme,
                                          Transport transport) {
        transports.put(name, transport);
        transport.setHandler(new MessageServer(transport));
    }
}
