/*
 * Serves files from a local folder over HTTP on localhost, on the port taken from the app's
 * promo_URL string, so promo requests made during tests read local files. The constructor starts
 * the server at once, and stop() must be called to free the port before another instance binds it.
 */
package com.obtanix.coloringcarsgerman;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The promo server on this machine: serves a folder (stubs/promo/) on the port of promo_URL.
 */
public class PromoServer {

    private final HttpServer server;

    public PromoServer(String folder) throws IOException {
        Path root = Paths.get(folder).toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(
                org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.promo_URL)).getPort()), 0);
        server.createContext("/", exchange -> {
            // The leading slash is dropped so the path resolves under root; normalize collapses
            // ".." segments, so a request such as /../x lands outside root and fails the
            // startsWith check below.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            // A length of -1 sends the 404 with no body, while a 200 declares the exact file
            // length.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
