/*
 * Adapts OkHttp's Callback to two abstract hooks: onSucceeded, which gets the whole body as bytes,
 * and onFailed. When built with true, both are delivered through a Handler taken from
 * HttpUtils.getMainHandler; otherwise they run on the thread OkHttp calls back on. After each hook
 * returns, the response goes to HttpUtils.closeResponse in the same runnable or call.
 */
package app.weather.tiles;

import android.os.Handler;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

abstract class MainThreadCallback implements Callback {
    private Handler handler;

    public MainThreadCallback(boolean inMainThread) {
        if (inMainThread) {
            handler = HttpUtils.getMainHandler();
        }
        else {
            handler = null;
        }
    }

    /**
     * response is null when the call itself failed, and non-null for a bad status or an unreadable
     * body.
     */
    private void dispatchFailure(final Call call, final Response response, final IOException e) {
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    onFailed(call, response, e);
                    HttpUtils.closeResponse(response);
                }
            });
        }
        else {
            onFailed(call, response, e);
            HttpUtils.closeResponse(response);
        }
    }

    private void dispatchResponse(final Call call, final Response response, final byte [] data) {
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    onSucceeded(call, response, data);
                    HttpUtils.closeResponse(response);
                }
            });
        }
        else {
            onSucceeded(call, response, data);
            HttpUtils.closeResponse(response);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        dispatchFailure(call, null, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is read in full here, on OkHttp's thread, before any hand-off, and a read error
        // becomes a failure that carries this response. A non-2xx status, such as 404, becomes an
        // IOException whose message includes the response.
        if (response.isSuccessful()) {
            try {
                dispatchResponse(call, response, response.body().bytes());
            }
            catch (IOException e) {
                dispatchFailure(call, response, e);
            }
        }
        else {
            dispatchFailure(call, response, new IOException("Unexpected code " + response));
        }
    }

    public abstract void onFailed(Call call, Response response, IOException e);
    public abstract void onSucceeded(Call call, Response response, byte [] data);
}
