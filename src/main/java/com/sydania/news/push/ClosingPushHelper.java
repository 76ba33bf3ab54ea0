/*
 * Registers the user's closings push subscription with the platform service, sending the chosen
 * organization ids for the current user to the affiliate host. Unsubscribing reuses the same call
 * with an empty list. Both paths do nothing unless the config marks the closing section as
 * present, and results reach the optional callback asynchronously.
 */
package com.sydania.news.push;

import android.util.Log;

import com.sydania.news.api.AffiliateUtils;
import com.sydania.news.api.client.ApiClients;
import com.sydania.news.api.request.ClosingSubscriptionRequest;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.session.UserSession;
import com.sydania.news.user.User;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class ClosingPushHelper {

    /**
     * callback may be null. onSuccess fires only for a response with a body, and an error status
     * leaves the body null in Retrofit, so such a reply calls neither method.
     */
    public static void subscribeClosingPushInFrankly(List<String> orgIds,
            ClosingPushCallback callback) {
        AppConfig config = AppConfigManager.getInstance().getAppConfig();
        if (config.closingSectionPresent) {
            try {
                // If getUser throws IOException, nothing is sent and the callback is never called.
                final User user = UserSession.getInstance().getUser();
                final ClosingSubscriptionRequest request = new ClosingSubscriptionRequest(orgIds);
                final Retrofit retrofit = ApiClients.getClient("frankly_platform");
                final FranklyApiInterface service = retrofit.create(FranklyApiInterface.class);
                Call<Object> response = service.subscribeClosingsPushNotification(AffiliateUtils.getAffiliateHost(),
                        user.getId(), request);

                // enqueue returns at once; the callbacks run later on Retrofit's callback
                // executor, which on Android is the main thread.
                response.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.body() != null) {
                            Log.d("ClosingPushHelper", "Success to subscribe for closing push notification");
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        Log.e("ClosingPushHelper", "Failed to subscribe for closing push notification");
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
            } catch (IOException e) {
                Log.e("ClosingPushHelper", "Failed to get User", e);
            }
        }
    }

    public static void unSubscribeClosingPushInFrankly(ClosingPushCallback callback) {
        AppConfig config = AppConfigManager.getInstance().getAppConfig();

        if (config.closingSectionPresent) {
            // Unsubscribing is expressed as an empty id list; this config check repeats the one
            // inside the called method.
            subscribeClosingPushInFrankly(Collections.<String>emptyList(), callback);
        }
    }

    public interface ClosingPushCallback {
        void onSuccess();

        void onError();
    }
}
