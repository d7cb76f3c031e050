// Stand-in for the app's Spring REST + OAuth2 server (it can't be had): its tokens, matches, images and terms
// in memory, on 127.0.0.1. Settings (system properties): port, winners11.accounts, .tokenSeconds, .terms.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class MatchServer implements HttpHandler {

    private final Gson gson = new Gson();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<String, JsonObject> matches = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer http;
    private String base;
    private long nextId;

    public static void main(String[] args) throws IOException {
        System.out.println("Serving on " + start(Integer.getInteger("port", 8080)).url());
    }

    public static MatchServer start(int port) throws IOException {
        MatchServer server = new MatchServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.base = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/winner11_prod/";
        for (JsonElement match : server.gson.fromJson(new FileReader("stubs/server/matches.json"), JsonArray.class)) {
            String image = match.getAsJsonObject().get("mainImage").getAsString();
            server.setImage(server.add(match.getAsJsonObject()), Files.readAllBytes(Paths.get("stubs/server", image)));
        }
        server.http.createContext("/", server);
        server.http.start();
        return server;
    }

    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    private JsonObject add(JsonObject match) {
        match.addProperty("id", ++nextId);
        matches.put("" + nextId, match);
        return match;
    }

    private JsonObject setImage(JsonObject match, byte[] image) {
        String name = match.get("id").getAsString() + "-" + UUID.randomUUID();
        images.put(name, image);
        match.addProperty("mainImage", base + "image/" + name);
        return match;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/winner11_prod", "");
        String call = exchange.getRequestMethod() + " " + path.replaceFirst("^/match/[^/]+", "/match/{id}");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> query = new HashMap<>();
        for (String pair : ("" + exchange.getRequestURI().getRawQuery()).split("&")) {
            query.put(pair.split("=")[0], URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        // The access token is read only from the access_token query parameter, so a token sent in
        // an Authorization: Bearer header counts as missing here and the call gets 401. A Spring
        // Security OAuth2 resource server also accepts the header.
        String token = query.get("access_token");
        byte[] image = images.get(path.replaceFirst("^/image/", ""));
        JsonObject match = matches.get(path.replaceFirst("^/match/([^/]+).*", "$1"));
        JsonObject sent = call.matches("(POST|PUT) /match") ? gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class) : null;
        if (path.equals("/oauth/token")) {
            token(exchange, query);
        } else if (image != null) {
            send(exchange, 200, URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image)), image);
        } else if (accessTokens.getOrDefault(token, 0L) < System.currentTimeMillis()) {
            error(exchange, 401, "invalid_token", "Invalid access token: " + token);
        } else if (call.equals("GET /tcmessage")) {
            json(exchange, 200, System.getProperty("winners11.terms", "Prizes follow the terms of Winners 11."));
        } else if (call.equals("GET /match")) {
            json(exchange, 200, matches.values());
        } else if (call.equals("POST /match")) {
            json(exchange, 200, add(sent));
        } else if (call.equals("PUT /match") && sent.has("id") && matches.containsKey(sent.get("id").getAsString())) {
            matches.put(sent.get("id").getAsString(), sent);
            json(exchange, 200, sent);
        } else if (call.equals("GET /match/{id}") && match != null) {
            json(exchange, 200, Arrays.asList(match));
        } else if (call.equals("DELETE /match/{id}") && match != null) {
            json(exchange, 200, matches.remove(match.get("id").getAsString()));
        } else if (call.equals("POST /match/{id}/upload/3") && match != null) {
            // the one multipart part's bytes lie between its headers and the closing boundary
            String text = new String(body, StandardCharsets.ISO_8859_1);
            json(exchange, 200, setImage(match, Arrays.copyOfRange(body, text.indexOf("\r\n\r\n") + 4, text.lastIndexOf("\r\n--"))));
        } else {
            error(exchange, 404, "not_found", "Not found: " + call);
        }
    }

    /**
     * The client credentials sent with a token request, usually as HTTP Basic auth, are never read
     * or checked here. A Spring Security OAuth2 token endpoint rejects a token request whose
     * client is not authenticated.
     */
    private void token(HttpExchange exchange, Map<String, String> query) throws IOException {
        String accounts = "," + System.getProperty("winners11.accounts", "USERNAME:PASSWORD,ADMIN_USERNAME:ADMIN_PASSWORD") + ",";
        boolean granted = "password".equals(query.get("grant_type"))
                ? accounts.contains("," + query.get("username") + ":" + query.get("password") + ",")
                : "refresh_token".equals(query.get("grant_type")) && refreshTokens.remove(query.get("refresh_token")) != null;
        if (!granted) {
            error(exchange, 400, "invalid_grant", "Bad credentials");
            return;
        }
        int seconds = Integer.getInteger("winners11.tokenSeconds", 3600);
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, System.currentTimeMillis() + seconds * 1000L);
        refreshTokens.put(refresh, 0L);
        json(exchange, 200, Map.of("access_token", access, "token_type", "bearer", "refresh_token", refresh, "expires_in", seconds, "scope", "read write"));
    }

    private void error(HttpExchange exchange, int status, String error, String description) throws IOException {
        json(exchange, status, Map.of("error", error, "error_description", description));
    }

    private void json(HttpExchange exchange, int status, Object reply) throws IOException {
        send(exchange, status, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "" + contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
