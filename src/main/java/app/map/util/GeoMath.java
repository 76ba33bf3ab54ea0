package app.map.util;

import android.content.Context;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;
import com.sydania.news.network.HttpFetcher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

import radar.exception.RadarException;

/**
 * Geometry, network and text helpers of the map framework.
 */
public final class GeoMath {
    /**
     * Mean Earth radius; every distanceKm result scales with it.
     */
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double TWO_PI = 2 * Math.PI;

    private GeoMath() {
    }

    /**
     * @return the MD5 digest of the text as 32 lower-case hex digits, or null for null
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // UTF-8 fixes the bytes hashed, so the result does not depend on the platform's
            // default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xFF turns the signed byte into 0..255, e.g. -1 becomes 255 and is written
                // "ff".
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MOBILE while the active network is a mobile one, WIFI otherwise.
     */
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connection manager or no active network counts as WIFI, not MOBILE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Every type other than mobile, ethernet included, reports WIFI.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.MOBILE : NetworkType.WIFI;
    }

    /**
     * Great-circle distance in kilometres (haversine).
     */
    public static double distanceKm(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1.0, ...) keeps rounding from pushing asin past 1, which would give NaN for nearly
        // opposite points. One degree of latitude gives about 111.19 km.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /**
     * Fetches the text at the URL (through ServerOverride, by HttpFetcher), decoded with the given
     * charset.
     *
     * @throws RadarException when the server can't be reached or answers other than 200
     */
    public static String fetchText(String url, String charset) throws RadarException {
        final AtomicInteger code = new AtomicInteger();
        try {
            final byte[] data = HttpFetcher.fetchContentAsBytes(url, 25000, 25000, code);
            // A null body fails as well, even with status 200.
            if (data == null || code.get() != HttpURLConnection.HTTP_OK) {
                throw new RadarException("fetchText :: HTTP " + code.get() + " for " + url);
            }
            // An unknown charset name throws UnsupportedEncodingException, an IOException, so it
            // also becomes a RadarException.
            return new String(data, charset);
        } catch (IOException e) {
            throw new RadarException("fetchText :: failed to read " + url, e);
        }
    }

    /**
     * Angle in radians of the direction from base to point, in (-PI, PI].
     */
    public static double angle(PointF base, PointF point) {
        // A point at larger x than base gives 0; a point at larger y gives PI/2.
        return Math.atan2(point.y - base.y, point.x - base.x);
    }

    /**
     * The same angle in [0, 2 PI).
     */
    public static double normalizeAngle(double angle) {
        // Java's % keeps the sign of the dividend, so negative results need 2 PI added, e.g. -PI/2
        // becomes 3 PI/2.
        double a = angle % TWO_PI;
        return a < 0 ? a + TWO_PI : a;
    }

    /**
     * Writes into out the point at the given angle (radians) and radius around center.
     */
    public static void pointOnCircle(PointF center, double angle, float radius, PointF out) {
        // Uses the same convention as angle, so pointOnCircle(base, angle(base, p), r, out) lies
        // on the line from base to p.
        out.set((float) (center.x + radius * Math.cos(angle)), (float) (center.y + radius * Math.sin(angle)));
    }
}
