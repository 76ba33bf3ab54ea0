/*
 * Lazily builds one Retrofit client per service name and caches it in a static map, so repeated
 * calls return the same instance. The base URL comes from a fixed switch, the HTTP client from
 * ServerOverride, and the converter is Gson for conditions and SimpleXml for every other name.
 * getClient is synchronized, which keeps the shared map consistent across threads.
 */
package com.sydania.news.network.retrofit;

import com.sydania.news.network.ServerOverride;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class FeedClients {
    private static HashMap<String, Retrofit> clientsByName;

    static {
        clientsByName = new HashMap<>();
    }

    /**
     * Only conditions and alerts map to a URL; any other name gets an empty string.
     */
    private static String baseUrlFor(String serviceName) {
        String result = "";

        switch (serviceName) {
            case "conditions": {
                result = "https://skywisefeeds.wdtinc.com/";
                break;
            }

            case "alerts": {
                result = "http://weather.wdtinc.com/";
                break;
            }
        }

        return result;
    }

    public static synchronized Retrofit getClient(String serviceName) {
        Retrofit client = clientsByName.get(serviceName);

        if (client == null) {
            String baseUrl = baseUrlFor(serviceName);
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(ServerOverride.client());

            // conditions are served as JSON, everything else as XML
            if (StringUtils.equals(serviceName, "conditions")) {
                builder.addConverterFactory(GsonConverterFactory.create());
            } else {
                builder.addConverterFactory(SimpleXmlConverterFactory.create());
            }

            client = builder.build();
            // The converter and URL are fixed at this first build for the name.
            clientsByName.put(serviceName, client);
        }

        return client;
    }
}
