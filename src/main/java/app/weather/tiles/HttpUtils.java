package app.weather.tiles;

import android.os.Handler;
import android.os.Looper;

import com.sydania.news.network.ServerOverride;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP helpers of the tile loading.
 */
public final class HttpUtils {

    /**
     * Made on first use and shared from then on.
     */
    private static Handler mainHandler;

    private HttpUtils() {
    }

    /**
     * Synchronized so that threads racing on first use still end up sharing one handler on the
     * main looper.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Null-safe.
     */
    public static void closeResponse(Response response) {
        if (response != null) {
            response.close();
        }
    }

    /**
     * A client derived from the given one, with the given connect and read timeout.
     */
    public static OkHttpClient createClient(OkHttpClient config, int timeoutMillis) {
        // Every client made here carries the ServerOverride interceptor. The client passed in is
        // left unchanged, and the derived one shares its connection pool.
        return config.newBuilder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .addInterceptor(ServerOverride.interceptor())
                .build();
    }

    public static void disableCache(Request.Builder builder) {
        builder.cacheControl(CacheControl.FORCE_NETWORK);
    }

    /**
     * @return the body of a successful response, or null when the request fails or is answered
     *         with an error code
     */
    public static byte[] fetchBytes(OkHttpClient client, Request request) {
        Response response = null;
        try {
            response = client.newCall(request).execute();
            ResponseBody body = response.body();
            // An error status or a missing body gives null, the same as a failed call. The body is
            // read in full before the finally block closes the response.
            return response.isSuccessful() && body != null ? body.bytes() : null;
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on every path, including after body.bytes(), so the response is always
            // released.
            closeResponse(response);
        }
    }
}
