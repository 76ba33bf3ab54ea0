/*
 * Gson model of a geocoding reply, reduced to each result's address components with their long
 * name and type tags; SevereWeatherPushHelper.findPostalCode walks it.
 */
package com.sydania.news.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeocodeResponse {
    @SerializedName("results")
    public List<GeocodeResult> results;

    public static class GeocodeResult {
        @SerializedName("address_components")
        public List<AddressComponent> addressComponents;

    }
    public static class AddressComponent {
        @SerializedName("long_name")
        public String longName;

        @SerializedName("types")
        public List<String> types;
    }

}
