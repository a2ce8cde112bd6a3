package com.garnetor.transport.servlet.server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.garnetor.transport.RawInputMessage;

/**
 * Servlet request as server on WASP side.
 *
 */

public class ServletRequest extends RawInputMessage {

    /**
     * servlet request
     */
    protected HttpServletRequest request = null;
    /**
     * Set of header names
     */
    private Set headerNames = null;
    /**
     * Closed flag
     */
    private boolean closed = false;

    /**
     * Constructor create raw http input message set it to request.
     *
     * @param request servlet request.
     * @throws IOException can't create input stream from request
     **/

    public ServletRequest(HttpServletRequest request) throws IOException {
        // Taking the input stream here means the request's reader can no longer be obtained.
        super(request.getInputStream());
        this.request = request;
    }

    /**
     * Returns servlet request
     *
     * @return servlet request
     */

    public HttpServletRequest getServletRequest() {
        return request;
    }

    /**
     * Returns status code read from the x-wasp-sc header.
     *
     * @return status code
     * @throws IOException can't get message status code
     **/

    public int getStatusCode() throws IOException {
        return getIntHeader("x-wasp-sc");
    }

    /**
     * Returns all header names
     *
     * @return all headers
     **/

    public Set getHeaderNames() {
        // Header names are read once and cached; a name that occurs on several headers appears
        // only once in the set.
        if (headerNames == null) {
            Enumeration names = request.getHeaderNames();

            headerNames = new HashSet(13);

            while (names.hasMoreElements()) {
                headerNames.add(names.nextElement());
            }
        }

        return headerNames;
    }

    /**
     * Returns header value for the specified header
     *
     * @param name header name
     * @return header value
     **/

    public String getStringHeader(final String name) {
        return request.getHeader(name);
    }

    /**
     * Returns Content-Type of the message
     *
     * @return Content-Type
     **/

    public String getContentType() {
        return request.getContentType();
    }

    /**
     * Closes the servlet input stream. Closing an already closed request
     * has no effect.
     *
     * @exception IOException can't close this stream
     */
    public void close() throws IOException {
        // The flag is set only after a successful close, so a close that threw can be tried again.
        if (!closed) {
            request.getInputStream().close();
            closed = true;
        }
    }
}
