// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Outgoing message: its status code, headers and body.
 */
public interface OutputMessage {
    void setStatusCode(int statusCode);

    void setStringHeader(String name, String value);

    void setContentType(String contentType);

    /**
     * @return the stream the message's body is written to
     */
    OutputStream getOutputStream();

    void close() throws IOException;
}
