/*
 * Checks how geodata items draw and answer taps under a flat projection, in which one degree is
 * ten pixels. Items are parsed from JSON and turned into overlay items. Fronts are drawn into a
 * 200×100 bitmap and checked pixel by pixel. Fronts and pressure centres are hit-tested with
 * 2-pixel tap regions. Storm cells are decluttered by zoom, and items are written to a Parcel and
 * read back. The weather profile's settings are loaded before each test because drawing and
 * callouts take them.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Parcel;

import com.belronor.android.framework.map.ProfileConfigs;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileGrid;
import com.belronor.android.framework.map.overlayrender.ViewportProjection;
import com.belronor.android.framework.map.util.LayerManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Rules the geodata drawing and hit tests rest on, with a flat projection of 10 pixels a degree (at a
 * density of 1: fronts have 14-pixel tokens 20 pixels apart, 4-pixel lines).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeoOverlayItemRulesTest {
    /**
     * Screen x is longitude × 10 and screen y is -latitude × 10, so latitude -5 and longitude 1
     * map to pixel (10, 50).
     */
    private static final ViewportProjection FLAT = new ViewportProjection() {
        @Override
        public boolean hasBounds() {
            return true;
        }

        @Override
        public void toScreenPoint(LatLng pos, PointF result) {
            // Latitude is negated because screen y grows downward, which keeps north at the top.
            result.set((float) (pos.longitude * 10), (float) (-pos.latitude * 10));
        }

        @Override
        public LatLng toLatLng(PointF point) {
            // Exactly undoes toScreenPoint, so tap regions convert back to the same pixels.
            return new LatLng(-point.y / 10.0, point.x / 10.0);
        }

        @Override
        public double getWorldSize() {
            // 360 degrees at 10 pixels a degree.
            return 3600;
        }

        @Override
        public LatLngBounds getBounds() {
            return null;
        }

        @Override
        public RasterTileGrid getTileProvider() {
            return null;
        }

        @Override
        public void setViewport(int sizeInPixels, LatLngBounds bounds) {
        }

        @Override
        public void release() {
        }

        @Override
        public boolean isReleased() {
            return false;
        }
    };

    private final Context context = RuntimeEnvironment.getApplication();
    private LayerManager settings;

    @Before
    public void loadSettings() {
        // The settings set the pixel scale of the display, which the fronts' sizes depend on.
        settings = ProfileConfigs.load("weather_sdk_map_config.xml").getAccessor(1);
    }

    private static List<GeoOverlayItem> items(GeoDataType type, String json, boolean decluttered) throws Exception {
        // The decluttered flag goes straight to the parser; only decluttered collections are
        // expected to be zoom dependent.
        return GeoDataCollection.parse(type, json, decluttered).toItemsCollection().getItems();
    }

    /** A front along y = 50 from x = 10 to x = 190, running east. */
    private static GeoOverlayItem front(String type) throws Exception {
        // Each point is latitude then longitude, so [-5, 1] to [-5, 19] lands on y = 50 from x =
        // 10 to x = 190.
        return items(GeoDataType.WEATHER_FRONT, "{\"fronts\":[{\"type\":\"" + type + "\",\"points\":[[-5,1],[-5,19]]}]}", false).get(0);
    }

    private Bitmap draw(GeoOverlayItem item) {
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel the item does not paint
        // reads as Color.TRANSPARENT.
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Zoom 5 and a density of 1 are passed, the same zoom as hit uses, so the drawn sizes and
        // the tap rules match.
        item.draw(5, FLAT, () -> false, new Canvas(image), 1, settings, context);
        return image;
    }

    /** The tap region of the pixels around a point on screen. */
    private static LatLngBounds around(float x, float y, float pixels) {
        // Because screen y points down, the south-west corner is (x - p, y + p). For example,
        // around(120, 51, 2) spans pixels 118–122 and 49–53, which is longitude 11.8 to 12.2 and
        // latitude -5.3 to -4.9.
        return new LatLngBounds(FLAT.toLatLng(new PointF(x - pixels, y + pixels)), FLAT.toLatLng(new PointF(x + pixels, y - pixels)));
    }

    private boolean hit(GeoOverlayItem item, float x, float y) {
        LatLngBounds region = around(x, y, 2);
        return item.hitTest(region.getCenter(), region, FLAT, 5, context);
    }

    @Test
    public void frontTokensLieOnTheLeftOfTheLineAndStationaryFrontsAlternateSidesAndColours() throws Exception {
        // Plain line 10-30, token 0 over 30-44 (apex at 37, 43), line 44-64, token 1 over 64-78...
        Bitmap cold = draw(front("COLD"));
        // Pixel (20, 50) lies on the plain line. Pixel (37, 46) lies inside token 0, north of the
        // eastward line, which is its left. The matching pixel (37, 54) south of the line stays
        // unpainted.
        assertEquals(Color.BLUE, cold.getPixel(20, 50));
        assertEquals(Color.BLUE, cold.getPixel(37, 46));
        assertEquals(Color.TRANSPARENT, cold.getPixel(37, 54));

        Bitmap stationary = draw(front("STATIONARY"));
        assertEquals(Color.BLUE, stationary.getPixel(20, 50));
        assertEquals(Color.BLUE, stationary.getPixel(37, 46));
        // At x = 54 the stationary front's second line stretch is red. Its token 1 apex at x = 71
        // points south, to y 54, while y 46 north of it stays empty.
        assertEquals(Color.RED, stationary.getPixel(54, 50));
        assertEquals(Color.RED, stationary.getPixel(71, 54));
        assertEquals(Color.TRANSPARENT, stationary.getPixel(71, 46));
    }

    @Test
    public void aTapHitsAFrontOnItsLineOrTokensAndAPressureCenterOnItsLetterOnly() throws Exception {
        GeoOverlayItem cold = front("COLD");
        // A tap 1 pixel off the 4-pixel line hits, and (71, 43) falls on token 1 above the line. A
        // tap 10 pixels south misses, and so does x = 195, whose region starts at 193, past the
        // line's end at 190.
        assertTrue(hit(cold, 120, 51));
        assertTrue(hit(cold, 71, 43));
        assertFalse(hit(cold, 120, 60));
        assertFalse(hit(cold, 195, 50));

        // The high at latitude -5 and longitude 10 sits at pixel (100, 50). A tap 5 pixels east
        // hits, while taps 25 pixels east or 15 pixels south miss.
        GeoOverlayItem high = items(GeoDataType.WEATHER_FRONT,
                "{\"pressureCenters\":[{\"type\":\"HIGH\",\"latitude\":-5,\"longitude\":10,\"pressure\":1030}]}", false).get(0);
        assertTrue(hit(high, 105, 50));
        assertFalse(hit(high, 125, 50));
        assertFalse(hit(high, 100, 65));
    }

    @Test
    public void declutteringKeepsTheMostSevereOfCellsDrawnOverEachOtherUntilTheyComeApart() throws Exception {
        // Cells A and B lie 0.05 degrees apart in both latitude and longitude, so they overlap at
        // low zoom; B has icon 4 and A has icon 0.
        String cells = "{\"stormCells\":["
                + "{\"id\":\"A\",\"latitude\":39.9,\"longitude\":-104.6,\"time\":0,\"speed\":0,\"direction\":0,\"height\":0,\"scale\":0,\"icon\":0,\"variant\":0},"
                + "{\"id\":\"B\",\"latitude\":39.95,\"longitude\":-104.55,\"time\":0,\"speed\":0,\"direction\":0,\"height\":0,\"scale\":0,\"icon\":4,\"variant\":0}]}";
        GeoOverlayItemsCollection decluttered = GeoDataCollection.parse(GeoDataType.EWSD_STORM_CELL, cells, true).toItemsCollection();

        List<GeoOverlayItem> far = decluttered.getZoomIndex().getItemsForZoom(4);
        // At zoom 4 only one cell survives decluttering, and it is B.
        assertEquals(1, far.size());
        assertEquals("B", far.get(0).getGeoObject().asEWSDStormCell().getName());
        // By zoom 12 the cells have come apart and both are listed.
        assertEquals(2, decluttered.getZoomIndex().getItemsForZoom(12).size());
        assertFalse(GeoDataCollection.parse(GeoDataType.EWSD_STORM_CELL, cells, false).toItemsCollection().isZoomDependent());
    }

    @Test
    public void eachKindIsDrawnOnlyWithinItsZooms() {
        // Fronts show up to zoom 12 but not 13, storm cells from zoom 4 but not 3, and UNKNOWN is
        // not shown even at zoom 0.
        assertTrue(GeoDataType.WEATHER_FRONT.isVisibleAtZoom(12));
        assertFalse(GeoDataType.WEATHER_FRONT.isVisibleAtZoom(13));
        assertFalse(GeoDataType.EWSD_STORM_CELL.isVisibleAtZoom(3));
        assertTrue(GeoDataType.EWSD_STORM_CELL.isVisibleAtZoom(4));
        assertFalse(GeoDataType.UNKNOWN.isVisibleAtZoom(0));
    }

    @Test
    public void itemsComeBackFromAParcelAsTheyWent() throws Exception {
        List<GeoOverlayItem> items = items(GeoDataType.WEATHER_FRONT, "{\"pressureCenters\":[{\"type\":\"LOW\",\"latitude\":44.5,"
                + "\"longitude\":-101.5,\"pressure\":994,\"date\":\"01Jun24 12:00\",\"label\":\"Plains low\"}],"
                + "\"stormCells\":[{\"id\":\"K101\",\"latitude\":39.9,\"longitude\":-104.6,\"time\":1717243200000,\"speed\":25,"
                + "\"direction\":45,\"height\":38000,\"scale\":3,\"icon\":3,\"variant\":0}]}", false);
        // The items are written in list order and read back in the same order after rewinding to
        // position 0. The list has the pressure centre first and then the storm cell, which is why
        // the first read is the low.
        Parcel parcel = Parcel.obtain();
        for (GeoOverlayItem item : items) {
            parcel.writeParcelable(item, 0);
        }
        parcel.setDataPosition(0);
        // The test's class loader is passed so the parcel can find the item classes it recreates.
        GeoOverlayItem low = parcel.readParcelable(getClass().getClassLoader());
        GeoOverlayItem cell = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();

        // Comparing callouts checks the restored low's label, pressure and date together against
        // the original.
        assertEquals(items.get(0).getCallout(settings, context), low.getCallout(settings, context));
        assertEquals(GeoDataType.WEATHER_FRONT, low.getDataDescriptor().getType());
        EWSDStormCell stormCell = cell.getGeoObject().asEWSDStormCell();
        assertEquals("K101", stormCell.getName());
        assertEquals(3, stormCell.getIcon());
        // The time tag keeps the full millisecond value after the round trip.
        assertEquals(1717243200000L, stormCell.getTimeTag().getTime());
        assertEquals(new LatLng(39.9, -104.6), stormCell.getPosition());
    }

    @Test
    public void aStormCellWithAnIconCodeBeyondTheKnownOnesHasNoIcon() throws Exception {
        GeoOverlayItem cell = items(GeoDataType.EWSD_STORM_CELL, "{\"stormCells\":[{\"id\":\"K103\",\"latitude\":39.9,"
                + "\"longitude\":-104.6,\"time\":1717243200000,\"speed\":25,\"direction\":45,\"height\":38000,\"scale\":3,"
                + "\"icon\":6,\"variant\":0}]}", false).get(0);

        // Icon code 6 is beyond the codes the item knows, so no drawable is returned; the cast
        // relies on a storm-cell item being an EWSDStormCellOverlayItemImpl.
        assertNull(((EWSDStormCellOverlayItemImpl) cell).getDrawable(context));
    }
}
