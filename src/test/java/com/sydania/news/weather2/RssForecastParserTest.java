/*
 * Checks that RssForecastParser turns the first item of a location's RSS feed into the
 * TodayForecast fields, and that it fails with an IOException when the feed is missing. Each test
 * builds a new parser from a feed address and calls parse() once.
 */
package com.sydania.news.weather2;

import static org.junit.Assert.assertEquals;

import com.sydania.news.ServerRule;
import com.sydania.news.core.model.weather.TodayForecast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import stubs.server.WeatherService;

/** Today's forecast block: the location's RSS feed read by RssForecastParser. */
@RunWith(RobolectricTestRunner.class)
public class RssForecastParserTest {

    /**
     * The rule is built with WeatherService::register, which supplies the canned feeds that answer
     * the parser's requests.
     */
    @Rule
    public final ServerRule standIn = new ServerRule(WeatherService::register);

    @Test
    public void todaysForecastIsTheFeedsFirstItem() throws IOException {
        TodayForecast today = new RssForecastParser("https://forecast-rss.example/today/80202.rss").parse()
                .getTodayForecast();

        assertEquals("Today's forecast for Denver", today.getTitle());
        assertEquals("Sam Okafor", today.getName());
        assertEquals("Light Snow now.\nHigh 45, low 29. Chance of rain 80 percent.", today.getDescription());
        assertEquals("https://forecast-rss.example/forecasters/KDEN.png", today.getImageUrl());
        // The update time goes through WdtWeatherParserTest.utc, so the check holds whatever the
        // machine's default time zone is.
        assertEquals("2025-06-02 14:53", WdtWeatherParserTest.utc(today.getLastUpdateDate()));
    }

    @Test(expected = IOException.class)
    public void aFeedThatIsNotThereFailsWithAnIOException() throws IOException {
        // parse() itself must throw here, before any forecast could be read from the result.
        new RssForecastParser("https://forecast-rss.example/today/00000.rss").parse();
    }
}
