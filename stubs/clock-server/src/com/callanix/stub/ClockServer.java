/*
 * STAND-IN: this is not the app's real content server. It is a small local server, JDK only
 * (com.sun.net.httpserver), that answers the app's requests from the data files under
 * stubs/clock-server/data/ on 127.0.0.1. The app reaches it when the system property
 * zalvedor.server is set to "127.0.0.1:PORT" (see NetworkUtils.toServerUrl).
 *
 * Run by hand:  java stubs/clock-server/src/com/callanix/stub/ClockServer.java [port]
 */
package com.callanix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ClockServer {

    /** Data files; the system property clockserver.data overrides the folder. */
    public static final File DATA_DIR = new File(System.getProperty("clockserver.data", "stubs/clock-server/data"));

    private final HttpServer mServer;

    private ClockServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // All contexts are registered here.
        mServer.createContext("/api/news/", new RestNoteHandler());
        mServer.createContext("/template/group", new TemplateGroupHandler());
        mServer.createContext(RingFileHandler.PATH, new RingFileHandler());
        mServer.start();
    }

    public static ClockServer start(int port) throws IOException {
        return new ClockServer(port);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ClockServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Clock server stand-in on 127.0.0.1:" + server.port()
                + "  (set -Dzalvedor.server=127.0.0.1:" + server.port() + ")");
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static String queryParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /**
     * A rest:// note, e.g. /api/news/hot/17: its items are the files data/rest/api/news/hot/17/ID.json
     * (each one the body of an answer, with "id" equal to ID). Answers {ack:0, body} with the first
     * item, by file name, whose id is not in the request's skpids (comma-separated ids already
     * shown), or {ack:1} when none is left or the note is unknown.
     */
    static class RestNoteHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            File dir = new File(new File(DATA_DIR, "rest"), exchange.getRequestURI().getPath());
            Set<String> shown = new HashSet<String>(Arrays.asList(queryParam(exchange, "skpids").split(",")));
            String answer = "{\"ack\":1,\"msg\":\"no more content\"}";
            String[] names = dir.getCanonicalPath().startsWith(DATA_DIR.getCanonicalPath()) ? dir.list() : null;
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    if (name.endsWith(".json") && !shown.contains(name.substring(0, name.length() - 5))) {
                        String body = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
                        answer = "{\"ack\":0,\"body\":" + body.trim() + "}";
                        break;
                    }
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        }
    }
}
