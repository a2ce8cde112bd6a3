// Stand-in for the WASP web service runtime (com.systinet.wasp.webservice).
package com.systinet.wasp.webservice;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Call context of a web service invocation.
 */
public class CallContextImpl {
    /**
     * The servlet call that carries the invocation.
     */
    public static class ServletData {
        public Servlet servlet;
        public HttpServletRequest servletRequest;
        public HttpServletResponse servletResponse;
    }
}
