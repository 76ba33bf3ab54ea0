package com.sydania.news.network;

import static org.junit.Assert.assertEquals;

import com.sydania.news.ServerRule;
import com.sydania.news.api.client.GeocodingClient;
import com.sydania.news.api.response.GeocodeResponse;
import com.sydania.news.core.network.endpoint.FRNWeatherApiInterface;
import com.sydania.news.network.endpoint.GoogleApiInterface;
import com.sydania.news.network.param.NameValuePair;
import com.sydania.news.network.retrofit.WeatherApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.WeatherService;

/** City search (SearchLocationFragment) and reverse geocoding to a postal code (SevereWeatherPushHelper). */
@RunWith(RobolectricTestRunner.class)
public class LocationLookupTest {

    @Rule
    public final ServerRule standIn = new ServerRule(WeatherService::register);

    @Test
    public void citySearchListsMatchingCitiesWithTheirPostalCodes() throws Exception {
        List<NameValuePair> cities = WeatherApiClient.getClient().create(FRNWeatherApiInterface.class)
                .getLocations("at", "affiliate").execute().body();

        assertEquals(2, cities.size());
        assertEquals("Atlanta, GA", cities.get(0).paramName);
        assertEquals("30303", cities.get(0).paramValue);
        assertEquals("Athens, GA", cities.get(1).paramName);
    }

    @Test
    public void reverseGeocodingGivesTheNearestCitysPostalCode() throws Exception {
        GeocodeResponse response = GeocodingClient.getClient().create(GoogleApiInterface.class)
                .getAddress("33.95,-83.4", "true").execute().body();

        GeocodeResponse.AddressComponent postalCode = response.results.get(0).addressComponents.get(2);
        assertEquals("postal_code", postalCode.types.get(0));
        assertEquals("30601", postalCode.longName);
    }
}
