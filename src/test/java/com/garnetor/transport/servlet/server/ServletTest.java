/*
 * Starts an embedded Jetty on a free port with Servlet mapped at a path spec, then sends HTTP
 * requests and compares "status content-type", followed by the body the MessageServer writes:
 * method, local path and servlet name, the connection URI, the absolute endpoint and the echoed
 * request body. The start helper fills server, holder and base, which the tests read and the
 * @After method stops. Path resolution is also tested on a Servlet that has no container. The last
 * test checks what stopping Jetty leaves behind.
 */
package com.garnetor.transport.servlet.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.garnetor.transport.client.Endpoint;
import org.garnetor.wasp.Context;
import org.junit.After;
import org.junit.Test;

/**
 * The servlet transport in an embedded Jetty, answered by the stand-in
 * message server.
 */
public class ServletTest {
    private Server server;
    private ServletHolder holder;
    private String base;

    /** Starts the Servlet, named wasp, at pathSpec with init parameters given as name, value pairs. */
    private void start(String pathSpec, String... params) throws Exception {
        // Port 0 lets the system pick a free port; the real port is read from the connector only
        // after start.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        holder = new ServletHolder("wasp", Servlet.class);
        // The debug level goes in before params, so a pair in params with this name replaces it.
        holder.setInitParameter("garnetor.debug.level", "INFO");
        // params are read as name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            holder.setInitParameter(params[i], params[i + 1]);
        }
        // A non-negative init order makes Jetty run the servlet's init inside server.start(), so
        // init failures come out of start and holder.getServlet() has an instance right away.
        holder.setInitOrder(1);
        context.addServlet(holder, pathSpec);
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @After
    public void stop() throws Exception {
        // server stays null when a test fails before start assigns it.
        if (server != null) {
            server.stop();
        }
    }

    private String request(String method, String url, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // HttpURLConnection throws here for a status of 400 or above, so this helper only reads
        // successful answers.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return connection.getResponseCode() + " " + connection.getContentType() + "\n" + out.toString("UTF-8");
    }

    @Test
    public void handlesEachMethod() throws Exception {
        start("/*");
        String host = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
        // The trailing newline ends the endpoint line; the echoed body follows it.
        String endpoint = base.replace("localhost", host) + "/services/echo\n";

        // GET sends no Content-Type, so text/plain comes back; the connection URI keeps ?x=1 but
        // the absolute endpoint drops it.
        assertEquals("200 text/plain\nGET /services/echo wasp\n" + base + "/services/echo?x=1\n" + endpoint,
                request("GET", base + "/services/echo?x=1", null, null));
        assertEquals("200 text/xml\nPOST /services/echo wasp\n" + base + "/services/echo\n" + endpoint + "<a/>",
                request("POST", base + "/services/echo", "text/xml", "<a/>"));
        assertEquals("200 text/plain\nPUT /services/echo wasp\n" + base + "/services/echo\n" + endpoint + "p",
                request("PUT", base + "/services/echo", "text/plain", "p"));
        assertEquals("200 text/plain\nDELETE /x wasp\n" + base + "/x\n" + base.replace("localhost", host) + "/x\n",
                request("DELETE", base + "/x", null, null));

        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/x").openConnection();
        // x-wasp-sc gives the answer its status, here 202 in place of the default 200.
        connection.setRequestProperty("x-wasp-sc", "202");
        assertEquals(202, connection.getResponseCode());
    }

    @Test
    public void initParametersShapeTheEndpoints() throws Exception {
        // The hostname, port and mapping parameters replace the address the request really came in
        // on, so both URIs read wasp.example:9090/wasp even though the request went to localhost
        // on the chosen port.
        start("/wasp/*", "wasp.servlet.mapping", "/wasp/", "wasp.servlet.hostname", "wasp.example",
                "wasp.servlet.httpport", "9090");
        assertEquals("200 text/plain\nGET /services/echo wasp\n"
                + "http://wasp.example:9090/wasp/services/echo?x=1\nhttp://wasp.example:9090/wasp/services/echo\n",
                request("GET", base + "/wasp/services/echo?x=1", null, null));
        // start overwrites server, and @After stops only the last one, so the first server is
        // stopped here.
        server.stop();

        try {
            // A mapping without a leading slash fails init; because of the init order, that
            // ServletException comes out of server.start().
            start("/*", "wasp.servlet.mapping", "wasp");
            fail("init must stop");
        } catch (ServletException expected) {
            assertEquals("value of parameter 'wasp.servlet.mapping' must starts with '/' character!",
                    expected.getMessage());
        }
    }

    @Test
    public void pathRules() throws Exception {
        Servlet servlet = new Servlet();
        servlet.start(new Endpoint("http://localhost:8080/ctx/"));

        assertEquals("/services/echo", servlet.getLocalPath(new Endpoint("http://localhost:8080/ctx/services/echo")));
        // The same path resolves when the context path comes apart from the path.
        assertEquals("/services/echo", servlet.getLocalPath(
                new Endpoint("http", null, "localhost", 8080, "/ctx", "/services/echo")));
        // A port, host, context or scheme that differs from the base gives null.
        assertNull(servlet.getLocalPath(new Endpoint("http://localhost:8081/ctx/services/echo")));
        assertNull(servlet.getLocalPath(new Endpoint("http://other.invalid:8080/ctx/services/echo")));
        assertNull(servlet.getLocalPath(new Endpoint("http://localhost:8080/other/services/echo")));
        assertNull(servlet.getLocalPath(new Endpoint("https://localhost:8080/ctx/services/echo")));
        assertEquals("http://localhost:8080/ctx/services/echo",
                servlet.getAbsolutePath("/services/echo")[0].toExternalForm());
    }

    @Test
    public void destroyStopsTheTransportAndWasp() throws Exception {
        start("/*");
        final StringBuilder log = new StringBuilder();
        // Added after start, so only messages logged while stopping are caught.
        Logger.getLogger("com.garnetor.transport.servlet").addHandler(new Handler() {
            public void publish(LogRecord record) {
                log.append(record.getMessage()).append('\n');
            }
            public void flush() {
            }
            public void close() {
            }
        });
        Servlet servlet = (Servlet) holder.getServlet();
        assertTrue(servlet.isStarted());

        // Stopping Jetty destroys the servlet; exactly one message is expected, and the runtime's
        // TransportRepository entry must be gone from Context.
        server.stop();
        assertEquals("Stopping servlet transport\n", log.toString());
        assertFalse(servlet.isStarted());
        assertNull(Context.getInstance("org.garnetor.transport.TransportRepository"));
    }
}
