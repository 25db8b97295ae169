/*
 * STAND-IN, not the real product: a small replacement for the scm_10 HTTP control service that
 * ProphecyHelper.invokeVxLaunch calls, which cannot be had here. It listens on 127.0.0.1, keeps
 * each service's state in memory and answers GET /scm_10?action=..&servicename=.. with the status
 * XML that ProphecyHelper.parseStatusResult and isActionSuccessful read.
 *
 * Start: java stubs/ScmControlStub.java [port]   (port 0 or none picks a free one; the port is
 * printed on the first line of output)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ScmControlStub {
    private final Map<String, String> _states = new HashMap<String, String>();
    private final Map<String, Integer> _processIds = new HashMap<String, Integer>();
    private int _nextProcessId = 1000;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ScmControlStub stub = new ScmControlStub();
        server.createContext("/scm_10", stub::handle);
        server.start();
        System.out.println("scm_10 stand-in listening on port " + server.getAddress().getPort());
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        String action = params.get("action");
        String service = params.get("servicename");
        int code = 200;
        String body;
        if (action == null || service == null) {
            code = 400;
            body = "action and servicename are required";
        } else {
            body = answer(action, service);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "text/xml; charset=UTF-8" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String action, String service) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<scm>\n<category name=\"SystemStatus\">\n");
        if (action.equals("restart")) {
            xml.append(perform("stop", service));
            xml.append(perform("start", service));
        } else {
            xml.append(perform(action, service));
        }
        return xml.append("</category>\n</scm>\n").toString();
    }

    /**
     * Carries out one action and gives the service's category as it stands after it.
     */
    private String perform(String action, String service) {
        String actionStatus = "success";
        if (action.equals("start")) {
            if (!"Running".equals(_states.get(service))) {
                _processIds.put(service, _nextProcessId++);
            }
            _states.put(service, "Running");
        } else if (action.equals("stop")) {
            _states.put(service, "Stopped");
            _processIds.remove(service);
        } else if (!action.equals("status") && !action.equals("query_status")) {
            actionStatus = "failed";
        }
        String status = _states.getOrDefault(service, "Stopped");
        StringBuilder xml = new StringBuilder("<category name=\"" + escape(service) + "\">\n");
        item(xml, "DisplayName", service);
        item(xml, "Status", status);
        item(xml, "Action", action);
        item(xml, "ActionStatus", actionStatus);
        item(xml, "ExitCode", "0");
        if (_processIds.containsKey(service)) {
            item(xml, "ProcessId", String.valueOf(_processIds.get(service)));
        }
        return xml.append("</category>\n").toString();
    }

    private static void item(StringBuilder xml, String name, String value) {
        xml.append("<item name=\"").append(name).append("\">").append(escape(value)).append("</item>\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
