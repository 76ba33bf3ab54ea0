/*
 * Serves map tiles to synchronous callers of getTile and coordinates them with a background
 * HandlerThread that applies camera, pause, clear and start/stop events. Each getTile call borrows
 * a pooled TileTask and registers it in pendingTiles. It then waits in load until the raster grid
 * yields an initialized TileInfo, renders it through the subclass's renderTile and encodes the
 * bitmap into a Tile. Shared state (overlay, rasterLayer, zoomLevel, ready, paused, pendingTiles,
 * tileIndex) is guarded by lock, and tile threads park on notPaused and tileReady, while handler
 * is guarded separately by handlerLock. onCreate must run first to create the pool and start the
 * worker; until the worker's looper is prepared, the event methods block in awaitHandler.
 */
package com.belronor.android.framework.map.overlayrender;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.gms.maps.model.Tile;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileGrid;
import com.belronor.android.framework.map.overlay.rasterlayer.TileInfo;

import app.map.util.BitmapUtils;
import app.map.util.pool.ObjectPool;
import app.map.util.pool.ObjectPools;
import app.map.util.pool.PoolObjectFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

abstract class AsyncTileProvider implements TileLayerListener {

  /**
   * Pool factory for TileTask; recycle resets a task, releasing its grid and returning its
   * coordinates to TILE_NOT_READY before reuse.
   */
  private class TileTaskPoolCallback implements PoolObjectFactory<TileTask> {

    @Override
    public String getPoolName() {
      return "GetTileTaskCallbackInstancesPool";
    }

    @Override
    public TileTask create() {
      return new TileTask();
    }

    @Override
    public void recycle(TileTask tileTask) {
      tileTask.reset();

    }
  }

  /**
   * Runs on the worker thread. Each case takes lock with tryLock rather than lock so the looper is
   * never blocked behind a tile thread holding it; when the lock is busy the event is reposted to
   * the end of the queue and retried later.
   */
  private class HandlerCallback implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
      boolean success = true;
      switch (msg.what) {
      case MSG_TILE_LAYER_CHANGED: {

        if (lock.tryLock()) {
          try {
            MapCameraPosition mapCameraPosition = (MapCameraPosition) msg.obj;
            int zoomLevel = msg.arg1;
            // Stores the latest camera and zoom, which later load and render passes read.
            AsyncTileProvider.this.overlay = mapCameraPosition;
            AsyncTileProvider.this.zoomLevel = zoomLevel;

            if (rasterLayer != null) {
              rasterLayer.release();
            }

            // A new grid is taken even when the camera is invalid; it then stays unconfigured
            // until a valid position arrives.
            rasterLayer = MercatorTiledOverlay.overlayPool.getInstance();
            if (overlay != null && overlay.isValid()) {
              rasterLayer.configure(zoomLevel, overlay.getVisibleRegion(),
                  overlay.getTilesZoom());
              rasterLayer.buildTileGrid();
              // Fires onTilesComplete at once if every tile of the new grid is already marked in
              // tileIndex.
              notifyIfComplete();
            }

            // Wakes tasks parked in awaitTile so they retry their tile against the new state.
            tileReady.signalAll();
          } finally {
            lock.unlock();
          }
        } else {
          try {
            handlerLock.readLock().lock();
            if (handler != null) {
              // The Looper recycles the incoming Message after handleMessage returns, so a fresh
              // copy carries the camera and zoom into the retry.
              Message msgCopy = Message.obtain();
              msgCopy.what = MSG_TILE_LAYER_CHANGED;
              msgCopy.obj = msg.obj;
              msgCopy.arg1 = msg.arg1;
              handler.sendMessage(msgCopy);
            }
          } finally {
            handlerLock.readLock().unlock();
          }
        }
      }
        break;
      case MSG_CLEAR_TILES: {
        if (lock.tryLock()) {
          try {
            cancelPendingTasks();
          } finally {
            lock.unlock();
          }
        } else {
          try {
            handlerLock.readLock().lock();
            if (handler != null) {
              handler.sendEmptyMessage(MSG_CLEAR_TILES);
            }
          } finally {
            handlerLock.readLock().unlock();
          }
        }
      }
        break;
      case MSG_PAUSE: {
        if (lock.tryLock()) {
          try {
            paused = true;
          } finally {
            lock.unlock();
          }
        } else {
          try {
            handlerLock.readLock().lock();
            // A pause is retried only while no resume is queued, so an older pause never overtakes
            // a later resume.
            if (handler != null && !handler.hasMessages(MSG_RESUME)) {
              handler.sendEmptyMessage(MSG_PAUSE);
            }
          } finally {
            handlerLock.readLock().unlock();
          }

        }
      }
        break;
      case MSG_RESUME: {
        if (lock.tryLock()) {
          try {
            paused = false;
            notPaused.signalAll();
          } finally {
            lock.unlock();
          }
        } else {
          try {
            handlerLock.readLock().lock();
            if (handler != null) {
              handler.sendEmptyMessage(MSG_RESUME);
            }
          } finally {
            handlerLock.readLock().unlock();
          }
        }
      }
        break;
      case MSG_BEGIN_JOBS: {
        if (lock.tryLock()) {
          try {
            ready = false;
          } finally {
            lock.unlock();
          }
        } else {
          try {
            handlerLock.readLock().lock();
            // Same rule as pause: a retried begin is dropped once an end is queued.
            if (handler != null && !handler.hasMessages(MSG_END_JOBS)) {
              handler.sendEmptyMessage(MSG_BEGIN_JOBS);
            }
          } finally {
            handlerLock.readLock().unlock();
          }
        }
      }
        break;
      case MSG_END_JOBS: {
        // END_JOBS blocks for the lock instead of retrying, so stopping always takes effect: ready
        // becomes true and every thread parked on notPaused or tileReady wakes and leaves its
        // loop.
        try {
          lock.lock();
          ready = true;
          notPaused.signalAll();
          tileReady.signalAll();
        } finally {
          lock.unlock();
        }

        try {
          handlerLock.writeLock().lock();
          // Also wakes callers in awaitHandler; they return without waiting once ready is true.
          handlerReady.signalAll();
        } finally {
          handlerLock.writeLock().unlock();
        }

      }
        break;
      default:
        // Unknown codes are reported as unhandled.
        success = false;

      }
      return success;
    }
  }

  private class WorkerThread extends HandlerThread {

    public WorkerThread() {
      // The thread is named after the provider plus "_WorkerThread".
      super(AsyncTileProvider.this.name + "_" + WorkerThread.class.getSimpleName());
    }

    @Override
    protected void onLooperPrepared() {
      // Creates the handler on this thread's looper under the write lock and wakes callers blocked
      // in awaitHandler.
      super.onLooperPrepared();
      try {
        handlerLock.writeLock().lock();

        handler = new Handler(new HandlerCallback());
        handlerReady.signalAll();

      } finally {
        handlerLock.writeLock().unlock();
      }
    }
  }

  /**
   * Per-request state for one getTile call, pooled and reused. canceled is read and written under
   * the task's own monitor because cancelPendingTasks runs on the worker thread while the task
   * runs on the caller's thread.
   */
  private class TileTask implements Cancelable {

    private String taskName;

    private boolean canceled;
    /**
     * TILE_NOT_READY (-1) marks a coordinate not yet assigned by getTile.
     */
    private int tileX = TILE_NOT_READY;
    private int tileY = TILE_NOT_READY;
    private int zoom = TILE_NOT_READY;

    private TileInfo tile;
    private RasterTileGrid rasterLayer;

    /**
     * Loads the next raster tile.
     * 
     * @throws InterruptedException
     */
    private void load() throws InterruptedException {
      // Holds the tile thread here while the provider is paused, before it touches shared state.
      AsyncTileProvider.this.awaitPaused(taskName);

      try {
        lock.lock();

        // Unmarks the tile so isTileSetComplete cannot report the set complete while this tile is
        // being reloaded.
        tileIndex.removeTile(tileX, tileY, zoom);

        // Notify callback that tile was requested.
        onTileRequested(tileX, tileY, zoom);

        // Check whether provider was notified to shutdown - if not load
        // raster tile.
        while ((tile == null || !tile.isInitialized()) && !isReady()) {

          // Each attempt replaces the task's own grid with a fresh pooled one configured at the
          // task's zoom. Without a positive zoomLevel and a valid camera the grid is left
          // unconfigured and is asked for the tile anyway.
          if (rasterLayer != null) {
            rasterLayer.release();
          }

          rasterLayer = MercatorTiledOverlay.overlayPool.getInstance();
          if (AsyncTileProvider.this.zoomLevel > 0
              && overlay != null && overlay.isValid()) {
            rasterLayer.configure(AsyncTileProvider.this.zoomLevel,
                overlay.getVisibleRegion(), zoom);
          }

          tile = rasterLayer.getTile(tileX, tileY, zoom);

          if (tile == null || !tile.isInitialized()) {
            if (!isReady()) {
              // Waiting here works even though lock is already held, because a ReentrantLock
              // condition releases every hold while waiting; the task sleeps until a layer change,
              // stop or destroy signals tileReady.
              AsyncTileProvider.this.awaitTile(taskName);
            }
          }
        }

      } finally {
        lock.unlock();
      }

      AsyncTileProvider.this.awaitPaused(taskName);
    }

    /**
     * Reads and clears the flag in one synchronized step, so one cancellation triggers exactly one
     * re-render.
     */
    private synchronized boolean consumeCanceled() {
      boolean wasCanceled = canceled;
      canceled = false;
      return wasCanceled;
    }

    /**
     * Renders tiles of raster layer.
     * 
     * @throws InterruptedException
     */
    private Tile render() throws InterruptedException {
      // Loops until a result is accepted. Each pass renders outside lock so tile threads can
      // render concurrently, then validates the result under lock.
      Tile tileBitmap = null;
      while (!AsyncTileProvider.this.isReady()) {
        AsyncTileProvider.this.awaitPaused(taskName);

        // If renderTile returns null, this pass yields the blank tile.
        tileBitmap = BLANK_TILE;

        Bitmap bitmap = AsyncTileProvider.this.renderTile(tile, rasterLayer,
            this);

        AsyncTileProvider.this.awaitPaused(taskName);

        if (bitmap != null) {
          int tileSize = tile.getTileSize();
          tileBitmap = new Tile(tileSize, tileSize,
              BitmapUtils.encodeBitmap(bitmap));

          // The bitmap is recycled once encoded, so it cannot be used again after renderTile hands
          // it over.
          bitmap.recycle();
        }

        AsyncTileProvider.this.awaitPaused(taskName);

        try {
          lock.lock();

          // A cancel from cancelPendingTasks during rendering discards this result and renders
          // again, since the index was cleared meanwhile.
          if (this.consumeCanceled()) {
            continue;
          }

          if (tileBitmap != null) {
            // Records the tile for isTileSetComplete; notifyIfComplete fires onTilesComplete when
            // this was the last missing tile.
            tileIndex.markTile(tileX, tileY, zoom);
            notifyIfComplete();
          }

          boolean shouldExit = true;
          // Ensure that if tile size has been changed - render will
          // be called again.
          if (AsyncTileProvider.this.rasterLayer != null
              && !AsyncTileProvider.this.rasterLayer.isReleased()) {
            TileInfo localTile = AsyncTileProvider.this.rasterLayer.getTile(tileX, tileY, zoom);

            if (localTile != null) {
              // If the provider's current grid now gives this tile a different size, the task
              // rebuilds its grid from the provider's settings and renders again rather than
              // return a tile of the old size.
              if (localTile.getTileSize() != tile.getTileSize()) {
                rasterLayer.release();

                rasterLayer = MercatorTiledOverlay.overlayPool.getInstance();
                rasterLayer.configure(zoomLevel, overlay.getVisibleRegion(),
                    overlay.getTilesZoom());

                tile = rasterLayer.getTile(tileX, tileY, zoom);

                shouldExit = false;
              }
            }
          }

          if (!shouldExit) {
            continue;
          }

          return tileBitmap;
        } finally {
          lock.unlock();
        }

      }
      // Reached only once ready is true (stop or destroy), so the caller gets the blank tile.
      return BLANK_TILE;
    }

    /**
     * Returns this task to the pool only while the pool is live; after onDestroy released it the
     * task is simply dropped.
     */
    private void finishTask() {
      if (tileCache != null && !tileCache.isReleased()) {
        tileCache.freeInstance(this);
      }
    }

    private synchronized void reset() {
      this.taskName = null;
      this.canceled = false;
      this.tileX = TILE_NOT_READY;
      this.tileY = TILE_NOT_READY;
      this.zoom = TILE_NOT_READY;
      if (rasterLayer != null) {
        rasterLayer.release();
        rasterLayer = null;
      }
      this.tile = null;

    }

    private synchronized void setTaskName(String taskName) {
      this.taskName = taskName;
    }

    private void setTileX(int x) {
      this.tileX = x;
    }

    private void setTileY(int y) {
      this.tileY = y;
    }

    private void setZoom(int zoom) {
      this.zoom = zoom;
    }

    private synchronized void cancel() {
      this.canceled = true;
    }

    @Override
    public synchronized boolean isCanceled() {
      return this.canceled;
    }
  }

  /**
   * True only when the provider's grid is live and every tile it lists is marked in tileIndex; a
   * grid with no tiles counts as complete, and a missing or released grid never does.
   */
  private boolean isTileSetComplete() {
    boolean success = false;
    try {
      lock.lock();

      if (rasterLayer != null && !rasterLayer.isReleased()) {
        success = true;
        Set<TileInfo> tiles = rasterLayer.getTiles();
        for (TileInfo tile : tiles) {
          boolean hasTile = tileIndex.hasTile(tile.getX(), tile.getY(), tile.getZoom());
          success &= hasTile;

          if (!success) {
            break;
          }

        }

      }

    } finally {
      lock.unlock();
    }
    return success;
  }

  private static class TileIndex {

    /**
     * Nested sparse maps zoom → tileY → tileX; a tile is present when its innermost value is true.
     * Example: markTile(3, 7, 12) creates tiles[12][7] if needed and sets key 3 to true.
     */
    private final SparseArray<SparseArray<SparseBooleanArray>> tiles = new SparseArray<SparseArray<SparseBooleanArray>>();

    synchronized private void markTile(int tileX, int tileY, int zoom) {

      SparseArray<SparseBooleanArray> tileSet = tiles.get(zoom);

      if (tileSet == null) {
        tileSet = new SparseArray<SparseBooleanArray>();
        tiles.put(zoom, tileSet);
      }

      SparseBooleanArray tileXSet = tileSet.get(tileY);
      if (tileXSet == null) {
        tileXSet = new SparseBooleanArray();
        tileSet.put(tileY, tileXSet);
      }

      tileXSet.put(tileX, true);
    }

    synchronized private void clearIndex() {
      this.tiles.clear();
    }

    synchronized private boolean hasTile(int tileX, int tileY, int zoom) {
      boolean success = false;
      SparseArray<SparseBooleanArray> tileSet = tiles.get(zoom);

      if (tileSet != null) {
        SparseBooleanArray tileXSet = tileSet.get(tileY);
        if (tileXSet != null) {
          success = tileXSet.get(tileX);
        }
      }

      return success;
    }

    /**
     * Deletes the entry and prunes a row or zoom level left empty, so hasTile on an unknown
     * coordinate finds no map and returns false.
     */
    synchronized private void removeTile(int tileX, int tileY, int zoom) {
      SparseArray<SparseBooleanArray> tileSet = tiles.get(zoom);

      if (tileSet != null) {
        SparseBooleanArray tileXSet = tileSet.get(tileY);
        if (tileXSet != null) {
          tileXSet.delete(tileX);

          if (tileXSet.size() == 0) {
            tileSet.delete(tileY);
          }

        }

        if (tileSet.size() == 0) {
          tiles.delete(zoom);
        }
      }
    }

  }

  private static final int TILE_NOT_READY = -1;
  private static final Tile BLANK_TILE;

  static {
    // A 1x1 fully transparent bitmap, encoded once and returned whenever no real tile can be
    // produced.
    Bitmap tmp = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
    tmp.eraseColor(Color.TRANSPARENT);

    BLANK_TILE = new Tile(1, 1, BitmapUtils.encodeBitmap(tmp));
  }

  private static final int MSG_TILE_LAYER_CHANGED = 1;
  private static final int MSG_CLEAR_TILES = 2;
  private static final int MSG_PAUSE = 3;
  private static final int MSG_RESUME = 4;
  private static final int MSG_BEGIN_JOBS = 5;
  private static final int MSG_END_JOBS = 6;

  /**
   * Guards all provider state shared by tile threads and the worker; notPaused and tileReady are
   * its conditions.
   */
  private final Lock lock = new ReentrantLock();

  private final Condition notPaused = lock.newCondition();
  private final Condition tileReady = lock.newCondition();

  private final TileIndex tileIndex = new TileIndex();

  final String name;
  /**
   * Tasks currently inside getTile, kept so a clear can cancel them all.
   */
  private final Set<TileTask> pendingTiles = new HashSet<TileTask>();

  private MapCameraPosition overlay;
  private RasterTileGrid rasterLayer;
  private Handler handler;

  private HandlerThread workerThread;

  /**
   * ready starts false, is set false by onStart and true by onStop or onDestroy. While true,
   * awaitPaused and awaitHandler do not wait and the loops in load and render end, so tile
   * requests finish with the blank tile.
   */
  private boolean ready;
  private boolean paused;

  private int zoomLevel;

  private ObjectPool<TileTask> tileCache;

  /**
   * Separate lock for handler: writers create or drop it, readers post messages; handlerReady, a
   * condition of the write lock, announces either change.
   */
  private final ReadWriteLock handlerLock = new ReentrantReadWriteLock();
  private final Condition handlerReady = handlerLock.writeLock().newCondition();

  AsyncTileProvider(String name) {
    // The name is the runtime class name, plus "_" and name when name is non-empty; a subclass Foo
    // given "a" becomes "Foo_a".
    this.name = this.getClass().getSimpleName()
        + (TextUtils.isEmpty(name) ? "" : ("_" + name));
  }

  private void notifyIfComplete() {
    try {
      lock.lock();
      if (isTileSetComplete()) {
        this.onTilesComplete();
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * Blocks until tileReady is signalled by a layer change, stop or destroy; load calls it with
   * lock already held.
   */
  private void awaitTile(String taskName) throws InterruptedException {
    try {
      lock.lock();
      Thread.currentThread();
      tileReady.await();
    } finally {
      lock.unlock();
    }
  }

  /**
   * Waits for the worker's looper only while no handler exists and the provider is not stopped.
   * Callers then check handler for null before posting, which covers a wakeup caused by stop or
   * destroy.
   */
  private void awaitHandler() throws InterruptedException {
    try {
      handlerLock.writeLock().lock();

      if (handler == null) {
        if (!isReady()) {
          this.handlerReady.await();
        }
      }
    } finally {
      handlerLock.writeLock().unlock();
    }
  }

  private void awaitPaused(String taskName) throws InterruptedException {
    try {
      lock.lock();
      Thread.currentThread();

      // Parks the thread once while paused and not stopped; resume, stop and destroy all signal
      // notPaused.
      if (paused && !this.isReady()) {
        notPaused.await();
      }
    } finally {
      lock.unlock();
    }
  }

  /**
   * Marks every in-flight task canceled and forgets every rendered tile, so each running task
   * renders again and the completion check starts over.
   */
  private void cancelPendingTasks() {
    try {
      lock.lock();
      Iterator<TileTask> iter = pendingTiles.iterator();
      TileTask tileTask = null;

      while (iter.hasNext()) {
        tileTask = iter.next();
        tileTask.cancel();
      }

      tileIndex.clearIndex();
    } finally {
      lock.unlock();
    }
  }

  private boolean isReady() {
    try {
      lock.lock();
      return ready;
    } finally {
      lock.unlock();
    }
  }

  protected abstract Bitmap renderTile(TileInfo tile, ViewportProjection rasterLayer,
      Cancelable cancelable);

  /**
   * Called when a tile has been requested; does nothing by default.
   */
  public void onTileRequested(int tileX, int tileY, int zoom) {

  }

  public void onTilesComplete() {

  }

  /**
   * Each event method below waits for the handler, then removes any queued message of the same
   * kind before posting, so a burst of one event collapses into a single message.
   */
  @Override
  public void onStop() {
    try {
      awaitHandler();
      try {
        handlerLock.readLock().lock();
        if (handler != null) {
          handler.removeMessages(MSG_END_JOBS);
          handler.sendEmptyMessage(MSG_END_JOBS);
        }
      } finally {
        handlerLock.readLock().unlock();
      }

    } catch (InterruptedException e) {

    }
  }

  @Override
  public void onResume() {
    try {
      awaitHandler();
      try {
        handlerLock.readLock().lock();
        if (handler != null) {
          handler.removeMessages(MSG_RESUME);
          handler.sendEmptyMessage(MSG_RESUME);
        }
      } finally {
        handlerLock.readLock().unlock();
      }
    } catch (InterruptedException e) {
    }
  }

  @Override
  public void onCreate() {
    // The pool from an earlier cycle is kept unless onDestroy released it.
    if (tileCache == null || tileCache.isReleased()) {
      tileCache = ObjectPools.createPool(30, new TileTaskPoolCallback());
    }

    try {
      lock.lock();
      // A fresh worker is started on every call; handler appears only once its looper is prepared.
      workerThread = new WorkerThread();
      workerThread.start();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void onDestroy() {

    try {
      lock.lock();

      // Order matters: state is torn down and ready set under lock first so blocked tile threads
      // leave, and only then is the handler removed under handlerLock.
      cancelPendingTasks();

      if (rasterLayer != null && !rasterLayer.isReleased()) {
        rasterLayer.release();
      }

      if (tileCache != null) {
        tileCache.release();
        tileCache = null;
      }

      // Notify tile tasks that they should exit their wait.
      ready = true;
      notPaused.signalAll();
      tileReady.signalAll();
    } finally {
      lock.unlock();
    }

    try {

      handlerLock.writeLock().lock();
      if (handler != null) {

        handler.removeMessages(MSG_TILE_LAYER_CHANGED);
        handler.removeMessages(MSG_CLEAR_TILES);
        handler.removeMessages(MSG_RESUME);
        handler.removeMessages(MSG_PAUSE);
        handler.removeMessages(MSG_BEGIN_JOBS);
        handler.removeMessages(MSG_END_JOBS);

        workerThread.quit();
        workerThread = null;
        // Notify await callers that Handler will be unavailable
        // during the destroy process.
        handler = null;

        // Signal that handler has been destroyed
      }
      // Signalled even when no handler existed, so no caller stays blocked in awaitHandler.
      handlerReady.signalAll();
    } finally {
      handlerLock.writeLock().unlock();
    }

  }

  @Override
  public void clear() {
    try {
      awaitHandler();

      if (handler != null) {
        handler.removeMessages(MSG_CLEAR_TILES);
        handler.sendEmptyMessage(MSG_CLEAR_TILES);
      }
    } catch (InterruptedException e) {

    }
  }

  @Override
  public void updateTiles(MapCameraPosition mapCameraPosition, int zoomLevel) {
    try {
      awaitHandler();

      try {
        handlerLock.readLock().lock();
        if (handler != null) {
          // Only the latest camera update stays queued; older ones are removed before posting.
          handler.removeMessages(MSG_TILE_LAYER_CHANGED);
          Message msg = Message.obtain();
          msg.what = MSG_TILE_LAYER_CHANGED;
          msg.obj = mapCameraPosition;
          msg.arg1 = zoomLevel;
          handler.sendMessage(msg);
        }
      } finally {
        handlerLock.readLock().unlock();
      }

    } catch (InterruptedException e) {
    }
  }

  @Override
  public void onStart() {
    try {
      awaitHandler();
      try {
        handlerLock.readLock().lock();
        if (handler != null) {
          handler.removeMessages(MSG_BEGIN_JOBS);
          handler.sendEmptyMessage(MSG_BEGIN_JOBS);
        }
      } finally {
        handlerLock.readLock().unlock();
      }

    } catch (InterruptedException e) {
    }
  }

  @Override
  public void onPause() {

    try {
      awaitHandler();
      try {
        handlerLock.readLock().lock();
        if (handler != null) {
          handler.removeMessages(MSG_PAUSE);
          handler.sendEmptyMessage(MSG_PAUSE);
        }
      } finally {
        handlerLock.readLock().unlock();
      }

    } catch (InterruptedException e) {

    }
  }

  @Override
  public final Tile getTile(int x, int y, int zoom) {

    // Label passed to the waits of this request.
    String taskName = "x = " + x + "; y = " + y + "; zoom = " + zoom;

    TileTask task = null;
    Tile tile = null;

    // Before onCreate or after onDestroy there is no live pool, no task is made and the blank tile
    // is returned.
    if (tileCache != null && !tileCache.isReleased()) {
      task = tileCache.getInstance();
      task.setTaskName(taskName);
      task.setTileX(x);
      task.setTileY(y);
      task.setZoom(zoom);
    }

    if (task != null) {
      try {

        try {
          lock.lock();
          pendingTiles.add(task);
        } finally {
          lock.unlock();
        }

        task.load();
        tile = task.render();

      } catch (Exception e) {
        // Falls back to the blank tile below.
      } finally {

        // Always unregisters the task and returns it to the pool, even after an interruption or a
        // render failure.
        try {
          lock.lock();
          // Remove task from list of pending tiles.
          pendingTiles.remove(task);
          task.finishTask();

        } finally {
          lock.unlock();
        }

      }
    }

    if (tile == null) {
      tile = BLANK_TILE;
    }

    return tile;
  }
}
