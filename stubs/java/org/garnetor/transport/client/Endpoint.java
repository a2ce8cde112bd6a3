// Stand-in for the WASP transport library (org.garnetor.transport).
package org.garnetor.transport.client;

import java.net.MalformedURLException;
import java.net.URL;

import org.garnetor.transport.URI;

/**
 * Address of a transport endpoint.
 */
public class Endpoint extends URI {
    /**
     * Parses an absolute URL; the whole path goes to path, a missing port is
     * the scheme's default.
     *
     * @param url absolute URL
     * @throws MalformedURLException url is not an absolute URL
     */
    public Endpoint(String url) throws MalformedURLException {
        URL parsed = new URL(url);
        scheme = parsed.getProtocol();
        user = parsed.getUserInfo();
        host = parsed.getHost();
        port = parsed.getPort() != -1 ? parsed.getPort() : parsed.getDefaultPort();
        path = parsed.getPath();
        query = parsed.getQuery();
    }

    /**
     * @param base endpoint
     * @param path path in that endpoint
     */
    public Endpoint(Endpoint base, String path) {
        this(base.scheme, base.user, base.host, base.port, base.contextPath, path);
    }

    public Endpoint(String scheme, String user, String host, int port,
                    String contextPath, String path) {
        this.scheme = scheme;
        this.user = user;
        this.host = host;
        this.port = port;
        this.contextPath = contextPath;
        this.path = path;
    }

    public Endpoint(String scheme, String user, String host, int port,
                    String contextPath, String path, String query,
                    String userInfo) {
        this(scheme, user != null ? user : userInfo, host, port, contextPath,
                path);
        this.query = query;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setParameters(String name, String[] values) {
        parameters.put(name, values);
    }
}
