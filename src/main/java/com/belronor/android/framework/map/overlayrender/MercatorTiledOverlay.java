package com.belronor.android.framework.map.overlayrender;

import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileGrid;
import com.belronor.android.framework.map.overlay.rasterlayer.TileInfo;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of tile overlay raster layer with Google Mercator projection (Mercator projection
 * for Google Maps)
 *
 */
class MercatorTiledOverlay extends MercatorProjection implements RasterTileGrid
{

    /**
     * Internal mercator tile implementation
     */
    private static class MercatorTile implements TileInfo
    {
        /**
         * X coordinate
         */
        private int x;
        /**
         * Y coordinate
         */
        private int y;
        /**
         * Zoom level
         */
        private int zoom;
        /**
         * Tile size in pixels
         */
        private int tileSize;
        /**
         * Position of left-top tile's corner in the device based coordinates
         */
        private PointF screenPoint;

        /**
         * Bounds of the tile in geographical coordinates
         */
        private LatLngBounds bounds;

        /**
         * Reset all instance's fields
         */
        private void reset()
        {
            this.x = 0;
            this.y = 0;
            this.zoom = 0;
            this.tileSize = 0;
            this.screenPoint = null;
            this.bounds = null;
        }

        /**
         * Sets geographical bounds of tile
         *
         * @param bounds geographical bounds
         */
        private void setBounds(LatLngBounds bounds)
        {
            this.bounds = bounds;
        }

        /**
         * Sets size of the tile in pixels
         *
         * @param tileSize new tile size
         */
        private void setTileSize(int tileSize)
        {
            this.tileSize = tileSize;
        }

        /**
         * Sets position of left-top tile's corner
         *
         * @param screenPoint new position
         */
        private void setScreenPoint(PointF screenPoint)
        {
            this.screenPoint = screenPoint;
        }

        /**
         * Sets new X coordinate value
         *
         * @param x new value
         */
        private void setX(int x)
        {
            this.x = x;
        }

        /**
         * Sets new Y coordinate value
         *
         * @param y new value
         */
        private void setY(int y)
        {
            this.y = y;
        }

        /**
         * Sets new zoom coordinate value
         *
         * @param z new value
         */
        private void setZoom(int z)
        {
            this.zoom = z;
        }

        /*
         * (non-Javadoc)
         * @see com.belronor.android.framework.map.overlay.rasterlayer.TileInfo#getZoom()
         */
        @Override
        public int getZoom()
        {
            return zoom;
        }

        /*
         * (non-Javadoc)
         * @see com.belronor.android.framework.map.overlay.rasterlayer.TileInfo#getX()
         */
        @Override
        public int getX()
        {
            return x;
        }

        /*
         * (non-Javadoc)
         * @see com.belronor.android.framework.map.overlay.rasterlayer.TileInfo#getY()
         */
        @Override
        public int getY()
        {
            return y;
        }

        /*
         * (non-Javadoc)
         * @see com.belronor.android.framework.map.overlay.rasterlayer.TileInfo#getScreenPoint()
         */
        @Override
        public PointF getScreenPoint()
        {
            return screenPoint;
        }

        /*
         * (non-Javadoc)
         * @see com.belronor.android.framework.map.overlay.rasterlayer.TileInfo#getTileSize()
         */
        @Override
        public int getTileSize()
        {
            return tileSize;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            MercatorTile other = (MercatorTile) obj;
            if (x != other.x)
            {
                return false;
            }
            if (y != other.y)
            {
                return false;
            }
            if (zoom != other.zoom)
            {
                return false;
            }
            return true;
        }

        /*
         * (non-Javadoc)
         * @see com.belronor.android.framework.map.overlay.rasterlayer.TileInfo#getBounds()
         */
        @Override
        public LatLngBounds getBounds()
        {
            return bounds;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            // The hash uses the same fields as equals (x, y, zoom), so tiles that compare equal
            // share a hash. Screen point and bounds are ignored.
            int hash = 31 + x;
            hash = hash * 31 + y;
            hash = hash * 31 + zoom;

            return hash;
        }

        /*
         * (non-Javadoc)
         * @see com.belronor.android.framework.map.overlay.rasterlayer.TileInfo#isInitialized()
         */
        @Override
        public boolean isInitialized()
        {
            // A pooled tile after reset() reports itself as not initialized until both its
            // position and its bounds are set.
            return (this.screenPoint != null) && (this.bounds != null);
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return MercatorTile.class.getSimpleName() + " [mX=" + x + ", mY=" + y + ", mZoom=" + zoom + ", mTileSize="
                    + tileSize + ", mTopLeftOnScreenPoint=" + screenPoint + ", mTileGeoBounds=" + bounds + "]";
        }
    }

    /**
     * Factory of {@link MercatorTile} objects
     */
    private static class MercatorTileFactory implements PoolObjectFactory<MercatorTile>
    {
        /*
         * (non-Javadoc)
         * @see app.map.util.pool.PoolObjectFactory#getPoolName()
         */
        @Override
        public String getPoolName()
        {
            return "WSIMapTileImplInstancesPool";
        }

        /*
         * (non-Javadoc)
         * @see app.map.util.pool.PoolObjectFactory#create()
         */
        @Override
        public MercatorTile create()
        {
            return new MercatorTile();
        }

        /*
         * (non-Javadoc)
         * @see app.map.util.pool.PoolObjectFactory#recycle(java.lang.Object)
         */
        @Override
        public void recycle(MercatorTile object)
        {
            // Clears the tile's fields before it goes back to the pool so stale bounds never leak
            // into reuse.
            object.reset();
        }
    }

    /**
     * Factory for {@link MercatorTiledOverlay} instances
     */
    private static class MercatorTiledOverlayFactory implements PoolObjectFactory<MercatorTiledOverlay>
    {

        /*
         * (non-Javadoc)
         * @see app.map.util.pool.PoolObjectFactory#getPoolName()
         */
        @Override
        public String getPoolName()
        {
            return "TiledOverlayMercatorWSIMapProjectionInstancesPool";
        }

        /*
         * (non-Javadoc)
         * @see app.map.util.pool.PoolObjectFactory#create()
         */
        @Override
        public MercatorTiledOverlay create()
        {
            return new MercatorTiledOverlay();
        }

        /*
         * (non-Javadoc)
         * @see app.map.util.pool.PoolObjectFactory#recycle(java.lang.Object)
         */
        @Override
        public void recycle(MercatorTiledOverlay object)
        {
            // Returning an overlay to the pool resets it, which also frees all of its tiles.
            object.reset();
        }
    }

    /**
     * Tiles pool
     */
    private static final ObjectPool<MercatorTile> tilePool =
            ObjectPools.createPool(1000, new MercatorTileFactory());

    /**
     * Pool of mercator tiled overlays
     */
    static final ObjectPool<MercatorTiledOverlay> overlayPool =
            ObjectPools.createPool(50, new MercatorTiledOverlayFactory());

    /**
     * Tiles count on XY axes, can be calculated by zoom level value
     */
    private int tilesPerAxis;

    /**
     * Max tile index value
     */
    private int maxTileIndex;

    /**
     * Half of the world size in pixels
     */
    private double halfWorldSize;

    /**
     * Compensation that should be applied to the Y coordinate to keep Y axis direction
     * in internal coordinate system the same as in parent's
     */
    private double yOffset;

    /**
     * Tile's size in world units
     */
    private double tileSize;

    /**
     * Tile size in pixels
     */
    private int tileSizePx;

    /**
     * Zoom level
     */
    private int zoom;

    /**
     * Matrix of tile descriptors
     */
    private MercatorTile[][] tileGrid;

    /**
     * Set of tiles   
     */
    private final Set<TileInfo> tiles = new HashSet<TileInfo>();        

    /**
     * Cache that allows to interrelate tile indices with tile descriptors
     */
    private final SparseArray<SparseArray<MercatorTile>> tileCache = new SparseArray<SparseArray<MercatorTile>>();

    /**
     * True if layout still wasn't configured
     */
    private boolean cleared;

    /**
     * Fetches a cached tile.
     *
     * @param xIndex The x-index of the tile
     * @param yIndex The y-index of the tile
     * @return The tile or null if no tile was found.
     */
    private MercatorTile getCachedTile(int xIndex, int yIndex)
    {
        // Reads and writes of the cache are guarded by the same lock, since getTile may populate
        // it while another caller reads it.
        synchronized(tileCache)
        {
            MercatorTile tile = null;
            SparseArray<MercatorTile> row = tileCache.get(yIndex);
            if(row != null)
            {
                tile = row.get(xIndex);
            }
            return tile;
        }
    }

    /**
     * Subtracts half of the world value from the passed argument
     * @param value value to process
     * @return result of subtraction
     */
    private double subtractHalfWorld(double value)
    {
        return value - halfWorldSize;
    }

    /**
     * Adds half of the world value to the passed argument
     * @param value value to process
     * @return result of the addition
     */
    private double addHalfWorld(double value)
    {
        return value + halfWorldSize;
    }

    /**
     * Caches a tile.
     *
     * @param tile The tile to cache
     */
    private void cacheTile(MercatorTile tile)
    {
        synchronized(tileCache)
        {
            int yIndex = tile.getY();
            SparseArray<MercatorTile> row = tileCache.get(yIndex);
            // Rows are created on demand, keyed first by Y and then by X.
            if(row == null)
            {
                row = new SparseArray<MercatorTile>();
                tileCache.put(yIndex, row);
            }
            row.put(tile.getX(), tile);
        }
    }

    /**
     * Returns next index respecting overlay's wrapping policy
     * @param tileX current index
     * @return next index respecting wrapping policy
     */
    private int nextWrappedIndex(int tileX)
    {   
        // Wraps horizontally: the column after maxTileIndex is 0.
        return (maxTileIndex == tileX) ? 0 : tileX + 1;
    }

    /**
     * Counts how many tiles are located between two tiles specified by passed indices
     *
     * @param minX index of the first tile
     * @param maxX index of the second tile
     * @return count of tiles being located between specified tiles
     */
    private int countTilesBetween(int minX, int maxX)
    {
        // Number of columns in the grid
        int result = 0; 
        // Find number of columns by counting

        if (minX < maxX)
        {
            result = maxX - minX + 1;
        }
        else
        {
            int tileX = minX;
            boolean done = false;
            while (!done)
            {
                // done is checked before advancing, so maxX is counted too; if minX equals maxX
                // the result is 1.
                done = (tileX == maxX);
                result++;
                // Go to the next tile
                tileX = nextWrappedIndex(tileX);
            }
        }
        return result;
    }

    /**
     * Cuts off latitude values outside allowed range
     * @param latitude latitude value
     * @return latitude value belonging to allowed range if outside value was passed, otherwise -
     * passed value
     */
    private double clampLatitude(final double latitude)
    {        
        double result = latitude;

        // Limits latitude to the range a square Web Mercator world can represent; the projection
        // goes to infinity at the poles.
        if (latitude > 85.0511)
        {
            result = 85.0511;
        }
        else if (latitude < -85.0511)
        {
            result = -85.0511;
        }

        return result;
    }

    /**
     * Creates tile descriptor from a point in the world coordinates
     *
     * @param pos point in the world coordinates
     * @return obtained tile
     */
    private MercatorTile createTile(final PointD pos)
    {
        // Find tile index in each dimension
        final int tileY = (int) (pos.y / tileSize);
        // X is shifted by half the world so that world X, which is centred on zero, maps to
        // indices starting at 0 at the left edge.
        final int tileX = (int) (addHalfWorld(pos.x) / tileSize);
        // Find min/max coordinate of tile in each dimension
        final PointD tileMinWorld = pointPool.getInstance();
        tileMinWorld.x = subtractHalfWorld(tileX * tileSize);
        tileMinWorld.y = tileY * tileSize;
        // Also find max coordinate (POI min + tile size)
        final PointD tileMaxWorld = pointPool.getInstance();
        tileMaxWorld.x = (tileMinWorld.x + tileSize);
        tileMaxWorld.y = (tileMinWorld.y + tileSize);
        // Convert min/max coordinates to LatLng
        final LatLng minGeo = unprojectPoint(tileMinWorld);
        final LatLng maxGeo = unprojectPoint(tileMaxWorld);
        // World Y grows southward, so the max corner holds the southern latitude. The bounds are
        // built with south taken from maxGeo and north from minGeo.
        final LatLngBounds tileGeoBounds = new LatLngBounds(new LatLng(maxGeo.latitude, minGeo.longitude),
                new LatLng(minGeo.latitude, maxGeo.longitude));

        final PointD topLeftDevicePoint = pointPool.getInstance();
        // Passes the tile's west longitude as the reference value the projection uses to place the
        // tile on screen.
        this.toScreenOffset(tileMinWorld,
                tileGeoBounds.southwest.longitude, topLeftDevicePoint);

        // The tile comes from the shared pool; the caller owns it until reset() frees it through
        // the cache.
        final MercatorTile result = tilePool.getInstance();

        result.setX(tileX);
        result.setY(tileY);
        result.setZoom(zoom);
        result.setTileSize(tileSizePx);
        result.setScreenPoint(new PointF((float) topLeftDevicePoint.x, (float) topLeftDevicePoint.y));
        result.setBounds(tileGeoBounds);

        // The temporary points go back to the pool only after their values have been copied into a
        // new PointF and into the bounds.
        pointPool.freeInstance(tileMinWorld);
        pointPool.freeInstance(tileMaxWorld);
        pointPool.freeInstance(topLeftDevicePoint);

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.belronor.android.framework.map.overlayrender.MercatorProjection#hasBounds()
     */
    @Override
    public boolean hasBounds()
    {
        return cleared;
    }

    @SuppressWarnings("unused")
    @Override
    public void buildTileGrid()
    {
        if (tileGrid == null)
        {

            try
            {
                // Create min and max tiles
                final MercatorTile minTile = createTile(minCorner);
                final MercatorTile maxTile = createTile(maxCorner);
                final int minTileY = minTile.getY();
                final int minTileX = minTile.getX();
                final int maxTileX = maxTile.getX();
                final int maxTileY = maxTile.getY();

                // Number of rows in the grid
                final int rowCount = (maxTileY - minTileY) + 1;
                // Number of columns in the grid
                final int colCount = countTilesBetween(minTileX, maxTileX);
                // Allocate storage for the grid
                tileGrid = new MercatorTile[rowCount][colCount];

                // Update min/max tiles with permanent screen point and geo bounds
                tileGrid[0][0] = minTile;
                final PointF gridPermScreenPoint = tileGrid[0][0].getScreenPoint();
                tileGrid[rowCount - 1][colCount - 1] = maxTile;
                // The max tile's screen point is rebuilt from the min tile plus whole tile steps.
                // This keeps the grid gap-free even when the point from createTile differs through
                // rounding or wrapping.
                final float maxTileX2 = gridPermScreenPoint.x + (colCount - 1) * tileSizePx;
                final float maxTileY2 = gridPermScreenPoint.y + (rowCount - 1) * tileSizePx;
                maxTile.setScreenPoint(new PointF(maxTileX2, maxTileY2));

                // Create tiles for the grid
                for (int tileY = 0, y = minTileY; tileY < rowCount; tileY++, y++)
                {

                    for (int tileX = 0; tileX < colCount; tileX++)
                    {
                        if (tileY == 0 && tileX == 0)
                        {
                            // Skip, this is already the min tile
                            continue;
                        }
                        if ((rowCount - 1) == tileY && (colCount - 1) == tileX)
                        {
                            // Skip, this is already the max tile
                            continue;
                        }
                        // Find min/max coordinate of tile in each dimension
                        int x = minTileX;
                        // Advances the column index one wrapped step at a time, so a grid crossing
                        // the antimeridian maps column offsets past maxTileIndex back onto 0, 1,
                        // and so on.
                        for (int i = 0; i < tileX; i++)
                        {
                            x = nextWrappedIndex(x);
                        }
                        final PointD tileMinWorld = pointPool.getInstance();
                        tileMinWorld.x = subtractHalfWorld(x * tileSize);
                        tileMinWorld.y = y * tileSize;
                        // Also find max coordinate (POI min + tile size)
                        final PointD tileMaxWorld = pointPool.getInstance();
                        tileMaxWorld.x = (tileMinWorld.x + tileSize);
                        tileMaxWorld.y = (tileMinWorld.y + tileSize);
                        // Convert min/max coordinates to LatLng
                        final LatLngBounds tileGeoBounds = LatLngBounds.builder().include(unprojectPoint(tileMinWorld))
                                .include(unprojectPoint(tileMaxWorld)).build();

                        // Screen offsets use the rounded pixel size, not tileSize, so neighbouring
                        // tiles sit exactly tileSizePx apart from the min tile.
                        final float tileOffsetX = tileX * tileSizePx;
                        final float tileOffsetY = tileY * tileSizePx;
                        final PointF tileScreenPoint =
                                new PointF(gridPermScreenPoint.x + tileOffsetX, gridPermScreenPoint.y + tileOffsetY);

                        tileGrid[tileY][tileX] = tilePool.getInstance();

                        tileGrid[tileY][tileX].setX(x);
                        tileGrid[tileY][tileX].setY(y);
                        tileGrid[tileY][tileX].setZoom(zoom);
                        tileGrid[tileY][tileX].setTileSize(tileSizePx);
                        tileGrid[tileY][tileX].setScreenPoint(tileScreenPoint);
                        tileGrid[tileY][tileX].setBounds(tileGeoBounds);

                        pointPool.freeInstance(tileMinWorld);
                        pointPool.freeInstance(tileMaxWorld);
                    }
                }

                // Loop through rows
                for (MercatorTile[] row : tileGrid)
                {
                    // Loop through columns in each row
                    for (MercatorTile column : row)
                    {
                        // Every grid cell is non-null here: the corners came from createTile and
                        // the loop filled the rest. Each tile is kept in both the set and the
                        // cache, and the cache alone is what reset() returns to the pool.
                        tiles.add(column);
                        cacheTile(column);                            
                    }
                }
            }
            catch (final IllegalArgumentException e)
            {
                // Old bounds are used, do not do anything
            }


        }
    }

    /*
     * (non-Javadoc)
     * @see com.belronor.android.framework.map.overlayrender.MercatorProjection#getTileProvider()
     */
    @Override
    public RasterTileGrid getTileProvider()
    {
        return this;
    }

    /*
     * (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.rasterlayer.RasterLayer#getTiles()
     */
    @Override
    public Set<TileInfo> getTiles()
    {
        return this.tiles;
    }

    /*
     * (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.rasterlayer.RasterLayer#getTile
     *      (int, int, int)
     */
    @Override
    public TileInfo getTile(int x, int y, int zoom)
    {
        TileInfo result = null;
        // Tiles are only resolved for the configured zoom; any other zoom returns null.
        if (this.zoom == zoom)
        {
            MercatorTile cached = this.getCachedTile(x, y);

            if (cached == null)
            {
                final PointD tileMinWorld = pointPool.getInstance();
                tileMinWorld.x = this.subtractHalfWorld(x * tileSize);
                tileMinWorld.y = y * tileSize;

                // Nudges the point 5 world units inside the tile so the integer division in
                // createTile lands on index (x, y) and not on a neighbour's edge.
                tileMinWorld.x += 5;
                tileMinWorld.y += 5;

                cached = createTile(tileMinWorld);
                cacheTile(cached);

                pointPool.freeInstance(tileMinWorld);
            }

            result = cached;
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.belronor.android.framework.map.overlay.rasterlayer.RasterLayer#getTileGrid()
     */
    @Override
    public TileInfo[][] getTileGrid()
    {
        return tileGrid;
    }
    /**
     * @param viewportSize Viewport size in pixels. The width and the height are measured from the center
     * of the tile, positioned at zero zoom level at the center of the screen. To specify full viewport
     * width and height, please double the passed values
     * @param bounds To which set of bounds geographical layer shall be configured
     *
     * @param zoomLevel zoom level
     */
    @Override
    public void configure(int viewportSize, LatLngBounds bounds, int zoomLevel)
    {
        setViewport(viewportSize, bounds);

        if (bounds != null)
        {
            // yOffset is the gap between the unclamped parent projection and the clamped override
            // at the north-east latitude. It is zero unless that latitude lies beyond about
            // +/-85.0511.
            this.yOffset = super.projectY(bounds.northeast.latitude) - projectY(bounds.northeast.latitude);

            // Prevent -0 value
            this.yOffset = (this.yOffset == 0) ? 0 : this.yOffset;

            this.zoom = zoomLevel;

            // Tiles per axis are 2^zoom, e.g. zoom 3 gives 8 tiles and index range 0..7.
            this.tilesPerAxis = (int)Math.pow(2, zoomLevel);
            this.maxTileIndex = tilesPerAxis - 1;

            this.halfWorldSize = this.worldSize / 2;

            // For example, a worldSize of 2048 at zoom 3 gives a tileSize of 256 world units and a
            // tileSizePx of 256.
            this.tileSize = this.worldSize / this.tilesPerAxis;
            this.tileSizePx = (int)Math.round(tileSize);

            // cleared is false only after a configure with non-null bounds, so hasBounds() returns
            // true only between reset() and such a configure.
            cleared = false;
        }
    }

    @Override
    protected void toScreenOffset(PointD latLng, double referenceLatitude, PointD result)
    {
        super.toScreenOffset(latLng, referenceLatitude, result);
        // Shifts screen Y by the same compensation used in configure, so tile positions line up
        // with the parent's Y direction.
        result.y -= this.yOffset;
    }

    /*
     * (non-Javadoc)
     * @see com.belronor.android.framework.map.overlayrender.MercatorProjection#release()
     */
    @Override
    public void release()
    {
        // After release this instance may be reset and handed to another caller, so no reference
        // to it or its tiles should be kept.
        overlayPool.freeInstance(this);
    }

    /*
     * (non-Javadoc)
     * @see com.belronor.android.framework.map.overlayrender.MercatorProjection#reset()
     */
    @Override
    protected void reset()
    {
        super.reset();

        // Free tiles in grid
        synchronized(tileCache)
        {
            // Returns every cached tile to the pool, including tiles created lazily by getTile.
            // The grid cells are only nulled afterwards, since they point at those same pooled
            // objects.
            for (int i = 0; i < tileCache.size(); i++)
            {
                final SparseArray<MercatorTile> row = tileCache.valueAt(i);
                for (int j = 0; j < row.size(); j++)
                {
                    tilePool.freeInstance(row.valueAt(j));
                }
            }
            tileCache.clear();
        }

        if (tileGrid != null)
        {
            for (int i = 0; i < tileGrid.length; i++)
            {
                for (int j = 0; j < tileGrid[i].length; j++)
                {
                    tileGrid[i][j] = null;
                }
            }
        }

        tiles.clear();

        this.tilesPerAxis = 0;
        this.maxTileIndex = 0;
        this.halfWorldSize = 0;
        this.yOffset = 0;
        this.tileSize = 0;
        this.tileSizePx = 0;
        this.zoom = 0;
        this.tileGrid = null;
        this.cleared = true;
    }

    /*
     * (non-Javadoc)
     * @see com.belronor.android.framework.map.overlayrender.MercatorProjection#projectY(double)
     */
    @Override
    protected double projectY(double latitude)
    {
        return super.projectY(clampLatitude(latitude));
    }
}
