/*
 * Stand-in for the app's backend server (utils.UrlManager.BASE_HTTP / RTK_HTTP, "http://…/app/"):
 * the transport part. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that takes
 * POST/GET requests at /app/<name>.action (and the web page paths), merges query string,
 * form-urlencoded and multipart parameters into one map, keeps uploaded files and serves them back
 * at /app/files/<name>. The actions themselves are answered by Backend.
 * Start: StubServer.start(port) from tests, or main(port, seed file) from the shell.
 */
package com.seldeto.medicalcare.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request reaches handle: paths containing /files/ are served from Backend.file, and any
 * other request merges its query string, then its urlencoded or multipart body, into one map, so a
 * body value replaces a query value with the same key. The action name is the last path segment
 * minus .action, or the path from appdemo/ on; Backend.handle's reply is sent as JSON when it is a
 * JsonElement, else as HTML, and any exception becomes a status-200 JSON error body. Each start
 * stops the previous server and replaces both static fields; smsCode and stored throw
 * NullPointerException before the first start.
 */
public class StubServer {
    private static HttpServer server;
    private static Backend backend;

    /** One uploaded file part. */
    static class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with the seed data on the class path or in stubs/server/seed.json; returns "http://127.0.0.1:PORT/app/". */
    public static String start(int port) throws IOException {
        return start(port, null);
    }

    /** As start(int), with the seed data read from the given file (null = default). */
    public static synchronized String start(int port, String seedFile) throws IOException {
        stop();
        backend = new Backend(readSeed(seedFile), Files.createTempDirectory("medicalcare-files"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "medicalcare-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
    }

    /** The last SMS code sent to a phone: what the user would read on the phone (the server also logs it). */
    public static String smsCode(String phone) {
        return backend.smsCode(phone);
    }

    /** The records the server keeps under a name, e.g. "liveRoom" (what the operator would see). */
    public static List<? extends Map<String, Object>> stored(String entity) {
        return backend.t(entity);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String base = start(port, args.length > 1 ? args[1] : null);
        System.out.println("medicalcare stand-in server: " + base);
        Thread keep = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException ignored) {
            }
        });
        keep.start();
    }

    private static String readSeed(String file) throws IOException {
        if (file != null) {
            return new String(Files.readAllBytes(Path.of(file)), StandardCharsets.UTF_8);
        }
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in != null) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
        return new String(Files.readAllBytes(Path.of("stubs/server/seed.json")), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/app/";
            int f = path.indexOf("/files/");
            if (f >= 0) {
                byte[] data = backend.file(path.substring(f + 7));
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type != null ? type : "application/octet-stream", data);
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            List<Upload> files = new ArrayList<>();
            parseUrlencoded(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.startsWith("multipart/")) {
                parseMultipart(body, ctype, params, files);
            } else if (body.length > 0) {
                parseUrlencoded(new String(body, StandardCharsets.UTF_8), params);
            }
            String name = path.contains("/appdemo/") ? path.substring(path.indexOf("/appdemo/") + 1) // the live-video cloud's demo rooms
                    : path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
            Object reply = backend.handle(name, params, files, base);
            System.out.println("[server] " + name + " " + params.keySet() + (files.isEmpty() ? "" : " +" + files.size() + " file(s)"));
            if (reply instanceof JsonElement) {
                send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "text/html; charset=UTF-8", String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "{\"flag\":false,\"msg\":\"服务器异常\"}";
            send(ex, 200, "application/json; charset=UTF-8", msg.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parseUrlencoded(String s, Map<String, String> params) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)");

    private static void parseMultipart(byte[] body, String ctype, Map<String, String> params, List<Upload> files) {
        String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps bytes 1:1, so binary parts survive the split
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || part.startsWith("--")) {
                continue;
            }
            String head = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            Matcher n = NAME.matcher(head);
            if (!n.find()) {
                continue;
            }
            Matcher fn = FILENAME.matcher(head);
            if (fn.find()) {
                files.add(new Upload(fn.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                Matcher cs = CHARSET.matcher(head);
                Charset c = cs.find() && !cs.group(1).equalsIgnoreCase("US-ASCII") ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
                params.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), c));
            }
        }
    }
}
