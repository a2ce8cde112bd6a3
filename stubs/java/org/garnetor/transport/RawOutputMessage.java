// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport;

import java.io.OutputStream;

/**
 * Output message whose body is written to a stream.
 */
public abstract class RawOutputMessage implements OutputMessage {
    private final OutputStream body;

    public RawOutputMessage(OutputStream body) {
        this.body = body;
    }

    public OutputStream getOutputStream() {
        return body;
    }
}
