// Plain stand-in for the white label's API server (the real one cannot be had here): JDK HttpServer and
// Gson, state in memory, seeded from api-data.json beside this file. Its card payment page is a billing
// stand-in: an order stays unpaid there; only a test's own call of markPaid pays it.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ApiServer {
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Long> placedAt = new HashMap<>();
    private final Map<String, String> paymentMethod = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private int nextLocationId = 1000;

    public ApiServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get("stubs/api/apistub/api-data.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on http://localhost:" + api.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The payment that no page here can take: a test's own call marks the order paid. */
    public void markPaid(long orderId) {
        paid.add(String.valueOf(orderId));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonElement posted = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonObject body = posted.isJsonObject() ? posted.getAsJsonObject() : null;
        String wlid = query.getOrDefault("wlid", "");
        String[] parts = path.split("/");
        Object answer;
        if (path.startsWith("/pay/")) {
            send(exchange, "text/html", "<html><body>Card payment stand-in: order " + parts[2] + " stays unpaid.</body></html>");
            return;
        } else if (path.equals("/api/config")) {
            answer = reply(data.getAsJsonObject("Configs").get(wlid), "Unknown white label");
        } else if (path.equals("/api/deliverylocations")) {
            JsonObject saved = data.getAsJsonObject("DeliveryLocations");
            String device = query.getOrDefault("DeviceId", "");
            if (!saved.has(device)) saved.add(device, new JsonArray());
            if (body == null) {
                JsonObject list = new JsonObject();
                list.add("DeliveryLocations", saved.get(device));
                answer = reply(list, null);
            } else {
                body.addProperty("DeliveryLocationId", ++nextLocationId);
                if (!body.has("AutoSelectThisLocation")) body.addProperty("AutoSelectThisLocation", false);
                saved.getAsJsonArray(device).add(body);
                answer = reply(gson.toJsonTree(nextLocationId), null);
            }
        } else if (path.startsWith("/api/restaurants/")) {
            answer = reply(nearestRestaurant(wlid, parts[3], Double.parseDouble(query.get("Latitude")),
                    Double.parseDouble(query.get("Longitude"))), "No restaurant here");
        } else if (path.startsWith("/api/orders/")) {
            answer = order(parts[3], parts.length > 4 ? parts[4] : "", body);
        } else if (path.equals("/api/rating")) {
            int rating = body.get("Rating").getAsInt();
            answer = rating >= 1 && rating <= 5 ? reply(gson.toJsonTree(rating), null) : fail("A rating is from 1 to 5");
        } else {
            answer = fail("Unknown request " + path);
        }
        send(exchange, "application/json", gson.toJson(answer));
    }

    private JsonElement nearestRestaurant(String wlid, String kind, double latitude, double longitude) {
        JsonObject byLabel = data.getAsJsonObject("Restaurants").getAsJsonObject(wlid);
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : byLabel == null ? new JsonArray() : byLabel.getAsJsonArray(kind)) {
            JsonObject restaurant = element.getAsJsonObject();
            double dLat = restaurant.get("Latitude").getAsDouble() - latitude;
            double dLng = restaurant.get("Longitude").getAsDouble() - longitude;
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = restaurant;
            }
        }
        return nearest;
    }

    private JsonObject order(String id, String action, JsonObject body) {
        JsonObject order = data.getAsJsonObject("Orders").getAsJsonObject(id);
        if (order == null) return fail("Unknown order " + id);
        if (action.equals("submit")) {
            placedAt.put(id, System.currentTimeMillis());
            paymentMethod.put(id, body.get("PaymentMethod").getAsString());
            order.remove("Cancelled");
        } else if (!placedAt.containsKey(id)) {
            return fail("Order " + id + " was not placed");
        } else if (action.equals("cancel")) {
            long elapsed = System.currentTimeMillis() - placedAt.get(id);
            if (order.has("Cancelled")) return fail("The order was already cancelled");
            if (elapsed >= order.get("CancelOrderPeriodSeconds").getAsLong() * 1000) return fail("The cancel period is over");
            order.addProperty("Cancelled", true);
            return reply(null, null);
        }
        double total = 0;
        for (JsonElement item : order.getAsJsonArray("Items")) total += item.getAsJsonObject().get("Price").getAsDouble();
        for (Map.Entry<String, JsonElement> fee : order.getAsJsonObject("Fees").entrySet()) total += fee.getValue().getAsDouble();
        if (order.has("Voucher")) total += order.getAsJsonObject("Voucher").get("Price").getAsDouble();
        JsonObject placed = order.deepCopy();
        placed.addProperty("OrderId", Long.parseLong(id));
        placed.addProperty("Total", Math.round(total * 100) / 100.0);
        if (!"Cash".equals(paymentMethod.get(id)) && !paid.contains(id)) {
            placed.addProperty("RedirectUri", "http://localhost:" + getPort() + "/pay/" + id);
        }
        return reply(placed, null);
    }

    private JsonObject reply(JsonElement result, String failure) {
        if (result == null && failure != null) return fail(failure);
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", true);
        answer.add("Data", result);
        return answer;
    }

    private JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Success", false);
        answer.addProperty("UserMessage", message);
        return answer;
    }

    private void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
