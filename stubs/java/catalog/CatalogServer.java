// Stand-in for the catalog server behind https://catalog.example, which can't be had here: a
// static HTTPS file server on 127.0.0.1:443 that serves the folder stubs/catalog at the URL paths
// that the app uses (/static/...). On first start it makes its own self-signed certificate for
// catalog.example with keytool (target/catalog.p12), which the JVM that calls it trusts through
// -Djavax.net.ssl.trustStore; the name points here through -Djdk.net.hosts.file=stubs/catalog/hosts.
// Run it by itself from the project folder: java stubs/java/catalog/CatalogServer.java
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatalogServer {

    static final File ROOT = new File("stubs/catalog");
    static final File KEY_STORE = new File("target/catalog.p12");
    static final String PASSWORD = "changeit";

    private static HttpsServer server;

    public static void main(String[] args) throws Exception {
        System.out.println(start() ? "catalog stand-in serving https://catalog.example/static/ on 127.0.0.1:443"
                : "catalog stand-in already running");
    }

    /**
     * Starts the server unless this class or another process already serves the port; a second
     * start is harmless. Returns whether this call started it.
     */
    public static synchronized boolean start() throws Exception {
        if (server != null) {
            return false;
        }
        if (!KEY_STORE.exists()) {
            makeCertificate();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return false;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", CatalogServer::serve);
        server.start();
        return true;
    }

    /** Stops a server that this class started, so that the catalog is unreachable. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void makeCertificate() throws Exception {
        KEY_STORE.getParentFile().mkdirs();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "catalog",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=catalog.example", "-ext", "SAN=dns:catalog.example",
                "-storetype", "PKCS12", "-keystore", KEY_STORE.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed to make " + KEY_STORE);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(ROOT, path);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
