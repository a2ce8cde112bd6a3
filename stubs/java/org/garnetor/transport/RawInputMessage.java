// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport;

import java.io.InputStream;

/**
 * Input message whose body is read from a stream.
 */
public abstract class RawInputMessage implements InputMessage {
    private final InputStream body;

    public RawInputMessage(InputStream body) {
        this.body = body;
    }

    public InputStream getInputStream() {
        return body;
    }

    /**
     * @param name header name
     * @return header value as a number, or -1 where the header is absent
     */
    public int getIntHeader(String name) {
        String value = getStringHeader(name);
        return value == null ? -1 : Integer.parseInt(value.trim());
    }
}
