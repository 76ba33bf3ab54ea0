/*
 * Subscribes the user to severe weather pushes for the selected location's postal code. The code
 * comes straight from the selected location, or from a reverse geocoding call when the location is
 * the device location or has no code. It then becomes an "F"-prefixed category filter on the
 * default push provider and a topic sent to the platform service from a background thread.
 * Unsubscribing removes that filter and can also send an empty topic list. Each public entry point
 * does nothing unless weather is enabled in the config.
 */
package com.sydania.news.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.resources.ResString;

import com.sydania.news.App;
import com.sydania.news.api.AffiliateUtils;
import com.sydania.news.api.client.ApiClients;
import com.sydania.news.api.client.GeocodingClient;
import com.sydania.news.api.request.SevereWeatherSubscriptionRequest;
import com.sydania.news.api.response.GeocodeResponse;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.network.endpoint.GoogleApiInterface;
import com.sydania.news.session.UserSession;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.user.User;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class SevereWeatherPushHelper {

    /**
     * Package-private route that the geocoding callback uses to add a filter, under the same
     * provider and setting checks.
     */
    static void addPostalCodeFilter(String postalCode) {
        addSevereWeatherFilter(postalCode);
    }

    /**
     * Returns the long name of the first component tagged postal_code, scanning results and
     * components in order, or null if none has that tag; for example, a component with types
     * [postal_code] and long name 10001 yields 10001.
     */
    private static String findPostalCode(List<GeocodeResponse.GeocodeResult> results) {
        for (GeocodeResponse.GeocodeResult result : results) {
            for (GeocodeResponse.AddressComponent component : result.addressComponents) {
                for (String type : component.types) {
                    if (org.apache.commons.lang3.StringUtils.equals(type, "postal_code")) {
                        return component.longName;
                    }
                }
            }
        }

        return null;
    }


    /**
     * Does nothing without a default provider, or when the severe weather setting is off; that
     * setting counts as on when it was never saved.
     */
    private static void addSevereWeatherFilter(String postalCode) {
        PushManager pushManager = PushManager.getInstance(App.getContext());
        PushServiceProvider provider = pushManager.getDefaultProvider();
        if (provider != null) {
            if (PrefUtils.getPref("severe_weather_push_notification_enabled", true)) {
                // tag with "F" + postal code
                String postalCodeFilter = "F" + postalCode;
                // The local filter is added before the remote subscription, and the remote call
                // runs on its own thread, so a remote failure does not undo the filter.
                provider.addCategoryFilter(postalCodeFilter);
                subscribeSevereWeatherTopic(postalCodeFilter);
            }
        }
    }

    /**
     * A null topic sends an empty topic list, which is how unsubscribeSevereWeatherPush clears the
     * subscription on the platform.
     */
    private static void subscribeSevereWeatherTopic(final String topic) {
        // The new thread looks up the user and queues the call, then ends; the request and its
        // callbacks run on Retrofit's own threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final User user = UserSession.getInstance().getUser();
                    final List<String> topics;
                    if (topic != null) {
                        topics = Collections.singletonList(topic);
                    } else {
                        topics = Collections.emptyList();
                    }
                    final SevereWeatherSubscriptionRequest request = new SevereWeatherSubscriptionRequest(topics);
                    final Retrofit retrofit = ApiClients.getClient("frankly_platform");
                    final FranklyApiInterface service = retrofit.create(FranklyApiInterface.class);
                    Call<Object> response = service.subscribeSevereWeatherPushNotification(AffiliateUtils.getAffiliateHost(), user.getId(), request);

                    response.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            // A response without a body, including an error status, is neither
                            // logged as a success nor shown to the user.
                            if (response.body() != null) {
                                Log.d("SevereWeatherPushHelper", "Success to subscribe for severe weather push notification");
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            Log.e("SevereWeatherPushHelper", "Failed to subscribe for severe weather push notification");
                            // Posting to the main looper makes the toast show on the UI thread,
                            // whichever thread runs this callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(App.getContext(), App.getContext().getResources().getString(ResString.network_error_message),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    // If the user cannot be loaded, nothing is sent and nothing is shown.
                    Log.e("SevereWeatherPushHelper", "Failed to get User", e);
                }
            }
        }).start();
    }

    public static void subscribeSevereWeatherPush() {
        AppConfig config = AppConfigManager.getInstance().getAppConfig();

        if (config.weatherEnabled()) {
            final ConditionsLocation selectedLocation = config.getSelectedLocation();

            // A saved code is used directly unless the entry tracks the device location, which
            // always goes through geocoding; for example, code 10001 on a fixed location becomes
            // filter F10001 with no lookup.
            if (!TextUtils.isEmpty(selectedLocation.postalCode) && !selectedLocation.isMyLocation) {
                // has postal code and is not the current location, just add it
                addSevereWeatherFilter(selectedLocation.postalCode);
            } else {
                final LatLng location = config.getSelectedLocationSilently();
                // Values 40.7 and -74.0 give the text "40.7,-74.0".
                String latLong = String.format("%s,%s", location.latitude, location.longitude);
                GoogleApiInterface service = GeocodingClient.getClient().create(GoogleApiInterface.class);
                Call<GeocodeResponse> call = service.getAddress(latLong, "true");
                call.enqueue(new Callback<GeocodeResponse>() {
                    @Override
                    public void onResponse(Call<GeocodeResponse> call, Response<GeocodeResponse> response) {
                        if (response.body() != null) {
                            String postalCode = findPostalCode(response.body().results);
                            // The filter is added first, and then the code is stored on the
                            // selected location so that unsubscribeSevereWeatherPush can rebuild
                            // the same "F" filter name.
                            if (!TextUtils.isEmpty(postalCode)) {
                                addPostalCodeFilter(postalCode);
                                config.getSelectedLocation().postalCode = postalCode;
                            }
                        } else {
                            // log empty result
                            Log.d("SevereWeatherPushHelper", "Empty response to get postal code");
                        }
                    }

                    @Override
                    public void onFailure(Call<GeocodeResponse> call, Throwable t) {
                        // log error
                        Log.e("SevereWeatherPushHelper", "Fail to get postal code");
                    }
                });
            }
        } else {
            Log.i("SevereWeatherPushHelper", "No Subscribe for severe weather push, weather feature is off");
        }
    }

    /**
     * The removed filter is "F" plus the postal code now saved on the selected location. Passing
     * false changes only the local provider and sends nothing to the platform.
     */
    public static void unSubscribeSevereWeatherPush(boolean unSubscribeInFrankly) {
        AppConfig config = AppConfigManager.getInstance().getAppConfig();

        if (config.weatherEnabled()) {
            ConditionsLocation selectedLocation = config.getSelectedLocation();
            PushManager pushManager = PushManager.getInstance(App.getContext());
            PushServiceProvider provider = pushManager.getDefaultProvider();
            if (provider != null) {
                provider.removeCategoryFilter("F" + selectedLocation.postalCode);
            }

            if (unSubscribeInFrankly) {
                // A null topic goes out as an empty list from a background thread.
                subscribeSevereWeatherTopic(null);
            }
        } else {
            Log.i("SevereWeatherPushHelper", "No unSubscribe for severe weather push, weather feature is off");
        }
    }
}
