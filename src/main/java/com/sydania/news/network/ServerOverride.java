package com.sydania.news.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one setting that points every server the app calls at another place, such as the stand-ins
 * in stubs/ on this machine: the system property {@value #PROPERTY}, a base URL like
 * http://127.0.0.1:8089. With it set, https://host/path?query is fetched as
 * {base}/host/path?query; unset, every URL goes out as written.
 */
public final class ServerOverride {
    public static final String PROPERTY = "news.server.override";

    private static OkHttpClient client;

    private ServerOverride() {
    }

    /** The URL to fetch for the given one. */
    public static String url(String url) {
        // Read on every call, so setting or clearing the property takes effect on the next request
        // without a new client.
        String base = System.getProperty(PROPERTY);
        // An empty value counts as unset. A URL already under base passes unchanged, so a
        // rewritten request is never prefixed twice.
        if (base == null || base.isEmpty() || url == null || url.startsWith(base)) {
            return url;
        }
        int scheme = url.indexOf("://");
        // URLs without a scheme pass through as written.
        if (scheme < 0) {
            return url;
        }
        int start = scheme + 3;
        int end = start;
        // The authority ends at the first /, ? or #.
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        String host = url.substring(start, end);
        int at = host.lastIndexOf('@');
        if (at >= 0) {
            host = host.substring(at + 1);
        }
        int port = host.indexOf(':');
        if (port >= 0) {
            host = host.substring(0, port);
        }
        String rest = url.substring(end);
        return base + "/" + host + (rest.startsWith("/") ? rest : "/" + rest);
    }

    /** Rewrites each request's URL by {@link #url(String)}. */
    public static Interceptor interceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String original = request.url().toString();
                String target = url(original);
                // The request is rebuilt only when the URL changed.
                if (!target.equals(original)) {
                    request = request.newBuilder().url(target).build();
                }
                return chain.proceed(request);
            }
        };
    }

    /** A shared client for the Retrofit services that name no client of their own. */
    public static synchronized OkHttpClient client() {
        // Built on first use and kept for the life of the process; the lock makes concurrent first
        // callers share one client.
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(interceptor()).build();
        }
        return client;
    }
}
