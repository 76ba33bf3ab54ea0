/*
 * Tests geodata from the geodata service registered on the rule's server: pressure centers, storm
 * cells and weather fronts. fetch starts a GeoDataManager for the weather profile, and its
 * listener mirrors each overlay's current collection into received and logs removals. item waits
 * for an overlay and picks one object from it by its label. showCallout puts a CalloutView for
 * that object in an activity and waits until the callout has content or has closed itself. The
 * layer test drives GeoDataLayer through location, category, reload and refresh changes and waits
 * for the collections to follow.
 */
package com.belronor.android.framework.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calrelin.res.CalreLinIds;

import com.belronor.android.framework.map.overlay.geodata.CalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.GeoDataListener;
import com.belronor.android.framework.map.overlay.geodata.GeoDataManager;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.OverlaySettings;
import com.belronor.android.framework.map.util.LayerManager;
import com.google.android.gms.maps.model.LatLng;
import com.sydania.news.AppConfigs;
import com.sydania.news.ServerRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.GeoDataService;

/** Geodata from the stand-in service: the callouts of what is tapped, and the overlays following their settings. */
@RunWith(RobolectricTestRunner.class)
public class GeoDataTest {
    /**
     * The manager's listener may run off the test thread, so these collections are thread-safe.
     */
    private final Map<String, GeoDataCollection> received = new ConcurrentHashMap<>();
    private final List<String> removed = new CopyOnWriteArrayList<>();
    /**
     * Filled by the callout's close callback; showCallout compares its size before and after to
     * see a close.
     */
    private final List<Boolean> closed = new ArrayList<>();
    /**
     * The rule registers no service, so requests reach the geodata service only after fetch
     * registers it; the last test relies on that.
     */
    @Rule
    public final ServerRule standIn = new ServerRule(server -> { });
    private LayerManager settings;
    private GeoDataManager manager;

    /** Starts a manager for the weather profile with a listener recording what it is told. */
    private void fetch() throws Exception {
        GeoDataService.register(standIn.server);
        // The accessor with index 1 of the loaded profile; the tests hand this object to the
        // manager and the callout.
        settings = ProfileConfigs.load("weather_sdk_map_config.xml").getAccessor(1);
        manager = new GeoDataManager(settings);
        manager.addGeoDataListener(new GeoDataListener() {
            @Override
            public void onGeoOverlayUpdated(GeoDataType dataType, String overlayIdentifier, GeoDataCollection collection) {
                received.put(overlayIdentifier, collection);
            }

            @Override
            public void onGeoOverlayRemoved(GeoDataType dataType, String overlayIdentifier) {
                // A removal both drops the overlay's current collection and logs its id, so the
                // layer test can check reload.
                received.remove(overlayIdentifier);
                removed.add(overlayIdentifier);
            }

            @Override
            public void removeGeoOverlay(GeoDataType dataType, String overlayIdentifier) {
            }
        });
    }

    /**
     * Waits for the overlay's first collection, then returns the item whose label equals wanted.
     */
    private GeoOverlayItem item(String overlay, String wanted) throws InterruptedException {
        AppConfigs.await(() -> received.containsKey(overlay));
        for (GeoOverlayItem item : received.get(overlay).toItemsCollection().getItems()) {
            GeoObject object = item.getGeoObject();
            // Pressure items are named by their type label (such as L), storm cells by name (such
            // as K101), and fronts by their type's enum name (such as WARM).
            String name = item.isPressureItem() ? object.asPressureCenter().getType().getLabel()
                    : object.isEWSDStormCell() ? object.asEWSDStormCell().getName() : object.asWeatherFront().getType().name();
            if (wanted.equals(name)) {
                return item;
            }
        }
        // The missing label is the failure message.
        throw new AssertionError(wanted);
    }

    /** Shows the callout for the items in an activity and waits until it has content or is closed. */
    private CalloutView showCallout(GeoOverlayItem item) throws InterruptedException {
        // setup drives the activity through create, start and resume so that its views can be
        // attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalloutView callout = new CalloutView(activity, settings, closed::add, Collections.singletonList(item), null);
        activity.setContentView(callout);
        ViewGroup content = callout.findViewById(CalreLinIds.geo_callout_content_container);
        // The size is taken before waiting so that closes from an earlier callout in the same test
        // do not end the wait.
        int closings = closed.size();
        // The callout either fills its container with a CalloutContentView or closes itself;
        // either one ends the wait.
        AppConfigs.await(() -> closed.size() > closings || content.getChildAt(0) instanceof CalloutContentView);
        return callout;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aTappedPressureCenterShowsItsPressurePositionAndTimeInACallout() throws Exception {
        fetch();
        CalloutView callout = showCallout(item("WeatherFronts", "L"));

        assertEquals("Pressure center", text(callout, CalreLinIds.geo_callout_title));
        assertEquals("L", text(callout, CalreLinIds.geo_callout_pressure_center_list_item_image_text));
        // Worked number: 994 millibars × 0.02953 inches per millibar ≈ 29.353, shown as 29.35 in.
        String details = text(callout, CalreLinIds.geo_callout_pressure_center_list_item_text);
        // 994 millibars in the profile's English units; the position with two decimals.
        assertTrue(details, details.startsWith("Pressure: 29.35 in\nLatitude: 44.50\nLongitude: -101.50\nValid time: "));
        // The close button calls the close callback with true, which is the single entry closed is
        // expected to hold.
        callout.findViewById(CalreLinIds.geo_callout_close_btn).performClick();
        assertEquals(Collections.singletonList(true), closed);
    }

    @Test
    public void aStormCellShowsItsLegendWithoutDetailsUnlessTheExtendedCalloutIsBoughtAndAFrontHasNoCallout() throws Exception {
        fetch();
        CalloutView callout = showCallout(item("StormCells", "K101"));

        assertEquals("Storm cell", text(callout, CalreLinIds.geo_callout_title));
        assertEquals("K101", text(callout, CalreLinIds.geo_callout_ewsd_storm_cell_content_legend_title));
        assertEquals("Moving NE at 25 mph", text(callout, CalreLinIds.geo_callout_ewsd_storm_cell_content_legend_movement_value));
        assertTrue(text(callout, CalreLinIds.geo_callout_ewsd_storm_cell_content_legend_time_value).startsWith("Time: "));
        // The legend icon must have a drawable set, whatever image it is.
        assertNotNull(((ImageView) callout.findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_content_legend_icon)).getDrawable());
        // The extended callout is an in-app purchase not confirmed here: no details are loaded.
        assertEquals(null, callout.findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_list_item_seek_bar));
        // The back key is consumed (onKeyDown returns true) and closes the callout through the
        // same callback with true.
        assertTrue(callout.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Collections.singletonList(true), closed);

        // A front alone has nothing to show: its callout closes itself.
        showCallout(item("WeatherFronts", "WARM"));
        // Two closes in total: one from the back key, and one from the front's callout closing
        // itself.
        assertEquals(2, closed.size());
    }

    @Test
    public void overlaysFollowTheirSettingsAreaAndCategory() throws Exception {
        fetch();
        // The overlay settings of the same accessor the manager reads, so changes made here reach
        // the manager.
        OverlaySettings overlays = settings.getSetting(OverlaySettings.class);
        GeoOverlay storms = overlays.findOverlay("StormCells");
        GeoOverlay fronts = overlays.findOverlay("WeatherFronts");
        GeoDataLayer stormsLayer = new GeoDataLayer(storms, manager, overlays);
        GeoDataLayer frontsLayer = new GeoDataLayer(fronts, manager, overlays);
        AppConfigs.await(() -> received.containsKey("StormCells") && received.containsKey("WeatherFronts"));
        // Before any area filter is applied, the service returns all three storm cells.
        assertEquals(3, received.get("StormCells").toItemsCollection().getItems().size());
        assertTrue(stormsLayer.isReady());

        // 100 miles around Denver: the two cells there, not the one in Oklahoma.
        stormsLayer.updateLocation(new LatLng(39.74, -104.99), 100);
        // The manager fetches again for the new area; the wait ends once the collection holds the
        // two nearby cells.
        AppConfigs.await(() -> received.get("StormCells").toItemsCollection().getItems().size() == 2);
        // The severe category in the same area: the cell with a severe icon.
        overlays.setOverlayEnabled(storms, true, storms.getCategories().get(1));
        // Choosing the severe category narrows the same area to a single cell.
        AppConfigs.await(() -> received.get("StormCells").toItemsCollection().getItems().size() == 1);
        assertEquals("K101", received.get("StormCells").toItemsCollection().getItems().get(0).getGeoObject().asEWSDStormCell().getName());

        // Reloading removes the fronts' collection, reports the removal once, and leaves the layer
        // not ready until refresh loads it again.
        frontsLayer.reload();
        assertEquals(Collections.singletonList("WeatherFronts"), removed);
        assertFalse(frontsLayer.isReady());
        frontsLayer.refresh();
        AppConfigs.await(() -> received.containsKey("WeatherFronts") && frontsLayer.isReady());
    }

    @Test
    public void anOverlayTheServiceCannotBeReachedForFailsToLoad() throws Exception {
        // The stand-in server runs without the geodata service: every request is answered 404.
        LayerManager settings = ProfileConfigs.load("weather_sdk_map_config.xml").getAccessor(1);
        // Only the fronts overlay is loaded, through the manager directly, without a layer or a
        // listener.
        GeoOverlay fronts = settings.getSetting(OverlaySettings.class).findOverlay("WeatherFronts");
        GeoDataManager manager = new GeoDataManager(settings);
        manager.updateOverlay(fronts);

        // The outcome is seen only in the overlay's load state, which must reach FAILED.
        AppConfigs.await(() -> fronts.getLoadState() == GeoOverlay.LoadState.FAILED);
    }
}
