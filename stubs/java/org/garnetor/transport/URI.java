// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * Address of a resource: scheme, user, host, port, context path, path,
 * query and query parameters.
 */
public class URI {
    protected String scheme;
    protected String user;
    protected String host;
    protected int port;
    protected String contextPath;
    protected String path;
    protected String query;
    protected Map parameters = new HashMap();

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getContextPath() {
        return contextPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the whole URL with the query
     */
    public String toExternalForm() {
        return scheme + "://" + (user != null ? user + "@" : "") + host + ":"
                + port + (contextPath != null ? contextPath : "") + path
                + (query != null ? "?" + query : "");
    }
}
