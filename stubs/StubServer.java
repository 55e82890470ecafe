// Stand-in for the servers this library talks to, for the example and for trying it by hand: an OAuth2
// client-credentials token endpoint, a token-exchange endpoint, GCP Secret Manager's REST form and an echo API.
// Run: java stubs/StubServer.java PORT [client=ID:SECRET]... [secret=PROJECT/NAME=VALUE]...

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves four JSON endpoints on localhost from the client credentials and secrets given on the
 * command line, and each handler answers through the shared send helper.
 */
public class StubServer {
    private static final Map<String, String> CLIENTS = new HashMap<>();
    private static final Map<String, String> SECRETS = new HashMap<>();
    private static final Pattern SECRET_PATH = Pattern.compile("/v1/projects/([^/]+)/secrets/([^/]+)/versions/latest:access");

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            String[] option = args[i].split("=", 2);
            String[] value = option[1].split(option[0].equals("client") ? ":" : "=", 2);
            (option[0].equals("client") ? CLIENTS : SECRETS).put(value[0], value[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/token", StubServer::token);
        server.createContext("/exchange", StubServer::exchange);
        server.createContext("/v1/projects/", StubServer::secret);
        server.createContext("/echo", StubServer::echo);
        server.start();
        System.out.println("Stub server listening on localhost:" + args[0]);
    }

    /**
     * Unlike a real client-credentials endpoint, this never checks grant_type and accepts any HTTP
     * method; only the Basic credentials are verified.
     */
    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(body(exchange));
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] credentials = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (credentials.length != 2 || !credentials[1].equals(CLIENTS.get(credentials[0]))) {
            send(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        send(exchange, 200, "{\"access_token\":" + json(credentials[0] + "-" + form.get("scope") + "-token")
                + ",\"token_type\":\"Bearer\"}");
    }

    /**
     * Unlike RFC 8693 token exchange, this checks neither grant_type nor subject_token_type; only
     * subject_token must be present.
     */
    private static void exchange(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(body(exchange));
        String fat = form.get("subject_token");
        if (fat == null) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        String audience = form.get("audience");
        send(exchange, 200, "{\"access_token\":" + json("cat-of-" + fat + (audience == null ? "" : "-for-" + audience))
                + ",\"token_type\":\"Bearer\"}");
    }

    /**
     * Unlike Secret Manager, this needs no bearer token, and the returned name always ends in
     * version 1 instead of the resolved version.
     */
    private static void secret(HttpExchange exchange) throws IOException {
        Matcher matcher = SECRET_PATH.matcher(exchange.getRequestURI().getPath());
        String secret = matcher.matches() ? SECRETS.get(matcher.group(1) + "/" + matcher.group(2)) : null;
        if (secret == null) {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Secret not found\",\"status\":\"NOT_FOUND\"}}");
            return;
        }
        String data = Base64.getEncoder().encodeToString(secret.getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "{\"name\":" + json("projects/" + matcher.group(1) + "/secrets/" + matcher.group(2) + "/versions/1")
                + ",\"payload\":{\"data\":" + json(data) + "}}");
    }

    private static void echo(HttpExchange exchange) throws IOException {
        StringJoiner headers = new StringJoiner(",", "{", "}");
        exchange.getRequestHeaders().forEach((name, values) -> headers.add(json(name) + ":" + json(String.join(",", values))));
        send(exchange, 200, "{\"method\":" + json(exchange.getRequestMethod())
                + ",\"path\":" + json(exchange.getRequestURI().getPath())
                + ",\"query\":" + json(exchange.getRequestURI().getRawQuery())
                + ",\"headers\":" + headers + ",\"body\":" + json(body(exchange)) + "}");
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            quoted.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
