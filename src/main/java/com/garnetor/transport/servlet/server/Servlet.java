package com.garnetor.transport.servlet.server;

import com.garnetor.debug.Category;
import com.garnetor.transport.util.Resolve;
import com.systinet.wasp.webservice.CallContextImpl;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.garnetor.config.Configurable;
import org.garnetor.transport.Transport;
import org.garnetor.transport.TransportMethod;
import org.garnetor.transport.TransportRepository;
import org.garnetor.transport.TransportStartException;
import org.garnetor.transport.URI;
import org.garnetor.transport.client.ClientConnection;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.transport.server.ConnectionHandler;
import org.garnetor.transport.server.ServerConnection;
import org.garnetor.wasp.Context;
import org.garnetor.wasp.WaspInternalException;
import org.systinet.wasp.Wasp;

/**
 * <p><a name="_details"></a>
 * Servlet transport is used for
 * communication between messaging server and servlet container when
 * invocation is from outside e.g. from some other <font
 * face="times,serif">WASP</font> installation or other soap process.
 * In this case servlet is resident in servlet container
 * and messaging server in application server.</p>
 *
 * <p>Handler is assigned, on start only address is defined.</p>
 *
 **/

public class Servlet extends HttpServlet implements Transport {
    /**
     * Loggin and tracing
     **/
    private static Category log = Category.getCategory(
            "com.garnetor.transport.servlet");
    /**
     * Message hendler
     **/
    protected ConnectionHandler handler = null;
    /**
     * Is started
     **/
    protected boolean isStarted = false;
    /**
     * Is loaded
     **/
    protected boolean isLoaded = false;
    /**
     * Connection endpoints
     **/
    protected Map serverEndpoints = Collections.synchronizedMap(new HashMap(3));
    /**
     * Servlet host name - can be set via parameter 'wasp.servlet.hostname' in
     * WASP deployment descriptor (web.xml).
     */
    protected String servletHostname = null;
    /**
     * Servlet WASP mapping - can be set via parameter 'wasp.servlet.mapping' in
     * WASP deployment descriptor (web.xml).
     */
    protected String waspServletMapping = null;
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
     * Set of HTTP methods supported by transport.
     **/
    private static HashSet methods = null;

    /**
     * The set is built once per class and getMethods returns this same instance to every caller,
     * so it must not be modified after this block.
     */
    static
    {
        methods = new HashSet(4);

        methods.add(TransportMethod.POST);
        methods.add(TransportMethod.GET);
        methods.add(TransportMethod.PUT);
        methods.add(TransportMethod.DELETE);
    }

    /**
     * Does nothing; the servlet transport is configured from servlet
     * initialization parameters.
     *
     * @param configuration configuration data
     **/

    public void load(Configurable configuration) {
    }

    /**
     * Initializes the servlet, initializes WASP from the servlet
     * initialization parameters and starts the transport.
     */
    public synchronized void init(ServletConfig config)
            throws ServletException {
        // initialize servlet
        super.init(config);

        // already loaded?
        if (isLoaded) {
            // init may run again on the same instance; once WASP has been loaded by this servlet,
            // a repeat call only refreshes the servlet config and leaves WASP and the transport as
            // they are.
            return;
        }

        // prepare WASP to load and start
        destroy();

        // Get servlet initialization parameters
        Map env = new HashMap(13);

        // isLoaded is still false here, so destroy only stops a started transport and does not
        // call Wasp.destroy.
        try {
            // The path to base directory of the WASP installation. This
            // is usually the WEB-INF directory of your web application.
            String wasp_dir = null;
            // When this parameter is set, wasp_dir stays null, so relative include paths below are
            // passed on unresolved.
            String wasp_location = config.getInitParameter("wasp.location");

            if (wasp_location == null) {
                // The web application root is used only when no location is given; getRealPath can
                // return null, for example for an unexpanded archive, and then no location is put
                // at all.
                wasp_dir = wasp_location = config.getServletContext().getRealPath("/");
            }

            if (wasp_location != null) {
                env.put("wasp.location", wasp_location);
            }

            // The URI of a Wasp configuration file
            String wasp_configuration_file =
                    config.getInitParameter("wasp.config.location");

            if (wasp_configuration_file != null) {
                env.put("wasp.config.location", wasp_configuration_file);
            }

            // The setting of the SOAP caching
            String wasp_soap_caching =
                    config.getInitParameter("wasp.soap.caching");

            if (wasp_soap_caching != null) {
                env.put("wasp.soap.caching", wasp_soap_caching);
            }

            String wasp_configurator_class = config.getInitParameter(
                    "wasp.configurator.class");

            if (wasp_configurator_class != null) {
                env.put("wasp.configurator.class", wasp_configurator_class);
            }

            // Files to include
            String wasp_config_include =
                    config.getInitParameter("wasp.config.include");

            // Relative include entries are resolved against the application root and joined again
            // with commas, e.g. wasp_dir "/app" and "conf/a.xml,/etc/b.xml" give
            // "/app/conf/a.xml,/etc/b.xml". StringTokenizer skips empty entries such as the one in
            // "a,,b".
            if (wasp_config_include != null) {
                if (wasp_dir != null) {
                    StringTokenizer tokens = new StringTokenizer(wasp_config_include,
                            ",");
                    StringBuffer realIncludes = new StringBuffer(2
                            * wasp_config_include.length());

                    File f;
                    boolean more = false;

                    while (tokens.hasMoreTokens()) {
                        String path = tokens.nextToken();

                        f = new File(path);

                        if (!f.isAbsolute()) {
                            path = wasp_dir + File.separator + path;
                            f = new File(path);
                        }

                        if (more) {
                            realIncludes.append(",");
                        } else {
                            more = true;
                        }

                        realIncludes.append(f.getAbsolutePath());
                    }

                    env.put("wasp.config.include", realIncludes.toString());
                } else {
                    env.put("wasp.config.include", wasp_config_include);
                }
            }

            // The WASP debug level
            String garnetor_debug_level =
                    config.getInitParameter("garnetor.debug.level");

            // This is stored even when the parameter is absent, so the key is always present, with
            // a null value in that case.
            env.put("garnetor.debug.level", garnetor_debug_level);

            // The WASP debugging configuration
            String garnetor_debug_logger =
                    config.getInitParameter("garnetor.debug.logger");

            if (garnetor_debug_logger != null) {
                env.put("garnetor.debug.logger", garnetor_debug_logger);
            }

            // Log4J configuration
            String log4j_configuration = config.getInitParameter(
                    "log4j.configuration");

            if (log4j_configuration != null) {
                env.put("log4j.configuration", log4j_configuration);
            }

            // The WASP implementation class
            String wasp_impl_class =
                    config.getInitParameter("wasp.impl.class");

            if (wasp_impl_class != null) {
                env.put("wasp.impl.class", wasp_impl_class);
            }

            // The WASP implementation classpath
            String wasp_impl_classpath =
                    config.getInitParameter("wasp.impl.classpath");

            if (wasp_impl_classpath != null) {
                env.put("wasp.impl.classpath", wasp_impl_classpath);
            }

            // The WASP shutdown hook
            String wasp_shutdownhook =
                    config.getInitParameter("wasp.shutdownhook");

            if (wasp_shutdownhook != null) {
                env.put("wasp.shutdownhook", wasp_shutdownhook);
            }

            // The WASP servlet mapping
            String wasp_servlet_mapping =
                    config.getInitParameter("wasp.servlet.mapping");

            // An empty mapping is treated like an absent one and leaves waspServletMapping null.
            if ((wasp_servlet_mapping != null)
                    && (!wasp_servlet_mapping.equals(""))) {
                if (!wasp_servlet_mapping.startsWith("/")) {
                    throw new ServletException("value of parameter 'wasp.servlet.mapping' "
                            + "must starts with '/' character!");
                }

                if (wasp_servlet_mapping.startsWith("//")) {
                    throw new ServletException("value of parameter 'wasp.servlet.mapping' "
                            + "can starts only with one '/' character!");
                }

                if (wasp_servlet_mapping.endsWith("//")) {
                    throw new ServletException("value of parameter 'wasp.servlet.mapping' "
                            + "can ends only with one '/' character!");
                }

                // One trailing slash is dropped, so "/wasp/" is stored as "/wasp"; the value "/"
                // is stored as the empty string, not null.
                if (!wasp_servlet_mapping.endsWith("/")) {
                    waspServletMapping = wasp_servlet_mapping;
                } else {
                    waspServletMapping 
                            = wasp_servlet_mapping.substring(0,
                            wasp_servlet_mapping.length() - 1);
                }
            }

            // Paremeters for custom servlet URL settings
            servletHostname =
                    config.getInitParameter("wasp.servlet.hostname");

            String wasp_servlet_httpport =
                    config.getInitParameter("wasp.servlet.httpport");

            // A value that is not a decimal integer is ignored, so the field keeps its earlier
            // value (null on the first init) and the request's own port is used.
            if (wasp_servlet_httpport != null) {
                try {
                    servletHTTPPort = new Integer(wasp_servlet_httpport);
                } catch (NumberFormatException NFEex) {
                }
            }

            String wasp_servlet_httpsport =
                    config.getInitParameter("wasp.servlet.httpsport");

            if (wasp_servlet_httpsport != null) {
                try {
                    servletHTTPSPort = new Integer(wasp_servlet_httpsport);
                } catch (NumberFormatException NFEex) {
                }
            }
            
            // initialize WASP
            Wasp.init(env);
            
            // load loggin and tracing
            log = Category.getCategory("com.garnetor.transport.servlet");
            // start transport
            log.info("Loading servlet transport");
            // No endpoint is known yet, so start registers none; an endpoint is added per scheme
            // by setupEndpoints when the first request with that scheme arrives.
            start(null);

            // isLoaded is set only after WASP init and transport start both succeed, so any
            // exception leaves it false and a later init tries again.
            isLoaded = true;
            return;
        } catch (WaspInternalException wiex) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new ServletException("WaspInternalException: "
                                + wiex.getMessage());
        } catch (TransportStartException tsex) {
            throw new ServletException("TransportStartException: "
                                + tsex.getMessage());
        } 
        
    }

    /**
     * Stops the transport and, if WASP was loaded, destroys it.
     **/

    public synchronized void destroy() {
        // The transport is stopped even when WASP was not loaded by this instance.
        stop();

        // WASP is destroyed only when this servlet loaded it.
        if (!isLoaded) {
            return;
        }

        isLoaded = false;

        // destroy wasp
        Wasp.destroy();
    }

    /**
     * Starts transport. Begins to deserialize incoming messages and call
     * handler to process these messages.
     *
     * @param endpoint endpoint in server
     * @throws TransportStartException transport can't be started
     **/

    public synchronized void start(URI endpoint)
            throws TransportStartException {
        // Repeated starts are ignored, so an endpoint passed to a second start is never
        // registered.
        if (isStarted) {
            return;
        }

        if (endpoint != null) {
            // Let construct proper endpoint
            try {
                endpoint = new Endpoint(endpoint.toExternalForm());
            } catch (MalformedURLException ex) {
                throw new TransportStartException(ex);
            }

            if (endpoint.getPath().endsWith("/")) {
                ((Endpoint) endpoint).setContextPath(endpoint.getPath().substring(0,
                                        endpoint.getPath().length() - 1));
            } else {
                ((Endpoint) endpoint).setContextPath(endpoint.getPath());
            }

            ((Endpoint) endpoint).setPath("/");

            // Only one endpoint is kept per scheme; a later put with the same scheme replaces it.
            serverEndpoints.put(endpoint.getScheme(), endpoint);
        }

        log.info("Starting servlet transport");

        isStarted = true;

    }

    /**
     * Stops transport. Stops to deserialize incoming messages even if there are
     * messages in progress.
     **/

    public synchronized void stop() {
        // Stopping only clears the flag; requests already passed to the handler run to completion,
        // and new requests are skipped by the isStarted checks in the doXxx methods.
        if (!isStarted) {
            return;
        }

        log.info("Stopping servlet transport");

        isStarted = false;
    }

    /**
     * Returns true if transpport is started.
     *
     * @return true if transport is started
     **/

    public synchronized boolean isStarted() {
        return isStarted;
    }

    /**
     * Sets connection handler.
     *
     * @param handler connection handler
     * @return previous connection handler or null
     **/

    public ConnectionHandler setHandler(ConnectionHandler handler) {
        // This method is not synchronized, unlike start and stop.
        ConnectionHandler old = this.handler;

        this.handler = handler;

        return old;
    }

    /**
     * Returns list of TransportMethods supported by Transport.
     *
     * @return list of TransportMethods
     **/

    public Set getMethods() {
        return methods;
    }

    /**
     * Creates new outgoing connection. The servlet transport doesn't support
     * outgoing connections, so this always returns null.
     *
     * @param address endpoint address
     * @param method  transport method
     * @param headers connection headers
     * @return always null
     **/

    public ClientConnection newConnection(final URI address,
                                          TransportMethod method, Map headers) {
        return null;
    }

    /**
     * Returns transport type.
     *
     * @return transport type
     **/

    public int getType() {
        return 1;
    }

    /**
     * Returns local path of resource specified by given URI, its transport and
     * endpoint. This method should return null if transport don't handle
     * request for specified URI. Otherways it should return local path of
     * resource. TransportRepository calls all instances of transport to
     * determine which transport will handle request.
     *
     * @param uri request URI
     * @return local path of resource or null if transport don't handle request
     *         for specified URI
     **/

    public String getLocalPath(URI uri) {
        // The endpoint is chosen by scheme only; its port must then match exactly, and hosts are
        // compared through Resolve.equals.
        Endpoint endpoint = (Endpoint) serverEndpoints.get(uri.getScheme());

        if (endpoint == null) {
            return null;
        }

        if (endpoint.getPort() != uri.getPort()) {
            return null;
        }

        if (!Resolve.equals(endpoint.getHost(), uri.getHost())) {
            return null;
        }

        String urilocalpath = uri.getPath();

        // A URI that carries a context path is matched on context path plus path.
        if (uri.getContextPath() != null) {
            urilocalpath = uri.getContextPath() + urilocalpath;
        }

        if (!urilocalpath.startsWith(endpoint.getContextPath())) {
            return null;
        }

        urilocalpath = urilocalpath.substring(endpoint.getContextPath()
                .length());

        if (!urilocalpath.startsWith(endpoint.getPath())) {
            return null;
        }

        // Keeping the last character of the endpoint path keeps the leading slash, e.g. endpoint
        // context "/ctx" with path "/" and URI path "/ctx/svc/Foo" give "/svc/Foo".
        return urilocalpath.substring(endpoint.getPath().length() - 1);
    }

    /**
     * Returns absolute paths of resource specified by given path.
     *
     * @param path path
     * @return list of endpoint absolute paths
     * @throws MalformedURLException paths are malformed
     **/

    public Endpoint[] getAbsolutePath(String path)
            throws MalformedURLException {
        // Iterating the values of a synchronized map must hold the map's lock, and holding it also
        // keeps the array size and the iteration count equal; with no endpoints an empty array is
        // returned.
        synchronized (serverEndpoints) {
            Endpoint[] endpoints = new Endpoint[serverEndpoints.size()];

            Iterator iterator = serverEndpoints.values().iterator();

            for (int i = 0; i < endpoints.length; i++) {
                Endpoint endpoint = (Endpoint) iterator.next();

                endpoints[i] = new Endpoint(endpoint, path);
            }

            return endpoints;
        }
    }

    /**
     * Registers a server endpoint for the request scheme if none is
     * registered yet.
     *
     * @param request servlet request
     */
    private void setupEndpoints(HttpServletRequest request) {
        // The first request of each scheme fixes that scheme's endpoint; later requests with the
        // same scheme reuse it even if they arrive under a different host name or port.
        if (!serverEndpoints.containsKey(request.getScheme())) {
            String userInfo = null;
            String host = servletHostname;

            if (host == null) {
                host = request.getServerName();

                try {
                    // A local server name is replaced by the name found by reverse lookup of the
                    // machine's own address; if the lookup fails, the request's server name is
                    // kept.
                    if (Resolve.isLocal(host)) {
                        host = InetAddress.getByName(InetAddress.getLocalHost()
                                .getHostAddress()).getHostName();
                    }
                } catch (UnknownHostException ex1) {
                }
            }

            String context = request.getContextPath();

            // remove '/' character at end of context if it present
            if (context.endsWith("/")) {
                // The root context is the empty string and passes through unchanged.
                context = context.substring(0, context.length() - 1);
            }

            int port = request.getServerPort();

            if (("http".equalsIgnoreCase(request.getScheme()))
                    && (servletHTTPPort != null)) {
                port = servletHTTPPort;
            } else if (("https".equalsIgnoreCase(request.getScheme()))
                    && (servletHTTPSPort != null)) {
                port = servletHTTPSPort;
            }
            
            Endpoint endpoint;
            
            // The mapping is appended to the context, e.g. context "/app" and mapping "/wasp" give
            // "/app/wasp".
            if (waspServletMapping != null) {
                endpoint = new Endpoint(request.getScheme(), null,
                                host, port, context + waspServletMapping, "/",
                                null, userInfo);
            } else {
                endpoint = new Endpoint(request.getScheme(), null,
                                host, port, context, "/", null, userInfo);
            }

            serverEndpoints.put(endpoint.getScheme(), endpoint);

            try {
                TransportRepository repository
                        = (TransportRepository) Context
                        .getInstance("org.garnetor.transport.TransportRepository");

                // The transport is registered under "<scheme>_servlet"; any failure is ignored,
                // and the endpoint stays in serverEndpoints anyway.
                repository.addTransport(request.getScheme() + "_servlet",
                        request.getScheme(), this);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Creates new ServletConnection
     *
     * @param request    servlet request
     * @param response   servlet response
     * @return new ServerConnection instance (ServletConnection)
     */
    protected ServerConnection newConnection(
                final HttpServletRequest request,
                final HttpServletResponse response) throws IOException {
        // Subclasses can override this to supply another ServerConnection; each request gets a new
        // connection.
        return new ServletConnection(request, response, servletHostname, 
                servletHTTPPort, servletHTTPSPort, waspServletMapping);
    }

    /**
     * Process GET request
     *
     * @param request  servlet request
     * @param response servlet response
     **/
    protected void doGet(final HttpServletRequest request,
                         final HttpServletResponse response)
            throws IOException {
        // Servlet data is put in place before the handler runs so that code called by the handler
        // on this thread can reach the request and response.
        setServletData(request, response);
        setupEndpoints(request);

        // Without a handler or when stopped, nothing is written and the container's default
        // response is sent.
        if ((handler != null) && isStarted) {

            handler.handleGet(newConnection(request, response));
        }
    }

    /**
     * Process POST request 
     *
     * @param request  servlet request
     * @param response servlet response
     **/
    protected void doPost(final HttpServletRequest request,
                          final HttpServletResponse response)
            throws IOException {
        setServletData(request, response);
        setupEndpoints(request);

        if ((handler != null) && isStarted) {
            // touch the request parameters before the input stream is taken
            request.getParameter("");
            handler.handlePost(newConnection(request, response));
        }
    }

    /**
     * Process PUT request 
     *
     * @param request  servlet request
     * @param response servlet response
     **/
    protected void doPut(final HttpServletRequest request,
                         final HttpServletResponse response) throws IOException {
        setServletData(request, response);
        setupEndpoints(request);

        if ((handler != null) && isStarted) {
            handler.handlePut(newConnection(request, response));
        }
    }

    /**
     * Process DELETE request 
     *
     * @param request  servlet request
     * @param response servlet response
     **/
    protected void doDelete(final HttpServletRequest request,
                            final HttpServletResponse response)
                throws IOException {
        setServletData(request, response);
        setupEndpoints(request);

        if ((handler != null) && isStarted) {
            handler.handleDelete(newConnection(request, response));
        }
    }

    /**
     * Sets servlet data into thread local - to allow access it from servlet
     * implementation
     *
     * @param request servlet request
     * @param response servlet response
     */
    private void setServletData(final HttpServletRequest request, 
            final HttpServletResponse response) {
        ThreadLocal threadLocal = (ThreadLocal)
                    Context.getInstance("threadlocal:ServletData");
        CallContextImpl.ServletData servletData
                = new CallContextImpl.ServletData();
        servletData.servlet = this;
        servletData.servletRequest = request;
        servletData.servletResponse = response;
        // The value replaces whatever this thread held before and is not cleared after the
        // request, so a pooled thread keeps it until its next request.
        threadLocal.set(servletData);
    }

}
