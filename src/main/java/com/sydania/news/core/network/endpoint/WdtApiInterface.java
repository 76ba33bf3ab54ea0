/*
 * Retrofit calls for two weather feeds queried by latitude and longitude strings: alerts with no
 * credentials, and conditions sending app id and key headers plus format and units, each typed as
 * a WdtWeatherParser document.
 */
package com.sydania.news.core.network.endpoint;

import com.sydania.news.weather2.WdtWeatherParser;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface WdtApiInterface {

    @GET("feeds/frankly/watchesWarnings2Xml.php")
    Call<WdtWeatherParser.WdtAlertsDocument> getWeatherAlert(@Query("LAT") String latitude, @Query("LON") String longitude);

    @GET("feeds/api/mega.php")
    Call<WdtWeatherParser.WdtConditionsDocument> getWeatherData(@Header("app_id") String appId, @Header("app_key") String appKey, @Query("LAT") String latitude, @Query("LON") String longitude, @Query("FORMAT") String format, @Query("UNITS") String units);
}
