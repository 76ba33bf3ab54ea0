/*
 * Stand-in for what Retrofit finds on a device: there it sees the Android VM and hands each
 * enqueued call's answer to the main thread, where the app's callbacks touch views. On the test
 * VM it would call back on OkHttp's thread; this shadow gives it the device's main thread instead.
 */
package stubs.retrofit;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        // Main thread on any VM, not only Android's.
        Handler mainThread = new Handler(Looper.getMainLooper());
        return mainThread::post;
    }
}
