// Stand-in for WASP's message server, which is not rebuilt: it answers each
// request with what the transport made of it, and echoes the request body.
package org.garnetor.transport.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.garnetor.transport.InputMessage;
import org.garnetor.transport.OutputMessage;
import org.garnetor.transport.Transport;
import org.garnetor.wasp.Context;

import com.systinet.wasp.webservice.CallContextImpl;

/**
 * Answers a request: status from its x-wasp-sc header (else 200, 404 where
 * the transport resolves no local path), its Content-Type (else text/plain),
 * and a body of the method, local path and servlet name, the connection URI,
 * the absolute endpoint, then the request body.
 */
public class MessageServer implements ConnectionHandler {
    private final Transport transport;

    public MessageServer(Transport transport) {
        this.transport = transport;
    }

    public void handleGet(ServerConnection connection) throws IOException {
        handle(connection);
    }

    public void handlePost(ServerConnection connection) throws IOException {
        handle(connection);
    }

    public void handlePut(ServerConnection connection) throws IOException {
        handle(connection);
    }

    public void handleDelete(ServerConnection connection) throws IOException {
        handle(connection);
    }

    private void handle(ServerConnection connection) throws IOException {
        InputMessage request = connection.getInputMessage();
        OutputMessage response = connection.getOutputMessage();
        String localPath = transport.getLocalPath(connection.getURI());

        if (localPath == null) {
            response.setStatusCode(404);
        } else {
            int status = request.getStatusCode();
            String contentType = request.getContentType();
            CallContextImpl.ServletData data = (CallContextImpl.ServletData)
                    ((ThreadLocal) Context.getInstance("threadlocal:ServletData")).get();

            response.setStatusCode(status != -1 ? status : 200);
            response.setContentType(contentType != null ? contentType : "text/plain");

            OutputStream out = response.getOutputStream();
            out.write((connection.getMethod() + " " + localPath + " "
                    + data.servlet.getServletConfig().getServletName() + "\n"
                    + connection.getURI().toExternalForm() + "\n"
                    + transport.getAbsolutePath(localPath)[0].toExternalForm()
                    + "\n").getBytes("UTF-8"));

            InputStream in = request.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        request.close();
        response.close();
    }
}
