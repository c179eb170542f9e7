/* Stand-in for the union server, which can't be had here: it checks channel tokens and makes orders, on this machine. */
package com.obvadex.union.server;

import com.bzsuper.sdk.verify.UToken;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * POST forms, JSON answers {code, msg, data}: "verify" (userID, token, uniqueKey) checks the
 * channel token against the channel's app key and gives the union uid and a new token; "order"
 * (orderId, price in fen, role and server) gives the pay data the channel is paid with.
 */
public class UnionServer {
    private final HttpServer server;
    private final String appKey;
    private final AtomicLong orders = new AtomicLong();

    /**
     * Listens at the host, port and path of url; sdkParams is the channel's params JSON, whose
     * "appkey" the channel signs its tokens with.
     */
    public UnionServer(String url, String sdkParams) throws IOException {
        final URI uri = URI.create(url);
        this.appKey = JsonParser.parseString(sdkParams).getAsJsonObject().get("appkey").getAsString();
        this.server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        this.server.createContext(uri.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange.getRequestBody());
                String path = exchange.getRequestURI().getPath().substring(uri.getPath().length());
                Map<String, Object> answer = "verify".equals(path) ? verify(form)
                        : "order".equals(path) ? order(form) : answer(404, "no such path: " + path, null);
                byte[] body = new Gson().toJson(answer).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(Integer.valueOf(404).equals(answer.get("code")) ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        this.server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> verify(Map<String, String> form) {
        String userID = form.get("userID");
        String token = form.get("token");
        if (userID == null || token == null || form.get("uniqueKey") == null || !token.equals(UToken.sign(appKey, userID))) {
            return answer(1, "token校验失败", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", form.get("uniqueKey"));
        data.put("token", UUID.randomUUID().toString().replace("-", ""));
        return answer(0, "ok", data);
    }

    private Map<String, Object> order(Map<String, String> form) {
        String orderId = form.get("orderId");
        int price;
        try {
            price = Integer.parseInt(form.get("price"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (orderId == null || orderId.isEmpty() || price <= 0) {
            return answer(1, "订单参数错误", null);
        }
        String productName = new BigDecimal(price).movePointLeft(2).stripTrailingZeros().toPlainString() + "元礼包";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderID", "EG" + System.currentTimeMillis() + orders.incrementAndGet());
        data.put("extension", orderId);
        data.put("price", String.valueOf(price));
        data.put("productName", productName);
        data.put("productID", "pack_" + price);
        data.put("productDesc", form.get("roleName") + "@" + form.get("serverName") + " " + productName);
        return answer(0, "ok", data);
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
