package standin;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Starts the indoor-map library's Parse server when it does not answer: runs stubs/parse/start.sh
 * (the real parse-server on PostgreSQL, seeded with the sample building; README, "Parse server"),
 * which installs what is missing. Listens on 127.0.0.1:1337, the default of the app setting
 * ipsmap_parse_server_url.
 */
public final class ParseServer {
    public static final String URL = "http://127.0.0.1:1337/parse";
    private static boolean started;

    private ParseServer() {}

    public static synchronized void start() throws Exception {
        if (started || isUp()) {
            started = true;
            return;
        }
        File script = new File(System.getProperty("user.dir"), "stubs/parse/start.sh");
        Process p = new ProcessBuilder("bash", script.getPath()).inheritIO().start();
        if (p.waitFor() != 0 || !isUp())
            throw new IllegalStateException("the Parse server did not start: " + script);
        started = true;
    }

    private static boolean isUp() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(URL + "/health").openConnection();
            c.setConnectTimeout(1000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() == 200;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
