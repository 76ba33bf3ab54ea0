package com.sydania.news.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;

public class HttpFetcher {

    /**
     * Loads content as a string via Http connection. Connect timeout and read timeout are
     * 25000 milliseconds each.
     *
     * @param contentUrl - url of a resource
     * @return loaded string, or null if loading failed
     * @throws IOException if the url is malformed or the connection cannot be opened.
     */
    public static String fetchContent(String contentUrl) throws IOException {
        byte[] data = fetchContentAsBytes(contentUrl, 25000, 25000, null);
        if (data == null) {
            return null;
        }

        return IOUtils.toString(data, "utf-8");
    }

    public static byte[] fetchContentAsBytes(String contentUrl) throws IOException {
        return fetchContentAsBytes(contentUrl, 25000, 25000, null);
    }

    /**
     * Loads byte array from the resource specified by the contentUrl. Follows a 301, 302 or 303 redirect.
     *
     * @param contentUrl - url of a resource
     * @return if successfully loaded - content as a byte array otherwise - null.
     * @throws IOException if the url is malformed or the connection cannot be opened.
     */
    public static byte[] fetchContentAsBytes(String contentUrl, int connectionTimeout, int readTimeout, AtomicInteger resultCode) throws IOException {
        // Sets a process-wide system property, so it affects every later connection in the app and
        // not only this one.
        System.setProperty("http.keepAlive", "false");
        URL url = new URL(ServerOverride.url(contentUrl));
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

        try {
            httpConnection.setConnectTimeout(connectionTimeout);
            httpConnection.setReadTimeout(readTimeout);
            httpConnection.setDoInput(true);

            httpConnection.setInstanceFollowRedirects(true);
            // This static setter changes the default for all HttpURLConnection instances created
            // afterwards.
            HttpURLConnection.setFollowRedirects(true);

            int responseCode = httpConnection.getResponseCode();
            // Only a single hop is followed by hand; a second redirect in a row is read as the
            // final response.
            boolean needToRedirect = responseCode != HttpURLConnection.HTTP_OK && (responseCode == 302 || responseCode == 303 || responseCode == 301);

            if (needToRedirect) {
                // get redirect url from "location" header field
                String newUrl = httpConnection.getHeaderField("Location");
                // This connection replaces the reference, so the finally block disconnects only
                // the redirected connection and never the first one.
                httpConnection = (HttpURLConnection) new URL(newUrl).openConnection();
                httpConnection.setConnectTimeout(connectionTimeout);
                httpConnection.setReadTimeout(readTimeout);
                httpConnection.setDoInput(true);
            }

            // Receives the status of the final connection, after any redirect.
            if (null != resultCode) {
                resultCode.set(httpConnection.getResponseCode());
            }

            byte[] data = IOUtils.toByteArray(new AutoCloseInputStream(httpConnection.getInputStream()));
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            httpConnection.disconnect();
        }
    }

    public static String fetchContent(String contentUrl, AtomicInteger resultCode) throws IOException {
        return fetchContent(contentUrl, 25000, 25000, resultCode);
    }

    /**
     * Loads content as a string via Http connection (follows a 301, 302 or 303 redirect)
     *
     * @param contentUrl        - url of a resource.
     * @param connectionTimeout - connection timeout
     * @param readTimeout       - read timeout
     * @return loaded string, or null if loading failed
     * @throws IOException if the url is malformed or the connection cannot be opened.
     */
    public static String fetchContent(String contentUrl, int connectionTimeout, int readTimeout, AtomicInteger resultCode) throws IOException {
        byte[] data = fetchContentAsBytes(contentUrl, connectionTimeout, readTimeout, resultCode);
        if (data == null) {
            return null;
        }

        return IOUtils.toString(data, "utf-8");
    }
}
