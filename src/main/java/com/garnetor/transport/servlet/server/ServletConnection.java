package com.garnetor.transport.servlet.server;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ServerConnection;

/**
 * <p>Server side connection for servlet transport.</p>
 *
 */

public class ServletConnection implements ServerConnection {
    /**
     * servlet request
     */
    protected HttpServletRequest servletRequest = null;    
    /**
     * input message
     **/
    protected InputMessage request = null;
    /**
     * output message
     **/
    protected OutputMessage response = null;
    /**
     * endpoint
     **/
    protected Endpoint endpoint = null;
    /**
     * Servlet host name - can be set via parameter 'wasp.servlet.hostname' in
     * WASP deployment descriptor (web.xml).
     */
    protected String servletHostname = null;
    /**
     * Servlet HTTP port - can be set via parameter 'wasp.servlet.httpport' in
     * WASP deployment descriptor (web.xml).
     */
    protected Integer servletHTTPPort = null;    
    /**
     * Servlet HTTPS port - can be set via parameter 'wasp.servlet.httpsport' in
     * WASP deployment descriptor (web.xml).
     */
    protected Integer servletHTTPSPort = null;    
    /**
     * Servlet WASP mapping - can be set via parameter 'wasp.servlet.mapping' in
     * WASP deployment descriptor (web.xml).
     */
    protected String waspServletMapping = null;    

    /**
     * Create new ServletConnection.
     *
     * @param request  servlet request
     * @param response servlet response
     * @param servletHostname user defined servlet/proxy hostname
     * @param httpPort user defined servlet/proxy httpport
     * @param httpsPort user defined servlet/proxy httpsport
     * @throws IOException can't create servlet request or response wrappers
     */
    public ServletConnection(HttpServletRequest request,
                             HttpServletResponse response,
                             String servletHostname,
                             Integer httpPort,
                             Integer httpsPort) throws IOException {
        // Same as the six-argument form with no WASP mapping, so getURI strips only the context
        // path.
        init(request, response, servletHostname, httpPort, httpsPort, null);
    }

    /**
     * Create new ServletConnection.
     *
     * @param request  servlet request
     * @param response servlet response
     * @param servletHostname user defined servlet/proxy hostname
     * @param httpPort user defined servlet/proxy httpport
     * @param httpsPort user defined servlet/proxy httpsport
     * @param mapping user defined servlet/proxy wasp mapping
     * @throws IOException can't create servlet request or response wrappers
     */
    public ServletConnection(HttpServletRequest request,
                             HttpServletResponse response,
                             String servletHostname,
                             Integer httpPort,
                             Integer httpsPort,
                             String mapping) throws IOException {
        init(request, response, servletHostname, httpPort, httpsPort, mapping);
    }
    
    /**
     * Initializes ServletConnection
     *
     * @param request  servlet request
     * @param response servlet response
     * @param servletHostname user defined servlet/proxy hostname
     * @param httpPort user defined servlet/proxy httpport
     * @param httpsPort user defined servlet/proxy httpsport
     * @param mapping user defined servlet/proxy wasp mapping
     * @throws IOException can't create servlet request or response wrappers
     */
    private void init(HttpServletRequest request,
                     HttpServletResponse response,
                     String servletHostname,
                     Integer httpPort,
                     Integer httpsPort,
                     String mapping) throws IOException {
        this.servletRequest = request;                         
        // create request
        this.request = new ServletRequest(request);
        // create response
        this.response = new ServletResponse(response);
        // store user defined servlet hostname
        this.servletHostname = servletHostname;
        // store user defined servlet httpport
        this.servletHTTPPort = httpPort;
        // store user defined servlet httpsport
        this.servletHTTPSPort = httpsPort;
        // store user defined servlet WASP mapping 
        this.waspServletMapping = mapping;
    }    
    /**
     * Returns whole endpoint
     *
     * @return endpoint
     */

    public URI getURI() {
        // The endpoint is built on the first call and cached; later calls return the same object.
        if (endpoint == null) {
            // let's construct endpoint
            String path = null;

            // get length of context root
            int contextRootLength = servletRequest.getContextPath().length();
            // and if WASP mapping is used, add length of WASP mapping
            if (waspServletMapping != null) {
                contextRootLength += waspServletMapping.length();
            }
            
            // The request path is the request URI minus context root and mapping, e.g. context
            // "/app", mapping "/wasp" and URI "/app/wasp/svc/Foo" give length 9 and path
            // "/svc/Foo"; with root context and no mapping the whole URI is used.
            if (contextRootLength > 0) {
                path = servletRequest.getRequestURI().substring(
                        contextRootLength);
            } else {
                path = servletRequest.getRequestURI();
            }
            
            String host = servletRequest.getServerName();
            // A configured host name overrides the request's server name; unlike setupEndpoints, a
            // local name is not resolved here.
            if (servletHostname != null) {
                host = servletHostname;
            }

            int port = servletRequest.getServerPort();
            if (("http".equalsIgnoreCase(servletRequest.getScheme()))
                    && (servletHTTPPort != null)) {
                port = servletHTTPPort;
            } else if (("https".equalsIgnoreCase(servletRequest.getScheme()))
                    && (servletHTTPSPort != null)) {
                port = servletHTTPSPort;
            }
            
            if (waspServletMapping == null) {                
                // The authenticated remote user, which may be null, becomes the endpoint's user
                // info.
                endpoint = new Endpoint(servletRequest.getScheme(),
                        servletRequest.getRemoteUser(), host, port,
                        servletRequest.getContextPath(), path);
            } else {
                endpoint = new Endpoint(servletRequest.getScheme(),
                        servletRequest.getRemoteUser(), host, port,
                        servletRequest.getContextPath() + waspServletMapping,
                        path);
            }            
            
            // The raw query string is stored first, then each parameter is added with all its
            // values, which for form POSTs includes parameters from the body.
            if (servletRequest.getQueryString() != null) {
                endpoint.setQuery(servletRequest.getQueryString());
            }

            Enumeration queryParameters
                    = servletRequest.getParameterNames();

            if (queryParameters != null) {
                while (queryParameters.hasMoreElements()) {
                    String name = (String) queryParameters.nextElement();
                    String[] values = servletRequest.getParameterValues(name);
                    if (values != null) {
                        endpoint.setParameters(name, values);
                    }
                }
            }
        }

        return endpoint;
    }
    
    /**
     * Returns client IP address
     *
     * @return client IP address
     */
    public String getClientAddress() {
        return servletRequest.getRemoteAddr();
    }

    /**
     * Returns transport method
     *
     * @return transport method
     **/

    public TransportMethod getMethod() {
        return TransportMethod.fromString(servletRequest.getMethod());        
    }

    /**
     * Returns input message (client request)
     *
     * @return request input message
     **/

    public InputMessage getInputMessage() {
        return request;
    }

    /**
     * Sets input (client request) message
     *
     * @param request new request input message or null
     **/

    public void setInputMessage(InputMessage request) {
        this.request = request;
    }

    /**
     * Returns output message (server response)
     *
     * @return response output message
     **/

    public OutputMessage getOutputMessage() {
        return response;
    }

    /**
     * Sets output (server response) message
     *
     * @param response new response output message or null
     **/

    public void setOutputMessage(OutputMessage response) {
        this.response = response;
    }
}
