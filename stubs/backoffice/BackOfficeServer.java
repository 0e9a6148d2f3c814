// Stand-in for the back office, a server that can't be had here: a loopback HTTP server answering
// the paths the app's tasks call from its state in memory, loaded from sample-data.json beside this
// file. Errors are a non-2xx status with {"message": "..."}.
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class BackOfficeServer {
    // Relative to the project root, the working directory of the tests and the start.
    public static final String SAMPLE_DATA = "stubs/backoffice/sample-data.json";

    private final HttpServer mServer;
    private final JSONArray mProducts;
    private final Map<Integer, JSONObject> mMemberships = new HashMap<>();
    // Tag code to the customer or product it is registered to.
    private final Map<String, Object> mPetTags = new HashMap<>();
    private final Map<String, Object> mShelfTags = new HashMap<>();

    private static class Refusal extends Exception {
        final int mStatus;

        Refusal(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    private BackOfficeServer(JSONObject data) throws IOException, JSONException {
        mProducts = data.getJSONArray("products");
        JSONArray memberships = data.getJSONArray("memberships");
        for (int i = 0; i < memberships.length(); i++) {
            mMemberships.put(memberships.getJSONObject(i).getInt("id"), memberships.getJSONObject(i));
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static BackOfficeServer start() {
        try {
            return new BackOfficeServer(new JSONObject(new String(Files.readAllBytes(Paths.get(SAMPLE_DATA)), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The request is the JSON body, with the query's parameters added to it.
     */
    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query != null ? query.split("&") : new String[0]) {
                String[] parts = pair.split("=", 2);
                request.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
            }
            answer = answer(exchange.getRequestURI().getPath().substring(1), request);
        } catch (Exception e) {
            status = e instanceof Refusal ? ((Refusal) e).mStatus : 400;
            answer = new JSONObject(Collections.singletonMap("message", String.valueOf(e.getMessage())));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException, Refusal {
        switch (path) {
            case "products/search":
                return new JSONObject().put("products", findProducts(request.getString("code")));
            case "memberships/edit":
                findMembership(request.getInt("id"));
                mMemberships.put(request.getInt("id"), request);
                return request;
            case "memberships/cancel": {
                JSONObject membership = findMembership(request.getInt("membershipId"));
                if (!membership.isNull("cancellationDate")) {
                    throw new Refusal(409, "The membership is already cancelled");
                }
                return membership.put("cancellationDate", request.get("cancellationDate"))
                        .put("stopReason", request.get("stopReason"));
            }
            case "memberships/resume": {
                JSONObject membership = findMembership(request.getInt("membershipId"));
                if (membership.isNull("cancellationDate")) {
                    throw new Refusal(409, "The membership is not cancelled");
                }
                membership.remove("cancellationDate");
                membership.remove("stopReason");
                return membership;
            }
            case "pets/tags/register":
                return registerTag(mPetTags, request, "customerId", "customer");
            case "products/shelf-tags/register":
                return registerTag(mShelfTags, request, "productId", "product");
            default:
                throw new Refusal(404, "Unknown path " + path);
        }
    }

    /**
     * The catalog's products whose sku, purchasing sku or product code is the code.
     */
    private JSONArray findProducts(String code) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < mProducts.length(); i++) {
            JSONObject product = mProducts.getJSONObject(i);
            if (code.equals(product.optString("sku")) || code.equals(product.optString("purchasingSku"))
                    || code.equals(product.optString("productCode"))) {
                found.put(product);
            }
        }
        return found;
    }

    private JSONObject findMembership(int id) throws Refusal {
        JSONObject membership = mMemberships.get(id);
        if (membership == null) {
            throw new Refusal(404, "No membership " + id);
        }
        return membership;
    }

    /**
     * A tag belongs to one owner; registering it to the same owner again is accepted.
     */
    private static JSONObject registerTag(Map<String, Object> owners, JSONObject request, String ownerKey, String ownerName)
            throws JSONException, Refusal {
        String tagCode = request.getString("tagCode");
        Object owner = request.get(ownerKey);
        Object registered = owners.putIfAbsent(tagCode, owner);
        if (registered != null && !registered.equals(owner)) {
            throw new Refusal(409, "The tag " + tagCode + " is registered to another " + ownerName);
        }
        return request;
    }
}
