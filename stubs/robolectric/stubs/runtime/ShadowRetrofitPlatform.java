/*
 * Stands in for the device that Retrofit looks for: on a phone (the Dalvik/ART VM) Retrofit hands
 * an enqueued call's callback to the main thread, as the app's callbacks that touch views expect;
 * on the JVM under Robolectric it would call back on OkHttp's own threads. Handed in as a shadow
 * of retrofit2.Platform by tests that name it (with retrofit2 among their instrumented packages).
 */
package stubs.runtime;

import java.lang.reflect.Constructor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {

    @Implementation
    protected static Object findPlatform() throws ReflectiveOperationException {
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        return android.newInstance();
    }
}
