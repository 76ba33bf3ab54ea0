/*
 * Checks RasterTileGrid and ViewportProjection, taken from the pools on MercatorTiledOverlay and
 * MercatorProjection, against the Web-Mercator formulas in worldX and worldY. Each object is
 * configured with a view width in pixels and the bounds it shows, used, and then released. At 512
 * pixels for 22.5° the world is 8192 pixels, which is zoom 5. The last test uses bounds that cross
 * the ±180° meridian and checks that screen x still grows eastward and tile columns wrap from 7 to
 * 0.
 */
package com.belronor.android.framework.map.overlayrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileGrid;
import com.belronor.android.framework.map.overlay.rasterlayer.TileInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera laid out as Web-Mercator tiles, and points projected to the screen and back. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionTest {
    /** 22.5 degrees of longitude over 512 pixels: zoom 5 at 256 pixels a tile. */
    private static final LatLngBounds REGION = new LatLngBounds(new LatLng(31, -111.5), new LatLng(46, -89));
    private static final LatLng DENVER = new LatLng(39.74, -104.99);

    private static double worldX(double longitude, double world) {
        // Longitude to world pixels: -111.5° gives 68.5 / 360 * 8192 ≈ 1558.8.
        return (longitude + 180) / 360 * world;
    }

    private static double worldY(double latitude, double world) {
        double sin = Math.sin(Math.toRadians(latitude));
        // Latitude to world pixels, 0 at the top of the Mercator world: 46° gives about 2914.4 and
        // 31° about 3353.4.
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    @Test
    public void aCameraBecomesTheTileGridOfItsZoomWithEachTilesPlaceOnScreen() {
        RasterTileGrid grid = MercatorTiledOverlay.overlayPool.getInstance();
        // configure must come before buildTileGrid, and getTileGrid is read only after both.
        grid.configure(512, REGION, 5);
        grid.buildTileGrid();
        TileInfo[][] tiles = grid.getTileGrid();
        double world = 8192;
        // Tile rows by truncation: 2914.4 / 256 gives row 11 and 3353.4 / 256 gives row 13, so
        // three rows.
        int north = (int) (worldY(46, world) / 256);
        int south = (int) (worldY(31, world) / 256);

        assertEquals(south - north + 1, tiles.length);
        // Columns: x from 1558.8 to about 2070.8 (-89°) spans tiles 6, 7 and 8.
        assertEquals(3, tiles[0].length);
        for (int row = 0; row < tiles.length; row++) {
            for (int column = 0; column < 3; column++) {
                TileInfo tile = tiles[row][column];
                assertEquals(6 + column, tile.getX());
                assertEquals(north + row, tile.getY());
                assertEquals(256, tile.getTileSize());
                // A tile's screen x is its world x minus the view's left edge: tile 6 gives 1536 -
                // 1558.8 ≈ -22.8, partly off screen.
                assertEquals(tile.getX() * 256 - worldX(-111.5, world), tile.getScreenPoint().x, 0.5);
                // Row 11 gives 2816 - 2914.4 ≈ -98.4.
                assertEquals(tile.getY() * 256 - worldY(46, world), tile.getScreenPoint().y, 0.5);
                // A tile's west edge is x / 32 * 360 - 180, so tile 6 starts at -112.5°.
                assertEquals(tile.getX() / 32.0 * 360 - 180, tile.getBounds().southwest.longitude, 1e-9);
            }
        }
        // getTiles is the grid flattened: rows times three.
        assertEquals(tiles.length * 3, grid.getTiles().size());
        grid.release();
        assertTrue(grid.isReleased());
    }

    @Test
    public void aPointProjectsToItsPixelAndBack() {
        ViewportProjection projection = MercatorProjection.projectionPool.getInstance();
        projection.setViewport(512, REGION);
        PointF pixel = new PointF();

        projection.toScreenPoint(DENVER, pixel);
        LatLng back = projection.toLatLng(pixel);

        // Denver is at about 1706.9 - 1558.8 = 148.1 and 3108.9 - 2914.4 = 194.5.
        assertEquals(worldX(-104.99, 8192) - worldX(-111.5, 8192), pixel.x, 0.01);
        assertEquals(worldY(39.74, 8192) - worldY(46, 8192), pixel.y, 0.01);
        assertEquals(DENVER.latitude, back.latitude, 1e-5);
        assertEquals(DENVER.longitude, back.longitude, 1e-5);
        // The view's north-west corner maps to the screen origin.
        projection.toScreenPoint(new LatLng(46, -111.5), pixel);
        assertEquals(0, pixel.x, 1e-3);
        assertEquals(0, pixel.y, 1e-3);
        projection.release();
    }

    @Test
    public void aViewAcrossTheDatelineKeepsTheEastOnTheRightAndWrapsTheTileColumns() {
        // South-west longitude 170 and north-east -170: a 20° view across the dateline.
        LatLngBounds pacific = new LatLngBounds(new LatLng(-10, 170), new LatLng(10, -170));
        ViewportProjection projection = MercatorProjection.projectionPool.getInstance();
        projection.setViewport(400, pacific);
        PointF west = new PointF();
        PointF east = new PointF();
        projection.toScreenPoint(new LatLng(0, 175), west);
        projection.toScreenPoint(new LatLng(0, -175), east);
        RasterTileGrid grid = MercatorTiledOverlay.overlayPool.getInstance();
        grid.configure(400, pacific, 3);
        grid.buildTileGrid();

        // 175° is 5° of 20 from the west edge (5 / 20 * 400 = 100); -175° is 15° (300). The east
        // point stays to the right instead of wrapping negative.
        assertEquals(100, west.x, 0.01);
        assertEquals(300, east.x, 0.01);
        // At zoom 3 there are 8 columns, 0 to 7; 170° falls in column 7 and the next column wraps
        // to 0.
        assertEquals(7, grid.getTileGrid()[0][0].getX());
        assertEquals(0, grid.getTileGrid()[0][1].getX());
        // The wrapped column sits right after column 7 on screen: its x is column 7's x plus the
        // tile size.
        assertEquals(grid.getTileGrid()[0][0].getScreenPoint().x + grid.getTileGrid()[0][0].getTileSize(),
                grid.getTileGrid()[0][1].getScreenPoint().x, 0.5);
        projection.release();
        grid.release();
    }
}
