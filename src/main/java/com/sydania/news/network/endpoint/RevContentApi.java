/*
 * A Retrofit declaration of one recommendation call. It sends the API key, publisher and widget
 * ids, domain, sponsored offset and count, referer and user agent as query parameters.
 */
package com.sydania.news.network.endpoint;

import com.sydania.news.api.response.ContentResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RevContentApi
{
  @GET("v2/")
  Call<ContentResponse> getRecommendation
    (
      @Query("api_key") String apiKey,
	    @Query("pub_id") String pubId,
	    @Query("widget_id") String widgetId,
	    @Query("domain") String domain,
	    @Query("sponsored_offset") int sponsoredOffset,
	    @Query("sponsored_count") int sponsoredCount,
	    @Query("referer") String referer,
	    @Query("user_agent") String userAgent
    );

 }
