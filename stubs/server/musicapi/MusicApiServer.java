/*
 * Stand-in for the music API server, which can't be had here; not part of the app's classes. It
 * answers the app's GraphQL queries (POST graphiql?query=...) on 127.0.0.1 with the JDK's HttpServer
 * and graphql-java: songs, song(id) and search(text), from catalogue.json. search makes a group for
 * each word of the text, holding the songs whose name or tags contain that word. A song's stream and
 * cover are paths on this server; every cover is the one placeholder image cover.png.
 */
package musicapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import graphql.GraphQL;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

public class MusicApiServer {

    private static final String SCHEMA = "type Query { songs: [Song] song(id: String): Song search(text: String): [Search] }"
            + " type Song { id: String name: String stream: String cover: String description: String audioLength: Int tags: [Tag] }"
            + " type Tag { id: String name: String }"
            + " type Search { text: String result: [Song] }";

    private final HttpServer server;
    private final List<Map<String, Object>> songs;
    private final GraphQL graphQL;

    private MusicApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        songs = new Gson().fromJson(new InputStreamReader(MusicApiServer.class.getResourceAsStream("/catalogue.json"),
                StandardCharsets.UTF_8), new TypeToken<List<Map<String, Object>>>() { }.getType());
        for (Map<String, Object> song : songs) {
            song.put("stream", url() + song.get("stream"));
            song.put("cover", url() + song.get("cover"));
        }
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring().type("Query", builder -> builder
                .dataFetcher("songs", environment -> songs)
                .dataFetcher("song", environment -> find(environment.getArgument("id")))
                .dataFetcher("search", environment -> search(environment.getArgument("text")))).build();
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(SCHEMA), wiring)).build();
        server.createContext("/graphiql", this::answer);
        server.createContext("/covers/", this::cover);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static MusicApiServer start() throws IOException {
        MusicApiServer musicApi = new MusicApiServer();
        musicApi.server.start();
        return musicApi;
    }

    /** The base URL the app takes as its host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<Map<String, Object>> songs() {
        return songs;
    }

    private Map<String, Object> find(String id) {
        for (Map<String, Object> song : songs) {
            if (song.get("id").equals(id)) {
                return song;
            }
        }
        return null;
    }

    private List<Map<String, Object>> search(String text) {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (String word : text.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            List<Map<String, Object>> result = new ArrayList<>();
            for (Map<String, Object> song : songs) {
                boolean hit = ((String) song.get("name")).toLowerCase(Locale.ROOT).contains(word);
                for (Object tag : (List<?>) song.get("tags")) {
                    hit |= ((String) ((Map<?, ?>) tag).get("name")).toLowerCase(Locale.ROOT).contains(word);
                }
                if (hit && !word.isEmpty()) {
                    result.add(song);
                }
            }
            groups.add(Map.of("text", word, "result", result));
        }
        return groups;
    }

    private void cover(HttpExchange exchange) throws IOException {
        send(exchange, "image/png", MusicApiServer.class.getResourceAsStream("/cover.png").readAllBytes());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = "";
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith("query=")) {
                query = URLDecoder.decode(pair.substring("query=".length()), StandardCharsets.UTF_8);
            }
        }
        send(exchange, "application/json; charset=utf-8",
                new Gson().toJson(graphQL.execute(query).toSpecification()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
