/*
 * STAND-IN (part of the clock server stand-in, not the real ring host): GET /uploads/rings/NAME
 * answers the file data/rings/NAME with its Content-Length, or 404. The rings there are short
 * generated tones (WAV data; players go by the content, not the name).
 */
package com.callanix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class RingFileHandler implements HttpHandler {
    static final String PATH = "/uploads/rings/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        File file = new File(new File(ClockServer.DATA_DIR, "rings"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        ClockServer.send(exchange, 200, "audio/wav", Files.readAllBytes(file.toPath()));
    }
}
