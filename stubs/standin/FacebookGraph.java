// Stand-in for the Facebook Graph API (https://graph.facebook.com/v2.5/<id> profiles and /<id>/picture) on
// 127.0.0.1:443, with a self-signed certificate for graph.facebook.com (graph.p12) that this JVM is told to trust.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FacebookGraph {
    public static final int PORT = 443;
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final Map<String, JSONObject> profiles = new HashMap<>();
    private static boolean started;

    private FacebookGraph() {
    }

    /** The key store sits beside this file in stubs/standin/ (found from the project's hosts file setting). */
    private static File keyStore() {
        String hosts = System.getProperty("jdk.net.hosts.file");
        File base = hosts == null ? new File(".") : new File(hosts).getAbsoluteFile().getParentFile();
        return new File(base, "stubs/standin/graph.p12");
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            File file = keyStore();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // The app's HTTPS clients trust this certificate (and only what this store holds).
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", FacebookGraph::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-graph");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("Graph stand-in cannot start", e);
        }
    }

    /** A Facebook account the sign-in stand-in knows: its Graph profile answers from then on. */
    public static synchronized void addProfile(long id, String name, String firstName) {
        try {
            profiles.put(String.valueOf(id), new JSONObject().put("id", String.valueOf(id)).put("name", name)
                    .put("first_name", firstName).put("locale", "en_US"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // GET /v2.5/<id>: the profile; GET /<id>/picture: a small PNG; an unknown id gets Graph's error answer
    private static void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        // This stub ignores the query string, so the access_token and fields parameters change
        // nothing and every known profile answers with id, name, first_name and locale; Graph
        // requires an access token for a profile and, by default, returns only id and name unless
        // fields asks for more.
        String id = parts[0].startsWith("v") && parts.length > 1 ? parts[1] : parts[0];
        JSONObject profile;
        synchronized (FacebookGraph.class) {
            profile = profiles.get(id);
        }
        if (profile == null) {
            Http.sendText(ex, 404, "application/json", "{\"error\":{\"message\":\"Unsupported get request. Object with ID '"
                    + id + "' does not exist\",\"type\":\"GraphMethodException\",\"code\":100}}");
        } else if (parts[parts.length - 1].equals("picture")) {
            // The picture comes back here directly as PNG bytes, whereas Graph by default answers
            // /<id>/picture with a redirect to the image.
            Http.send(ex, 200, "image/png", ApiServer.png(ex.getRequestURI().getPath()));
        } else {
            Http.sendText(ex, 200, "application/json", profile.toString());
        }
    }
}
