/*
 * A Retrofit declaration for reverse geocoding. It sends latlng and sensor as query values and
 * returns a GeocodeResponse.
 */
package com.sydania.news.network.endpoint;

import com.sydania.news.api.response.GeocodeResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleApiInterface
{
    @GET("geocode/json")
    Call<GeocodeResponse> getAddress(
            @Query("latlng") String place,
            @Query("sensor") String sensor
    );
}
