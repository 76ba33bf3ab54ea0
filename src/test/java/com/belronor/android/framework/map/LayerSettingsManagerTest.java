/*
 * Checks the radar settings that the weather map profile loads from its XML config: which layers
 * it offers and in what order, which one is primary, how a stored preference picks or merges a
 * layer, and how playback mode, time direction, sweep grid and loop limit follow the chosen layer
 * and the network. Each test loads a manager through load(). It then drives the manager either
 * with direct setters or by writing default shared preferences through putPreference. It reads the
 * result back through getters or through the RadarConfig objects the manager hands to its
 * listener.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.radar.CompositeLayer;
import com.belronor.android.framework.map.radar.GridType;
import com.belronor.android.framework.map.radar.LayerPlaybackMode;
import com.belronor.android.framework.map.radar.MapLayer;
import com.belronor.android.framework.map.radar.RadarConfig;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.radar.TimeDirection;
import com.google.android.gms.maps.model.LatLng;
import com.sydania.news.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Raster layers and radar control of the weather profile, loaded behind the SDK key check. */
@RunWith(RobolectricTestRunner.class)
public class LayerSettingsManagerTest {
    /**
     * The Robolectric application context, used both to resolve preference key names from string
     * resources and to reach the default shared preferences the tests write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parses the profile config file and takes the settings registered under RadarController, cast
     * to LayerSettingsManager, so each test works on what load returns at its own start rather
     * than on a shared field.
     */
    private static LayerSettingsManager load() {
        return (LayerSettingsManager) ProfileConfigs.load("weather_sdk_map_config.xml")
                .getSettings(RadarController.class);
    }

    /**
     * The preference key is the string resource's text, not the resource id itself. apply()
     * updates the in-memory preferences at once, so a getter called right after already sees the
     * value.
     */
    private void putPreference(int key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(key), value).apply();
    }

    @Test
    public void theConfiguredLayerIsPrimaryAndEachChangeReachesTheListeners() {
        LayerSettingsManager radar = load();
        final List<RadarConfig> configs = new ArrayList<>();

        // The listener receives a RadarConfig as soon as it is set, so configs.get(0) is the state
        // before any change and the last entry is the state after the latest change.
        radar.setListener(configs::add);
        radar.setLayer(radar.getLayerMap().get("Satellite"));

        // The whole key order is compared, so the layer map must keep a fixed order with NONE
        // first; a map with unordered keys would fail here.
        assertEquals(Arrays.asList("NONE", "Radar", "Satellite", "Temperature", "LocalRadar", "PuebloRadar", "RadarSatellite"),
                new ArrayList<>(radar.getLayerMap().keySet()));
        // The first config is the default state: the Radar layer, shown STATIC and looking into
        // the PAST.
        assertEquals("Radar", configs.get(0).getLayer().getDataSourceId());
        assertEquals(LayerPlaybackMode.STATIC, configs.get(0).getDisplayMode());
        assertEquals(TimeDirection.PAST, configs.get(0).getDataSource());
        // The last config carries the layer set above; its display name comes from resources
        // through the context.
        assertEquals("Infrared Satellite", configs.get(configs.size() - 1).getLayer().getLocalizedName(context));
        assertEquals("Satellite", radar.getPrimaryLayer().getDataSourceId());
        // containsAll rather than equals, so the tile provider may list more layer ids than these
        // four.
        assertTrue(radar.getLayerIdsFor(ITilesDataProvider.TILES).containsAll(
                Arrays.asList("radar", "radar_forecast", "satellite", "clouds")));
    }

    @Test
    public void aLayerStoredUnderItsLayerIdIsShownAndStoredUnderItsSourceId() {
        LayerSettingsManager radar = load();
        // The RadarSatellite entry's layer id differs from its map key, as the first assertion
        // shows.
        String layerId = radar.getLayerMap().get("RadarSatellite").getIdSet().getLayerId();

        // Stores the layer id, not the source id, as the chosen layer.
        putPreference(R.string.layer_type, layerId);

        assertEquals("Satellite_Radar", layerId);
        // getPrimaryLayer accepts the layer id form, and afterwards the preference holds the
        // source id instead, as the next assertion reads back.
        assertEquals("RadarSatellite", radar.getPrimaryLayer().getDataSourceId());
        assertEquals("RadarSatellite", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.layer_type), null));
    }

    @Test
    public void playbackModeAndTimeDirectionFollowWhatTheLayerOffers() {
        LayerSettingsManager radar = load();

        // Radar, the default layer, offers both LOOPING and FUTURE, so both setters take effect;
        // their values are read back before the layer switch.
        radar.setDisplayMode(LayerPlaybackMode.LOOPING);
        radar.setTimeDisplayMode(TimeDirection.FUTURE);
        LayerPlaybackMode radarMode = radar.getDisplayMode();
        TimeDirection radarTime = radar.getTimeDisplayMode();
        // Temperature has no forecast and no loop: the layer switch falls back to PAST and STATIC.
        radar.setLayer(radar.getLayerMap().get("Temperature"));
        // Set again after the switch to show that Temperature refuses LOOPING outright, not just
        // that the switch reset it.
        radar.setDisplayMode(LayerPlaybackMode.LOOPING);

        assertEquals(LayerPlaybackMode.LOOPING, radarMode);
        assertEquals(TimeDirection.FUTURE, radarTime);
        assertEquals(LayerPlaybackMode.STATIC, radar.getDisplayMode());
        assertEquals(TimeDirection.PAST, radar.getTimeDisplayMode());
    }

    @Test
    public void aBasemapLayerIsMergedUnderThePrimaryLayer() {
        LayerSettingsManager radar = load();

        // With a basemap preference, getLayer returns a composite. Its layer id joins primary and
        // basemap ids with an underscore, primary first (Radar_Clouds). Its data source
        // description joins them with a comma (radar,clouds).
        putPreference(R.string.basemap_layer_type, "Clouds");
        MapLayer layer = radar.getLayer();

        assertEquals("Clouds", radar.getBasemapLayer().getDataSourceId());
        assertTrue(layer instanceof CompositeLayer);
        assertEquals("Radar_Clouds", layer.getIdSet().getLayerId());
        assertEquals("radar,clouds", layer.getDataSourceDescription());
    }

    @Test
    public void aCompositeAppliesItsAlphaToFewerIdsThanItHasLayers() {
        LayerSettingsManager radar = load();
        putPreference(R.string.basemap_layer_type, "Clouds");
        // A LayerDrawable with a single layer, while the composite stands for two source layers.
        LayerDrawable drawable = new LayerDrawable(new Drawable[] {new ColorDrawable(Color.RED)});

        // Only the id radar is passed, fewer than the composite's two layers; the result is still
        // a LayerDrawable holding its one layer.
        Drawable result = radar.getLayer().getSettings().applyAlpha(drawable, Collections.singleton("radar"));

        assertEquals(1, ((LayerDrawable) result).getNumberOfLayers());
    }

    @Test
    public void theSweepGridAppliesToTheCompleteLocalRadarLayerOnly() {
        LayerSettingsManager radar = load();
        final List<RadarConfig> configs = new ArrayList<>();
        radar.setListener(configs::add);

        // The grid preference is written before the switch. The config emitted for LocalRadar
        // therefore carries GridType.CIRCLE, while the first config, for Radar, has no grid type.
        putPreference(R.string.sweeping_radar_grid, "circle");
        radar.setLayer(radar.getLayerMap().get("LocalRadar"));
        MapLayer local = configs.get(configs.size() - 1).getLayer();

        assertNull(configs.get(0).getGridType());
        assertEquals(GridType.CIRCLE, configs.get(configs.size() - 1).getGridType());
        // Site, range, sweep speed and opacity all come from the profile's XML for this layer, so
        // any change there changes these expected numbers.
        assertEquals(new LatLng(39.74, -104.99), local.getLocation());
        assertEquals(161000, local.getRange().getLengthInMeters());
        assertEquals(4000, local.getStyle().getSpeedInMillis());
        assertEquals(0.7f, local.getOpacity(), 0f);
    }

    @Test
    public void theLoopLimitDependsOnTheNetworkType() {
        // Held as RadarController, so getSweepAngle is reached through that type rather than the
        // concrete manager.
        RadarController radar = load();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The shadow's active network is swapped between calls. getSweepAngle follows it on each
        // call, giving 10 on Wi-Fi and 4 on mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int wifi = radar.getSweepAngle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        assertEquals(10, wifi);
        assertEquals(4, radar.getSweepAngle());
    }
}
