/*
 * Stand-in for the store's details page, which cannot be reached here. Installed as the https
 * handler of the run, it answers https://play.google.com/store/apps/details?id=PACKAGE with a
 * page holding that package's version, as set by setVersion, and 404 for any other address. The
 * page is only read: a request set for output, which Android sends as a POST, gets 405.
 */
package store;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorePage extends URLStreamHandler {

    private static final Map<String, String> VERSIONS = new ConcurrentHashMap<>();
    private static boolean installed;

    /** Makes this the https handler of the whole run; once per JVM. */
    public static synchronized void install() {
        if (!installed) {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new StorePage() : null);
            installed = true;
        }
    }

    /** The version the page gives for the package; null takes the page away. */
    public static void setVersion(String packageName, String version) {
        if (version == null) {
            VERSIONS.remove(packageName);
        } else {
            VERSIONS.put(packageName, version);
        }
    }

    @Override
    protected URLConnection openConnection(URL url) {
        return new HttpURLConnection(url) {
            private byte[] page;

            @Override
            public void connect() {
                if (connected) {
                    return;
                }
                String query = url.getQuery();
                String version = "play.google.com".equals(url.getHost()) && "/store/apps/details".equals(url.getPath())
                        && query != null && query.startsWith("id=") ? VERSIONS.get(query.substring(3)) : null;
                responseCode = doOutput ? HTTP_BAD_METHOD : version == null ? HTTP_NOT_FOUND : HTTP_OK;
                page = responseCode != HTTP_OK ? null : ("<html><body><div class=\"details\">\n"
                        + "<div class=\"title\">Version actuelle</div><div class=\"content\" itemprop=\"softwareVersion\">"
                        + version + "</div>\n<div class=\"title\">Version d'Android requise</div>"
                        + "<div class=\"content\" itemprop=\"operatingSystems\">4.1 ou version ultérieure</div>\n"
                        + "</div></body></html>\n").getBytes(StandardCharsets.UTF_8);
                connected = true;
            }

            @Override
            public int getResponseCode() {
                connect();
                return responseCode;
            }

            @Override
            public InputStream getInputStream() throws FileNotFoundException {
                connect();
                if (page == null) {
                    throw new FileNotFoundException(url.toString());
                }
                return new ByteArrayInputStream(page);
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
