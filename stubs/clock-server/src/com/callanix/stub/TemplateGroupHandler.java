/*
 * STAND-IN (part of the clock server stand-in, not the real server): the template service.
 * GET /template/group?gid=INDEX_ID answers the JSON file of that template group, read from the
 * template zip the app bundles (src/main/assets/template/template.zip), or 404.
 */
package com.callanix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class TemplateGroupHandler implements HttpHandler {
    static final String TEMPLATE_ZIP = "src/main/assets/template/template.zip";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String gid = ClockServer.queryParam(exchange, "gid");
        // index.json is the index, not a group
        if (!gid.isEmpty() && !gid.contains("/") && !"index".equals(gid)) {
            try (ZipFile zip = new ZipFile(TEMPLATE_ZIP)) {
                ZipEntry entry = zip.getEntry(gid + ".json");
                if (entry != null) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        ClockServer.send(exchange, 200, "application/json; charset=utf-8", in.readAllBytes());
                        return;
                    }
                }
            }
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
