package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the cloud storage (AWS S3) the app uploads evidence and photos to with the AWS
 * SDK's TransferUtility: a small HTTPS server on the JDK's com.sun.net.httpserver that keeps each
 * object PUT (path-style /bucket/key, or virtual-hosted bucket.host/key) in memory and serves it
 * back on GET. Bodies the SDK signs in aws-chunked encoding are decoded. The app's string
 * aws_upload_endpoint names it (127.0.0.1:8443; the app prefixes "https://").
 *
 * Its certificate (stubs/localserver/s3-local.p12, for 127.0.0.1, localhost and the bucket hosts
 * that stubs/localserver/hosts names, tallador-uploads.127.0.0.1 and drivesafe-public.127.0.0.1) is self-signed:
 * start() also makes this JVM's default HTTPS trust it, as the device's trust store would a real
 * S3 certificate. Start it in-process with S3Server.start(port) or standalone with main.
 */
public class S3Server {

    private static final Map<Integer, S3Server> RUNNING = new HashMap<>();
    private static final String KEYSTORE = "stubs/localserver/s3-local.p12";
    private static final char[] PASSWORD = "localserver".toCharArray();

    private final HttpsServer https;
    private final Map<String, byte[]> objects = new LinkedHashMap<>();

    private S3Server(HttpsServer https) {
        this.https = https;
    }

    /** Starts the server on 127.0.0.1:port, or returns the one this JVM already runs there. */
    public static synchronized S3Server start(int port) throws IOException, GeneralSecurityException {
        S3Server running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        String keystore = Paths.get(System.getProperty("localserver.s3keystore", KEYSTORE)).toAbsolutePath().toString();
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        trust(keystore);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        S3Server s = new S3Server(https);
        https.createContext("/", s::serve);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver-s3");
            t.setDaemon(true);
            return t;
        }));
        https.start();
        RUNNING.put(s.port(), s);
        return s;
    }

    /**
     * Makes the stand-in's keystore the JVM's trust store, so the default HTTPS connections and the
     * clients that build their own trust managers from it (OkHttp, so Picasso) trust its certificate.
     */
    private static void trust(String keystore) throws GeneralSecurityException {
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory store = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        store.init((KeyStore) null);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, store.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    public void stop() {
        synchronized (S3Server.class) {
            RUNNING.remove(port());
        }
        https.stop(0);
    }

    public int port() {
        return https.getAddress().getPort();
    }

    /** Forgets every object (between tests). */
    public synchronized void reset() {
        objects.clear();
    }

    /** The stored object's bytes, or null. */
    public synchronized byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** "bucket/key" of every stored object, oldest first. */
    public synchronized List<String> keys() {
        return new ArrayList<>(objects.keySet());
    }

    private void serve(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        // virtual-hosted style: bucket.<endpoint host>/key; path style: <endpoint>/bucket/key
        String name = host.matches("[\\d.]+|localhost") ? path : host.substring(0, host.indexOf('.') + 1).replace(".", "/") + path;
        byte[] body = ex.getRequestBody().readAllBytes();
        int code = 200;
        byte[] out = new byte[0];
        synchronized (this) {
            switch (ex.getRequestMethod()) {
                case "PUT":
                    String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                    byte[] data = sha != null && sha.startsWith("STREAMING-") ? unchunk(body) : body;
                    objects.put(name, data);
                    ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                    break;
                case "GET":
                case "HEAD":
                    byte[] stored = objects.get(name);
                    if (stored == null) {
                        code = 404;
                        out = ("<Error><Code>NoSuchKey</Code><Key>" + name + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
                        ex.getResponseHeaders().set("Content-Type", "application/xml");
                    } else {
                        out = stored;
                        ex.getResponseHeaders().set("ETag", "\"" + md5(stored) + "\"");
                    }
                    break;
                case "DELETE":
                    objects.remove(name);
                    code = 204;
                    break;
                default:
                    code = 405;
            }
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) {
                os.write(out);
            }
        }
    }

    /** The data of an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" ... "0;...". */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int eol = at;
            while (body[eol] != '\r') {
                eol++;
            }
            String header = new String(body, at, eol - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            data.write(body, eol + 2, size);
            at = eol + 2 + size + 2;
        }
        return data.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server on args[0] (default 8443) and serves until the process ends. */
    public static void main(String[] args) throws Exception {
        S3Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("localserver: S3 stand-in listening on https://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }
}
