package net;

import java.net.URI;

/**
 * The addresses of the app's servers are settings: the system property "endpoint.HOST" (for
 * example -Dendpoint.time.example=http://127.0.0.1:8080) replaces the scheme, host and port of
 * every address on HOST, keeping its path and query. Without the property the address is used as
 * written.
 */
public final class Endpoints {
    private Endpoints() {}

    public static String resolve(String url) {
        URI uri = URI.create(url);
        // A URL without a host, such as a relative one, is always returned unchanged.
        String base = uri.getHost() == null ? null : System.getProperty("endpoint." + uri.getHost());
        if (base == null || base.isEmpty()) {
            return url;
        }
        String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            rest += "?" + uri.getRawQuery();
        }
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }
}
