/*
 * Retrofit endpoint that fetches city matches for a query placed in the URL path plus an affiliate
 * id, returning name-value pairs.
 */
package com.sydania.news.core.network.endpoint;

import com.sydania.news.network.param.NameValuePair;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FRNWeatherApiInterface {

    @GET("cities/{query}")
    Call<List<NameValuePair>> getLocations(@Path("query") String query, @Query("affiliate-id") String affiliateId);

}
