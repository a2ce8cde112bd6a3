package com.garnetor.transport.servlet.server;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.garnetor.transport.RawOutputMessage;

/**
 * Servlet response as server on WASP side.
 *
 */

public class ServletResponse extends RawOutputMessage {

    /**
     * servlet response
     **/
    protected HttpServletResponse response;
    /**
     * Closed flag
     */
    private boolean closed = false;

    /**
     * Constructor create raw http output message set it to response.
     *
     * @param response servlet response
     * @throws IOException can't create output stream
     **/

    public ServletResponse(HttpServletResponse response) throws IOException {
        // Taking the output stream here means the response's writer can no longer be obtained.
        super(response.getOutputStream());
        this.response = response;
    }

    /**
     * Returns servlet response.
     *
     * @return servlet response
     */

    public HttpServletResponse getServletResponse() {
        return response;
    }

    /**
     * Sets status code.
     *
     * @param statusCode new HTTP status code.
     **/

    public void setStatusCode(int statusCode) {
        // The status and headers take effect only if set before the response is committed, that
        // is, before buffered output is flushed.
        response.setStatus(statusCode);
    }

    /**
     * Sets header value for specified name.
     *
     * @param name  header name
     * @param value header value
     **/

    public void setStringHeader(final String name, final String value) {
        response.setHeader(name, value);
    }

    /**
     * Sets Content-Type.
     *
     * @param contentType new Content-Type
     **/

    public void setContentType(String contentType) {
        response.setContentType(contentType);
    }

    /**
     * Closes the servlet output stream. Closing an already closed response
     * has no effect.
     *
     * @exception IOException an I/O error occurs
     */
    public void close() throws IOException {
        // The flag is set only after a successful close, so a close that threw can be tried again.
        if (!closed) {
            response.getOutputStream().close();
            closed = true;
        }
    }

}
