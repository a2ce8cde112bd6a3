// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport.server;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;

/**
 * Server side of a connection: the request and the answer to it.
 */
public interface ServerConnection {
    URI getURI();

    String getClientAddress();

    TransportMethod getMethod();

    InputMessage getInputMessage();

    void setInputMessage(InputMessage request);

    OutputMessage getOutputMessage();

    void setOutputMessage(OutputMessage response);
}
