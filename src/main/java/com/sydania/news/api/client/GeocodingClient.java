/*
 * Builds one Retrofit instance on first use, with the geocoding API's base URL, a Gson converter
 * and the HTTP client from ServerOverride, and returns that same instance on every later call.
 */
package com.sydania.news.api.client;

import com.sydania.news.network.ServerOverride;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily built single Retrofit client for the Google geocoding API (GoogleApiInterface), using
 * Gson.
 */
public class GeocodingClient {
    private static Retrofit retrofit = null;

    /**
     * Synchronized so two first calls at once cannot build two clients.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://maps.googleapis.com/maps/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(ServerOverride.client())
                    .build();
        }
        return retrofit;
    }
}
