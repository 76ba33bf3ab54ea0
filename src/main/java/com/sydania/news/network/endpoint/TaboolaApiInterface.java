/*
 * A Retrofit declaration that fetches recommendations for the publisher placed in the path. App,
 * placement, source, user session and device details are sent as query parameters with dotted
 * names.
 */
package com.sydania.news.network.endpoint;

import com.sydania.news.api.response.SessionResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TaboolaApiInterface
{
	/**
	 * The boolean visible is sent as the text true or false.
	 */
	@GET("json/{publisherId}/recommendations.get")
	Call<SessionResponse> getRecommendations
    (
      @Path("publisherId") String publisherId,
      @Query("app.type") String type,
	    @Query("app.apikey") String apiKey,
	    @Query("placement.rec-count") int recCount,
	    @Query("placement.organic-type") String organic_type,
	    @Query("placement.visible") boolean visible,
      @Query("source.type") String source_type,
	    @Query("source.id") String source_id,
	    @Query("source.url") String source_url,
	    @Query("user.session") String session,
      @Query("device.id") String deviceid
    );

 }
