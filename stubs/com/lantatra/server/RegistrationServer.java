/*
 * Stand-in for the game's registration server (it can't be had here). It listens on a port of
 * this machine, prints each request's path and form fields, and answers the statuses given after
 * the port, one a request, then 200 to every request after them.
 * Start: java stubs/com/lantatra/server/RegistrationServer.java PORT [STATUS ...]
 */
package com.lantatra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RegistrationServer {

    /** Each request as printed: method, path, form fields and the status answered. */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    private final Queue<Integer> statuses;
    private final HttpServer server;

    public RegistrationServer(int port, Integer... statuses) throws IOException {
        this.statuses = new ArrayDeque<>(Arrays.asList(statuses));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                fields.put(field[0], URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        Integer next = statuses.poll();
        int status = next == null ? 200 : next;
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + fields + " -> " + status;
        System.out.println(request);
        requests.add(request);
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        Integer[] statuses = new Integer[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            statuses[i - 1] = Integer.valueOf(args[i]);
        }
        RegistrationServer server = new RegistrationServer(Integer.parseInt(args[0]), statuses);
        System.out.println("Registration server on http://localhost:" + server.port() + "/");
    }
}
