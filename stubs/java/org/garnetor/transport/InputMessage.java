// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Incoming message: its status code, headers and body.
 */
public interface InputMessage {
    int getStatusCode() throws IOException;

    Set getHeaderNames();

    String getStringHeader(String name);

    String getContentType();

    /**
     * @return the stream the message's body is read from
     */
    InputStream getInputStream();

    void close() throws IOException;
}
