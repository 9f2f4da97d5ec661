/*
 * STAND-IN (part of the clock server stand-in, not the real server): the template service.
 * GET /template/group?gid=INDEX_ID answers the JSON file of that template group, read from
 * data/template/INDEX_ID.json, or 404. The server's copy of a group may differ from the one the
 * app bundles, and it may hold groups that only a downloaded index names.
 */
package com.callanix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class TemplateGroupHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String gid = ClockServer.queryParam(exchange, "gid");
        File file = new File(new File(ClockServer.DATA_DIR, "template"), gid + ".json");
        // index.json is the index, not a group
        if (!gid.isEmpty() && !gid.contains("/") && !"index".equals(gid) && file.isFile()) {
            ClockServer.send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
            return;
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
