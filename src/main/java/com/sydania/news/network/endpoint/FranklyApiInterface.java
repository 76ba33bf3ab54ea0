/*
 * Retrofit endpoint declarations for the app's backend. They cover fetching assets and the app
 * config, loading the secondary config and live stream data by full URL, checking a video stream
 * URL, listing closings organizations and statuses, and posting closings or severe weather push
 * subscriptions for a user. Each method returns a Call for the caller to execute. The
 * If-None-Match header carries a stored checksum, so the server can report unchanged content.
 */
package com.sydania.news.network.endpoint;

import com.sydania.news.api.request.ClosingSubscriptionRequest;
import com.sydania.news.api.request.SevereWeatherSubscriptionRequest;
import com.sydania.news.api.response.ClosingsResponse;
import com.sydania.news.api.response.OrganizationsResponse;
import com.sydania.news.model.config.ExtendedConfig;
import com.sydania.news.user.LiveStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface FranklyApiInterface
{
	@GET
	Call<ResponseBody> getAsset(
			@Header("If-None-Match") String checksum,
			@Url String url
	);

	@GET("classes/AppConfig/{appId}")
	Call<ResponseBody> getAppConfig(
      		@Header("If-None-Match") String checksum,
		      @Header("X-Parse-Application-Id") String applicationId,
		      @Header("Content-Type") String contentType,
		      @Path("appId") String appId,
		      @Query("frameworkVersion") String frameworkVersion
	);

	/**
	 * This is the same request with an extra cachebuster query value, which lets a caller make
	 * each request URL distinct.
	 */
	@GET("classes/AppConfig/{appId}")
	Call<ResponseBody> getAppConfig(
			@Header("If-None-Match") String checksum,
			@Header("X-Parse-Application-Id") String applicationId,
			@Header("Content-Type") String contentType,
			@Path("appId") String appId,
			@Query("frameworkVersion") String frameworkVersion,
			@Query("cachebuster") String cachebuster
	);

	@GET
	Call<ExtendedConfig> getSecondaryAppConfig( @Url String url );

	@GET
	Call<LiveStream> getLiveStream(
			@Header("x-frankly-affiliate-host") String affiliateId,
			@Header("Content-Type") String contentType,
			@Url String url
	);

	/**
	 * The Void body means only the response status matters.
	 */
	@GET
	Call<Void> getVideoStreamUrlState( @Url String url );

	@GET("api/closings/organizations")
	Call<OrganizationsResponse> getOrganizations( @Header("x-frankly-affiliate-host") String affiliateId );

	@GET("api/closings/status")
	Call<ClosingsResponse> getClosings( @Header("x-frankly-affiliate-host") String affiliateId );

	/**
	 * The response body is left untyped as Object.
	 */
	@POST("api/users/{userId}/preferences/closings")
	Call<Object> subscribeClosingsPushNotification(
			@Header("x-frankly-affiliate-host" ) String affiliateId,
			@Path("userId") String userId,
			@Body ClosingSubscriptionRequest body
	);

	@POST("api/users/{userId}/preferences/weather")
	Call<Object> subscribeSevereWeatherPushNotification(
			@Header("x-frankly-affiliate-host" ) String affiliateId,
			@Path("userId") String userId,
			@Body SevereWeatherSubscriptionRequest body
	);
}
