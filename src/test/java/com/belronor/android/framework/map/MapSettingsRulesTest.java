/*
 * Collects small rules of the settings layer, run with Robolectric. These cover switching off an
 * overlay that has categories, radar listeners being told even when the layer is cleared, and a
 * stored layer id being trimmed at start. They also cover text-parsing fallbacks, agreement
 * between the geometry helpers, and text fetched through StandInServer, with a failing fetch
 * raised as a RadarException.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.PointF;
import android.preference.PreferenceManager;

import app.map.util.GeoMath;
import app.map.util.TextParser;

import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;
import com.belronor.android.framework.map.overlayrender.lbo.LboFeature;
import com.belronor.android.framework.map.radar.RadarConfig;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;
import com.belronor.android.framework.map.util.option.OptionStatus;
import com.google.android.gms.maps.model.LatLng;
import com.sydania.news.R;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import radar.exception.RadarException;
import stubs.server.StandInServer;

/** Rules, fallbacks and error paths the settings jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapSettingsRulesTest {
    /**
     * The application context, whose default shared preferences the settings read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchingAnOverlayWithCategoriesOffTurnsItOff() {
        OverlaySettings overlays = ProfileConfigs.load("weather_sdk_map_config.xml")
                .getSettings(OverlaySettings.class);
        GeoOverlay storms = overlays.findOverlay("StormCells");

        // Switching off with a null category must clear the selected category as well as the
        // enabled flag.
        overlays.setOverlayEnabled(storms, false, null);

        assertFalse(overlays.isLayerEnabled("StormCells"));
        assertNull(overlays.findSelectedCategory(storms));
    }

    @Test
    public void clearingTheLayerStillTellsTheListeners() {
        RadarController radar = ProfileConfigs.load("weather_sdk_map_config.xml").getSettings(RadarController.class);
        final List<RadarConfig> configs = new ArrayList<>();
        // Every RadarConfig the controller tells its listener is collected, so the assertion can
        // count notifications.
        radar.setListener(configs::add);

        radar.setLayer(null);

        // Only "more than one" is required, so the test allows extra notifications beyond those
        // caused by clearing the layer.
        assertTrue(configs.size() > 1);
    }

    @Test
    public void aStoredLayerIdIsNormalizedAtStart() {
        // Stored with a leading space and a trailing newline before the settings load, so the
        // controller finds this value when it starts and must trim it to "Satellite".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.layer_type), " Satellite\n").apply();

        RadarController radar = ProfileConfigs.load("weather_sdk_map_config.xml").getSettings(RadarController.class);

        assertEquals("Satellite", radar.getPrimaryLayer().getDataSourceId());
    }

    @Test
    public void configurationTextFallsBackWhereItDoesNotParse() throws Exception {
        // Unparseable or null text yields the given default, and surrounding whitespace is
        // ignored. Booleans ignore case, and null reads as false. A date that does not match the
        // pattern gives null. Unknown option text reads as DISABLED, an unknown stored feature as
        // NOTHING, and an unknown provider type as UNKNOWN with no provider name.
        assertEquals(12, TextParser.parseInt("twelve", 12));
        assertEquals(5, TextParser.parseInt(null, 5));
        assertEquals(-1f, TextParser.parseFloat("", -1f), 0f);
        assertEquals(2.5, TextParser.parseDouble(" 2.5 ", 0), 0);
        assertTrue(TextParser.parseBoolean(" TRUE "));
        assertFalse(TextParser.parseBoolean(null));
        assertNull(TextParser.parseDate("March", new SimpleDateFormat("M/d", Locale.US)));
        assertEquals(OptionStatus.DISABLED, OptionStatus.parse("maybe"));
        assertEquals(OptionStatus.ENABLED, OptionStatus.parse(" enabled "));
        assertEquals(LboFeature.NOTHING, LboFeature.fromStoredValue("CIRCLES"));
        // Stepping past RINGS wraps around to NOTHING.
        assertEquals(LboFeature.NOTHING, LboFeature.RINGS.next());
        assertEquals(DataProviderType.UNKNOWN, DataProviderType.fromTypeName("ftp"));
        assertNull(DataProviderType.UNKNOWN.getProviderName());
    }

    @Test
    public void geometryHelpersAgreeWithEachOther() {
        PointF center = new PointF(10f, 10f);
        PointF out = new PointF();

        // The point (10, 0) lies straight above the centre on screen, so its angle normalizes to
        // 3π/2. Taking a point at radius 5 along that angle gives (10, 10 - 5) = (10, 5).
        GeoMath.pointOnCircle(center, GeoMath.normalizeAngle(GeoMath.angle(center, new PointF(10f, 0f))), 5f, out);

        assertEquals(10f, out.x, 1e-4f);
        assertEquals(5f, out.y, 1e-4f);
        assertEquals(3 * Math.PI / 2, GeoMath.normalizeAngle(-Math.PI / 2), 1e-9);
        // One degree of latitude is about 111.2 km.
        assertEquals(111.19, GeoMath.distanceKm(new LatLng(0, 0), new LatLng(1, 0)), 0.01);
    }

    @Test
    public void textIsFetchedThroughTheServerSettingAndAFailedFetchIsARadarException() throws Exception {
        // Stopped in the finally block, so a failed assertion does not leave the server running
        // for later tests.
        StandInServer server = StandInServer.start();
        try {
            server.register("text.example", exchange -> {
                if ("/status".equals(exchange.path)) {
                    // The body contains a non-ASCII letter encoded as UTF-8, so the text matches
                    // only if fetchText decodes with the charset it is given.
                    exchange.respond(200, "text/plain", "é ok".getBytes(StandardCharsets.UTF_8));
                } else {
                    exchange.respond(404, "text/plain", "missing");
                }
            });

            assertEquals("é ok", GeoMath.fetchText("https://text.example/status", "UTF-8"));
            try {
                // A 404 must raise RadarException; reaching fail() means the error status was
                // swallowed.
                GeoMath.fetchText("https://text.example/other", "UTF-8");
                fail();
            } catch (RadarException expected) {
                assertTrue(expected.getMessage().contains("404"));
            }
        } finally {
            server.stop();
        }
    }
}
