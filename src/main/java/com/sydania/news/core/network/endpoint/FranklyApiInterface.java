/*
 * Retrofit calls to caller-supplied URLs: a live stream fetch that sends affiliate host and
 * content type headers, and a raw site config download.
 */
package com.sydania.news.core.network.endpoint;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface FranklyApiInterface {

    @GET
    Call<Object> getLiveStream(@Header("x-frankly-affiliate-host") String frnHost, @Header("Content-Type") String contentType, @Url String url);

    @GET
    Call<ResponseBody> getSiteConfig(@Url String url);
}
