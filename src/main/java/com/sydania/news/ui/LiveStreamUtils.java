/*
 * Fetches live stream details for a site key from the dynamic API client and returns them only if
 * their stream URL answers with success. Both requests run synchronously through Retrofit's
 * execute, so they block the calling thread and belong on a background thread.
 */
package com.sydania.news.ui;

import android.util.Log;

import com.sydania.news.api.AffiliateUtils;
import com.sydania.news.api.client.ApiClients;
import com.sydania.news.user.LiveStream;
import com.sydania.news.network.endpoint.FranklyApiInterface;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public final class LiveStreamUtils {

    private static final String TAG = "LiveStreamUtils";


    public static LiveStream getLiveStream(final String siteKey) {
        Call<LiveStream> call = ApiClients
                .getClient("dynamic")
                .create(FranklyApiInterface.class)
                .getLiveStream(AffiliateUtils.getAffiliateHost(), "application/json", siteKey);
        // Null comes back for an empty body, an unreachable stream URL or an I/O error, so callers
        // must handle null.
        try {
            Response<LiveStream> liveStreamResponse = call.execute();
            if (liveStreamResponse != null && liveStreamResponse.body() != null) {
                LiveStream liveStream = liveStreamResponse.body();
                if (liveStream != null && isVideoStreamUrlActive(liveStream.streamUri)) {
                    return liveStream;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Error requesting live stream", e);
        }
        return null;
    }

    public static Boolean isVideoStreamUrlActive(String streamUrl) {
        try {
            // Any exception, not only I/O, yields false, and only a 2xx response counts as active.
            return ApiClients
                    .getClient("dynamic")
                    .create(FranklyApiInterface.class)
                    .getVideoStreamUrlState(streamUrl)
                    .execute()
                    .isSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Error requesting live stream", e);
            return false;
        }
    }

}
