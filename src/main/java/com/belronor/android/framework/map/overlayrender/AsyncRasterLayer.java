/*
 * Animates a raster layer by painting each frame's tiles in parallel on a shared thread pool and
 * then stepping to the next frame after a delay. A GroundOverlayLayer drives the work through
 * SchedulerCallbacks. drawOverlay builds the tile grid for the viewport, submits one pooled
 * TileDrawTask per grid cell, and blocks on the activeTasks monitor until the set empties or the
 * pass is canceled. waitForPaint then sleeps and shows the next frame. Frame index and count are
 * shared under sizeLock, the painted-frame counter under countLock, and the task set under its own
 * monitor; onMapAttached must run before drawing so the task pool exists.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;
import android.os.Bundle;

import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerFrameState;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerParameters;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTile;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileGrid;
import com.belronor.android.framework.map.overlay.rasterlayer.TileImage;
import com.belronor.android.framework.map.overlay.rasterlayer.TileInfo;
import com.belronor.android.framework.map.util.MapLog;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.util.radar.SweepTiming;

import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

class AsyncRasterLayer extends RasterTileOverlay {

    /**
     * Index of the frame currently shown, guarded by sizeLock; it stays -1 until the first frame
     * change, which keeps isReady false.
     */
    private int currentIndex;

    /**
     * Number of frames in the sweep, read together with currentIndex under sizeLock.
     */
    private int columnCount;

    /**
     * Frames counted by waitForPaint since the last reset or detach, guarded by countLock; it
     * decides when the host is told the layer is done.
     */
    private int drawingCount;

    /**
     * Tasks of the current pass that have not finished yet; the set is also the monitor
     * drawOverlay waits on and finishing tasks notify.
     */
    private final Set<TileDrawTask> activeTasks = new HashSet<TileDrawTask>();
    private final Object countLock = new Object();
    private final Object sizeLock = new Object();

    /**
     * Created on map attach and released on destroy; finished tasks return themselves here unless
     * it has been released.
     */
    private ObjectPool<TileDrawTask> taskPool;
    private final PoolObjectFactory<TileDrawTask> taskFactory = new TileDrawTaskPool();

    /**
     * Shared pool that runs tile tasks; it is nulled on destroy so later passes stop submitting
     * work.
     */
    private ThreadPoolExecutor executor;

    private final TileOverlayLayer tileOverlay;

    /**
     * Listener handed over by the inner overlay; calling it on frame change or reset asks for a
     * new paint pass.
     */
    private GroundOverlayLayer.RefreshListener drawHandle;

    AsyncRasterLayer(final Context context,
            final RasterLayerParameters parameters,
            final ObjectPool<TiledRasterOverlay.TileDescriptor> overlayPool,
            final RadarController radarController,
            final ThreadPoolExecutor executor) {

        super(context, parameters, overlayPool, radarController);

        // -1 marks "no frame yet" for isReady.
        currentIndex = -1;
        this.executor = executor;
        tileOverlay = new GroundOverlayLayer(this.context,
                new SchedulerCallbacks());
    }

    /**
     * Only raises each in-flight task's flag; a running task still reaches removeSelf in its
     * finally block, so the waiting draw pass is woken.
     */
    private void cancelAllTasks() {

        synchronized (activeTasks) {
            for (TileDrawTask task : activeTasks) {
                task.cancel();
            }
        }
    }

    /**
     * Tasks are canceled before the base detach, and the counter is zeroed so the next full sweep
     * can notify the host again.
     */
    @Override
    protected void detachFromHost() {

        if (activeTasks != null) {
            cancelAllTasks();
        }
        super.detachFromHost();

        if (overlayHost != null) {
            overlayHost.notifyLayerDone();
        }

        synchronized (countLock) {
            drawingCount = 0;
        }
    }

    @Override
    protected void onFrameChanged() {

        super.onFrameChanged();

        final RasterLayerFrameState frameState = getFrameState();
        // Index and count are written as one pair so waitForPaint never sees an index from one
        // frame state with the count of another.
        synchronized (sizeLock) {
            currentIndex = frameState.getCurrentIndex();
            columnCount = frameState.getFrameCount();
        }

        if (drawHandle != null) {
            drawHandle.onRefreshRequested();
        }
    }

    @Override
    protected void resetOverlay() {

        // Zeroed before the base reset so the next complete sweep triggers notifyLayerDone again.
        synchronized (countLock) {
            drawingCount = 0;
        }
        super.resetOverlay();

        if (drawHandle != null) {
            drawHandle.onRefreshRequested();
        }
    }

    @Override
    public void clear() {

        super.clear();
        tileOverlay.clear();
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
        tileOverlay.onLowMemory();
    }

    @Override
    public void setEnabled(boolean enable) {

        super.setEnabled(enable);
        tileOverlay.setEnabled(enable);
    }

    @Override
    public void onCreate(OverlayHost host) {

        super.onCreate(host);
        tileOverlay.onCreate(host);
        tileOverlay.setZIndex(getZIndex());
        tileOverlay.setVisible(isVisible());
    }

    /**
     * The inner overlay is destroyed first; after that the pool is released, so tasks still
     * finishing see a released pool and skip freeInstance.
     */
    @Override
    public void onDestroy() {

        tileOverlay.onDestroy();
        if (taskPool != null) {
            taskPool.release();
            taskPool = null;
        }
        executor = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
        tileOverlay.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        tileOverlay.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        tileOverlay.onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {

        super.onStart();
        tileOverlay.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
        tileOverlay.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        tileOverlay.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setZIndex(float zIndex) {

        super.setZIndex(zIndex);
        tileOverlay.setZIndex(zIndex);
    }

    @Override
    public void onMapAttached(OverlayHost mapHost) {

        super.onMapAttached(mapHost);
        // Rebuilt when missing or released, so a layer re-attached after onDestroy gets a fresh
        // pool of 40 tasks.
        if (taskPool == null || taskPool.isReleased()) {
            taskPool = ObjectPools.createPool(40, taskFactory);
        }
        tileOverlay.onMapAttached(overlayHost);
    }

    @Override
    public void onDetach() {

        super.onDetach();
        tileOverlay.onDetach();
    }

    /**
     * Callbacks through which the inner overlay asks this layer to paint a pass and to pace the
     * animation.
     */
    private class SchedulerCallbacks implements GroundOverlayLayer.OverlayHost {

        /**
         * Returns at once; nothing here blocks before a pass.
         */
        @Override
        public void awaitResume(GroundOverlayLayer.Cancelable cancelFuture)
                throws InterruptedException {

        }

        @Override
        public void requestRefresh() {

            cancelAllTasks();
        }

        @Override
        public void addRefreshListener(GroundOverlayLayer.RefreshListener refreshListener) {

            drawHandle = refreshListener;
        }

        /**
         * Fills target with the tiles of the current frame, returning only after every submitted
         * task has finished or the pass is canceled.
         */
        @Override
        public void drawOverlay(GroundOverlayLayer.BitmapCanvas target,
                                ViewportProjection projection,
                                MapCameraPosition position,
                                GroundOverlayLayer.Cancelable future)
                                        throws InterruptedException {

            if (future.isCanceled()) {
                return;
            }

            // The monitor is held while submitting, so a task that finishes early blocks in
            // removeSelf until wait releases the monitor.
            synchronized (activeTasks) {

                if (executor != null && !executor.isShutdown()
                        && projection != null && !projection.hasBounds()) {

                    final RasterTileGrid rasterTiles = projection
                            .getTileProvider();
                    // The grid must be built before getTileGrid can return the cell positions.
                    rasterTiles.buildTileGrid();

                    final TileInfo[][] tilePositions = rasterTiles.getTileGrid();
                    if (tilePositions != null) {

                        for (int row = 0; !future.isCanceled()
                                && row < tilePositions.length; ++row) {

                            for (int column = 0; !future.isCanceled()
                                    && column < tilePositions[row].length; ++column) {

                                try {

                                    final TileDrawTask runnable = taskPool.getInstance();
                                    runnable.setSource(target);
                                    runnable.setTile(tilePositions[row][column]);
                                    if (executor != null) {
                                        executor.execute(runnable);
                                    }
                                    // Added after execute; because this thread holds the monitor,
                                    // the task cannot try to remove itself before it is in the
                                    // set.
                                    activeTasks.add(runnable);
                                } catch (RejectedExecutionException ex) {

                                    // A rejected task never enters the set, so the wait below does
                                    // not count it; the log names the cell as column, row.
                                    MapLog.errorWithCause(
                                            simpleName,
                                            "drawOverlayImage :: draw tile image task has been rejected; "
                                                    + "on screen coordinates [" + column + ", " + row + "]", ex);
                                }
                            }
                        }
                    }

                    // wait until every tile task of this pass has finished
                    while (!future.isCanceled() && !activeTasks.isEmpty()) {
                        // wait releases the monitor so tasks can remove themselves; each removal's
                        // notifyAll wakes this loop to recheck emptiness and cancellation.
                        activeTasks.wait();
                    }

                }
            }
        }

        /**
         * Counts the painted frame, pauses, then shows the next frame, wrapping from the last back
         * to 0.
         */
        @Override
        public void waitForPaint(GroundOverlayLayer.Cancelable cancelFuture)
                throws InterruptedException {

            int current;
            int max;
            // The index and count are read as one consistent pair.
            synchronized (sizeLock) {

                current = currentIndex;
                max = columnCount;
            }

            if (cancelFuture.isCanceled()) {
                return;
            }

            int last = max - 1;
            // With 5 frames and current 4, last is 4 and next becomes 5, which wraps to 0.
            int next = current + 1;
            if (next > last) {
                next = 0;
            }

            // count the painted frames; the host is notified once,
            // right after every frame has been painted
            synchronized (countLock) {

                int counter = drawingCount + 1;
                // With 5 frames, calls 1 to 5 raise drawingCount to 5; the sixth finds counter 6
                // equal to max + 1, notifies and raises it to 6; later calls match neither branch
                // until a reset zeroes it.
                if (counter <= max) {

                    ++drawingCount;

                } else if (counter == ++max && overlayHost != null) {

                    overlayHost.notifyLayerDone();
                    ++drawingCount;
                }
            }

            if (cancelFuture.isCanceled()) {
                return;
            }
            // The last frame holds for END_DELAY before the sweep restarts; every other frame
            // holds for STEP_DELAY.
            final long delay = (current == last) ? SweepTiming.END_DELAY : SweepTiming.STEP_DELAY;
            Thread.sleep(delay);
            // Checked again after the sleep so a canceled pass does not advance the frame.
            if (cancelFuture.isCanceled()) {
                return;
            }
            getRasterLayer().showFrame(next);
        }

        @Override
        public boolean isReady() {

            synchronized (sizeLock) {
                // Ready once a frame index has been set and the frame count is not zero.
                return -1 != currentIndex && columnCount != 0;
            }
        }

        @Override
        public void cancel() {

            cancelAllTasks();
        }

        @Override
        public ViewportProjection createRequest(MapCameraPosition position, int minSize) {

            final RasterTileGrid overlay;
            // Returns null when the camera position is missing or invalid or minSize is not
            // positive; otherwise a pooled grid configured for the visible region and tile zoom.
            if (position != null && position.isValid() && minSize > 0) {
                overlay = MercatorTiledOverlay.overlayPool.getInstance();
                overlay.configure(minSize, position.getVisibleRegion(), position.getTilesZoom());
            } else {
                overlay = null;
            }
            return overlay;
        }
    }

    /**
     * Recycling a task clears its canvas, tile and cancel flag before it is reused.
     */
    private class TileDrawTaskPool implements PoolObjectFactory<TileDrawTask> {

        @Override
        public String getPoolName() {

            return "DrawTileTaskInstancesPool";
        }

        @Override
        public TileDrawTask create() {

            return new TileDrawTask();
        }

        @Override
        public void recycle(final TileDrawTask instance) {

            instance.reset();
        }
    }

    /**
     * Draws one tile onto the shared canvas; the cancel flag is guarded by the task's own monitor
     * because the task runs on an executor thread while being canceled from others.
     */
    private class TileDrawTask implements Cancelable, Runnable {

        private GroundOverlayLayer.BitmapCanvas source;

        private TileInfo tile;

        private boolean canceled;

        TileDrawTask() {
        }

        private synchronized void cancel() {

            canceled = true;
        }

        /**
         * The task is removed from the set, and the draw pass woken, only if it was still there;
         * then it goes back to the pool unless the pool has been released.
         */
        private void removeSelf() {

            synchronized (activeTasks) {
                if (activeTasks.remove(this)) {
                    activeTasks.notifyAll();
                }
            }
            final ObjectPool<TileDrawTask> pool = taskPool;
            if (pool != null && !pool.isReleased()) {
                try {
                    pool.freeInstance(this);
                } catch (IllegalStateException ex) {
                    MapLog.error(simpleName,
                            "removeFromSet :: IllegalStateException");
                }
            }
        }

        /**
         * Drops the canvas and tile references so a pooled task keeps neither alive.
         */
        private void reset() {

            source = null;
            tile = null;
            canceled = false;
        }

        public void setTile(TileInfo tile) {

            this.tile = tile;
        }

        public void setSource(GroundOverlayLayer.BitmapCanvas source) {

            this.source = source;
        }

        @Override
        public synchronized boolean isCanceled() {

            return canceled;
        }

        /**
         * Obtains the tile descriptor, loads the image passing this task as the cancel signal,
         * then draws it; the finally block means every path, including early returns, removes the
         * task.
         */
        @Override
        public void run() {

            try {

                if (isCanceled()) {
                    return;
                }
                final RasterTile rasterTile = obtainTile(tile);
                if (rasterTile != null) {
                    final TileImage tileImage = getRasterLayer()
                            .loadTileImage(rasterTile, this);
                    // The descriptor is released right after loading, whether or not an image came
                    // back.
                    rasterTile.release();
                    if (!isCanceled() && tileImage != null
                            && tileImage.isValid() && !isCanceled()) {
                        // Locking the canvas keeps tasks of one pass from drawing onto the same
                        // bitmap at once, and cancellation is rechecked inside the lock.
                        synchronized (source) {
                            if (isCanceled()) {
                                return;
                            }
                            tileImage.draw(source.getCanvas(),
                                    tile);
                            tileImage.free();
                        }
                    }
                } else {
                    MapLog.error(
                            simpleName,
                            "run :: failed to get WSI map tile descriptor for map tile ["
                                    + tile + "]");
                }
            } finally {
                removeSelf();
            }
        }
    }
}
