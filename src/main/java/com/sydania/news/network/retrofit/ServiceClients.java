/*
 * Caches one Retrofit client per service name. Each client is built on first request from a base
 * URL in a static table holding two names, plus the HTTP client from ServerOverride. Both
 * getClient overloads are synchronized, and the one-argument form adds the Gson converter.
 */
package com.sydania.news.network.retrofit;

import com.sydania.news.network.ServerOverride;

import java.util.HashMap;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceClients {
    private static HashMap<String, Retrofit> clientsByName;
    private static HashMap<String, String> baseUrlsByName;

    static {
        clientsByName = new HashMap<>();
        baseUrlsByName = new HashMap<>();

        baseUrlsByName.put("dynamic", "https://www.example.com/");
        baseUrlsByName.put("frankly_platform", "https://platform.newsvendor.example/");
    }

    public static synchronized Retrofit getClient(String serviceName) {
        return getClient(serviceName, true);
    }

    /**
     * useGsonConverter applies only when the client for that name is first built; later calls
     * return the cached client whatever the flag says.
     */
    public static synchronized Retrofit getClient(String serviceName, boolean useGsonConverter) {
        Retrofit client = clientsByName.get(serviceName);

        if (client == null) {
            String baseUrl = baseUrlsByName.get(serviceName);
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(ServerOverride.client());

            if (useGsonConverter) {
                builder.addConverterFactory(GsonConverterFactory.create());
            }

            client = builder.build();
            clientsByName.put(serviceName, client);
        }

        return client;
    }
}
