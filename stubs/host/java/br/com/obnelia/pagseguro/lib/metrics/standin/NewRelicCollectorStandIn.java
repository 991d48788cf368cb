package br.com.obnelia.pagseguro.lib.metrics.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the New Relic mobile collector that LibMetrics v1 posts its harvests to: it takes
 * POST /mobile/v3/data carrying an application token, keeps the analytics events of each harvest,
 * and answers 200; a harvest without a token, or one the test said to refuse, gets 403. The agent
 * posts over HTTPS only, so the collector makes itself a key for 127.0.0.1 with the JDK's keytool
 * and hands out a client context that trusts it.
 */
public final class NewRelicCollectorStandIn {

    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final KeyStore keys;
    private final List<JSONObject> events = new ArrayList<>();
    private volatile boolean refusing;

    public NewRelicCollectorStandIn() throws IOException, GeneralSecurityException, InterruptedException {
        keys = makeKeys();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/mobile/v3/data", this::harvest);
        server.start();
    }

    private static KeyStore makeKeys() throws IOException, GeneralSecurityException, InterruptedException {
        File file = new File(Files.createTempDirectory("collector").toFile(), "collector.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "collector", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    /** host:port of the collector, for the library's collector setting. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** A TLS context that trusts this collector's key, for the clients posting to it. */
    public SSLContext clientContext() throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        return tls;
    }

    /** Makes the collector refuse (403) every harvest until called with false. */
    public void refuse(boolean refusing) {
        this.refusing = refusing;
    }

    /** The analytics events taken so far, in order. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void harvest(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("X-App-License-Key");
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (refusing || token == null || token.isEmpty()) {
            status = 403;
        } else {
            try {
                keepEvents(new JSONArray(read(exchange)));
                status = 200;
            } catch (Exception e) {
                status = 400;
            }
        }
        byte[] body = (status == 200 ? "{}" : "").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        InputStream in = exchange.getRequestBody();
        if ("deflate".equals(encoding)) {
            in = new InflaterInputStream(in);
        } else if ("gzip".equals(encoding)) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    // The harvest is a JSON array; its analytics events are the objects that carry an eventType.
    private synchronized void keepEvents(JSONArray harvest) {
        for (int i = 0; i < harvest.length(); i++) {
            JSONArray part = harvest.optJSONArray(i);
            for (int j = 0; part != null && j < part.length(); j++) {
                JSONObject event = part.optJSONObject(j);
                if (event != null && event.has("eventType")) {
                    events.add(event);
                }
            }
        }
    }
}
