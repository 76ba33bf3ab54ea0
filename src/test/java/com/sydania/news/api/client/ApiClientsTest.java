/*
 * Builds Retrofit services from ApiClients clients with retry counts of 1 and 3, and fetches a
 * site config from a host whose handler answers 503 to its first two requests and 200 after that.
 * The shared counter shows how many requests each client sent before returning.
 */
package com.sydania.news.api.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sydania.news.ServerRule;
import com.sydania.news.core.network.endpoint.FranklyApiInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;
import retrofit2.Response;

/** The OkHttp client ApiClients builds tries a failing request again, up to the retry count. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientsTest {
    private final AtomicInteger requests = new AtomicInteger();
    /** Fails the first two requests it gets, then answers. */
    @Rule
    public final ServerRule standIn = new ServerRule(server -> server.register("flaky.example", exchange -> {
        // incrementAndGet counts this request first, so requests 1 and 2 get 503 and request 3
        // gets ok.
        if (requests.incrementAndGet() <= 2) {
            exchange.respond(503, "text/plain", "busy");
        } else {
            exchange.respond(200, "text/plain", "ok");
        }
    }));

    @Test
    public void retriesUntilSuccessOrTheRetryCountIsSpent() throws Exception {
        Response<ResponseBody> once = ApiClients.getClient("ams_dsys", 1).create(FranklyApiInterface.class)
                .getSiteConfig("https://flaky.example/config").execute();
        assertEquals(503, once.code());
        // With a count of 1, the first 503 comes back as the response and no retry is sent.
        assertEquals(1, requests.get());

        // Reset so the next client meets the same two failures.
        requests.set(0);
        Response<ResponseBody> thrice = ApiClients.getClient("ams_prod", 3).create(FranklyApiInterface.class)
                .getSiteConfig("https://flaky.example/config").execute();
        assertTrue(thrice.isSuccessful());
        assertEquals("ok", thrice.body().string());
        // Three requests: two 503s, each retried, then the third succeeding.
        assertEquals(3, requests.get());
    }
}
