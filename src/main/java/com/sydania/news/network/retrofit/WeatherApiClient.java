/*
 * Lazily builds one shared Retrofit client for a fixed versioned weather API base URL, with a Gson
 * converter and the HTTP client from ServerOverride. The method is synchronized, so concurrent
 * first calls build only one client.
 */
package com.sydania.news.network.retrofit;

import com.sydania.news.network.ServerOverride;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WeatherApiClient {

    private static Retrofit weatherApiClient = null;

    public static synchronized Retrofit getClient() {
        if (weatherApiClient == null) {
            weatherApiClient = new Retrofit.Builder()
                    .baseUrl("https://weatherapi.newsvendor.example/v1.0/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(ServerOverride.client())
                    .build();
        }

        return weatherApiClient;
    }
}
