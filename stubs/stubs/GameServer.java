/*
 * Stand-in for the game's login and order servers (outside code, not available here): one small
 * HTTP server on the port of QHLoginServer in the settings, answering form POSTs.
 *   /login  token=...  -> {"status":"ok","data":{"id":...},"ext":...}, the id made from the token;
 *                         status fail with error_no and error for an empty token.
 *   /order  the order fields -> {"status":"ok","data":{"order_id":...}}, a new id each time;
 *                         status fail when a field is missing or the price or count is no number.
 */
package stubs;

import com.elravik.framework.PluginHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GameServer {

    private static HttpServer sServer = null;
    private static final AtomicInteger sOrders = new AtomicInteger();

    /** Starts the server once; later calls do nothing while it runs. */
    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        int port = URI.create(PluginHelper.getParamsInfo().get("QHLoginServer")).getPort();
        sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        sServer.createContext("/login", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                Map<String, String> form = readForm(exchange);
                JSONObject reply = new JSONObject();
                try {
                    String token = form.get("token");
                    if (token == null || token.isEmpty()) {
                        reply.put("status", "fail").put("error_no", "4010201").put("error", "empty token");
                    } else {
                        String id = Long.toString(token.hashCode() & 0xffffffffL);
                        reply.put("status", "ok").put("data", new JSONObject().put("id", id)).put("ext", id);
                    }
                } catch (Exception e) {
                    throw new java.io.IOException(e);
                }
                send(exchange, reply.toString());
            }
        });
        sServer.createContext("/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                Map<String, String> form = readForm(exchange);
                JSONObject reply = new JSONObject();
                try {
                    for (String key : new String[] { "Product_Id", "Product_Name", "Role_Id", "Role_Name", "User_Id" }) {
                        if (form.get(key) == null || form.get(key).isEmpty()) {
                            throw new IllegalArgumentException("missing " + key);
                        }
                    }
                    Float.parseFloat(form.get("Product_Price"));
                    Integer.parseInt(form.get("Product_Count"));
                    String orderId = "QH" + System.currentTimeMillis() + "-" + sOrders.incrementAndGet();
                    reply.put("status", "ok").put("data", new JSONObject().put("order_id", orderId));
                } catch (Exception e) {
                    try {
                        reply.put("status", "fail").put("error", String.valueOf(e.getMessage()));
                    } catch (Exception ignored) {
                        // put with a string key never fails
                    }
                }
                send(exchange, reply.toString());
            }
        });
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            body.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
