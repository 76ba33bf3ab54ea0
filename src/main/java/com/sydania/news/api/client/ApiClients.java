/*
 * Caches one Retrofit instance per service name, each backed by an OkHttp client with fixed
 * timeouts, a retry interceptor and the ServerOverride interceptor. getClient looks in the shared
 * map and builds an instance only on a miss, against the base URL picked by baseUrlFor. Both
 * getClient overloads are static and synchronized, so they share one lock over the map.
 */
package com.sydania.news.api.client;

import android.util.Log;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.sydania.news.network.ServerOverride;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClients {
    private final static String FRANKLY_PLATFORM_WS = "frankly_platform";
    private final static String AMS_PROD = "ams_prod";
    private final static String AMS_DSYS = "ams_dsys";
    private final static String AMD_DUA = "amd_dua";
    private final static String DYNAMIC = "dynamic";
    /**
     * Keyed by the service name given to getClient. No code here removes entries, so the first
     * build for a name fixes its retry count and later retryCount values for that name have no
     * effect.
     */
    private static HashMap<String,Retrofit> retrofitClients = new HashMap<String, Retrofit>();


    /**
     * Unknown names fall back to the placeholder base URL, as the dynamic name does; a null name
     * throws from the String switch.
     */
    private static String baseUrlFor(String serviceType){
        String baseUrl = "https://www.example.com/";
        switch (serviceType){
            case FRANKLY_PLATFORM_WS:
                baseUrl = "https://platform.newsvendor.example/";
                break;
            case AMD_DUA:
                baseUrl = "https://parse-dua1.newsvendor.example/";
                break;
            case AMS_PROD:
                baseUrl = "https://parse.newsvendor.example/";
                break;
            case AMS_DSYS:
                baseUrl = "https://parse-dsys1.newsvendor.example/";
                break;
            case DYNAMIC:
                baseUrl = "https://www.example.com/";
                break;
        }

        return baseUrl;
    }

    public static synchronized Retrofit getClient(String client) {
        // A retryCount of 1 means a single attempt with no retries.
        return getClient(client, 1);
    }


    /**
     * retryCount is the total number of attempts, not the extra ones; with zero or less the loop
     * never runs and the interceptor throws without sending anything.
     */
    public static synchronized Retrofit getClient(String client, final int retryCount) {
        Retrofit retrofit = retrofitClients.get(client);

        Interceptor retryInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Response response = null;

                boolean responseOK = false;
                int tryCount = 0;

                // Stops at the first 2xx response; for example, with 3 attempts and responses 500,
                // 500, 200, it returns the 200 once tryCount reaches 3.
                while (!responseOK && tryCount < retryCount) {
                    try {
                        // OkHttp makes no new request while the previous response is open.
                        if (response != null) { response.close(); response = null; }
                        response = chain.proceed(request);
                        responseOK = response.isSuccessful();
                    } catch (Exception e) {
                        Log.d("intercept", "Request is not successful - " + tryCount);
                    }finally{
                        tryCount++;
                    }

                }

                // After exhausting attempts this returns the last unsuccessful response; if the
                // last attempt threw, the call fails.
                if (response == null) throw new IOException("Request is not successful");
                return response;
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        // Added before the override interceptor, so each attempt from the retry loop passes
        // through it again.
        builder.addInterceptor(retryInterceptor);
        builder.addInterceptor(ServerOverride.interceptor());

        OkHttpClient okClient = builder.build();

        // The OkHttp client built above is used only when no instance is cached yet.
        if (retrofit == null){
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrlFor(client))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okClient)
                    .build();

            retrofitClients.put(client,retrofit);
        }

        return retrofit;
    }
}
