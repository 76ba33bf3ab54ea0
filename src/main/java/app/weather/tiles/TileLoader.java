/*
 * Loads tiles through one shared instance with a pool of three threads. requestTiles first drops
 * waiting tasks whose tile is not in the new list, then queues a task for each requested tile not
 * already waiting. Each task checks TileCache, otherwise fetches the URL with HttpUtils and caches
 * any non-null bytes, and then hands the result to the current listener on the pool thread.
 */
package app.weather.tiles;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TileLoader {
    private static TileLoader instance;
    private volatile TileCallback listener;
    /**
     * Holds only tasks waiting for a thread. A running task has already left it, so the duplicate
     * check and pruning never see tiles in flight.
     */
    private LinkedBlockingQueue<Runnable> queue = null;
    private ThreadPoolExecutor executor = null;
    private OkHttpClient client;
    private boolean useCache = true;

    private TileLoader() {
        queue = new LinkedBlockingQueue<>();
        // Core and maximum size are both 3, so extra tasks wait in the unbounded queue rather than
        // starting new threads.
        executor = new ThreadPoolExecutor(
            3, 3, 30, TimeUnit.SECONDS, queue);
            client = HttpUtils.createClient(TileSettings.getInstance().getClientConfig(), 10_000);
    }

    public static synchronized TileLoader getInstance() {
        if (instance == null) {
            instance = new TileLoader();
        }
        return instance;
    }

    private void pruneQueue(ArrayList<TileUrl> keep) {
        // The queue's iterator tolerates removal during the loop. keep.contains matches tiles by
        // TileUrl.equals.
        for (Object obj: this.queue) {
            TileTask task = (TileTask) obj;

            if (!keep.contains(task.getTile())) {
                this.queue.remove(task);
            }
        }
    }

    public void setListener(TileCallback cb) {
        this.listener = cb;
    }

    public void requestTiles(ArrayList<TileUrl> tiles, String animationName, String styleName) {
        if (tiles == null || tiles.size() == 0) {
            return;
        }

        // Remove any queued tasks not in the list of requested tiles
        pruneQueue(tiles);

        // Enqueue all tasks that are not already queued
        for (TileUrl tile : tiles) {
            TileTask task = new TileTask(tile);

            // Matches because TileTask equality compares tiles, so a new task for an equal TileUrl
            // counts as already queued.
            if (!queue.contains(task)) {
                executor.execute(task);
            }
        }
    }

    class TileTask implements Runnable {
        TileUrl tile;

        public TileTask(TileUrl t) {
            this.tile = t;
        }

        TileUrl getTile() {
            return this.tile;
        }

        @Override
        public boolean equals (Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TileTask)) {
                return false;
            }
            TileTask task = (TileTask) obj;
            return this.tile.equals(task.tile);
        }

        @Override
        public int hashCode() {
            return tile.hashCode();
        }

        @Override
        public void run() {
            // Only non-null fetch results are cached, so a failed tile is fetched again on its
            // next request, while the listener still gets null.
            byte[] data = TileCache.get(tile);

            if (data == null) {
                Request.Builder builder = new Request.Builder();

                // Set the URL
                builder.url(tile.getUrl());

                if (!useCache) {
                    HttpUtils.disableCache(builder);
                }

                data = HttpUtils.fetchBytes(client, builder.build());

                if (data != null) {
                    TileCache.put(tile, data);
                }
            }

            // The listener is read once into a local, so the check and the call use the same
            // listener even if setListener runs in between.
            TileCallback cb = listener;
            if (cb != null) {
                cb.onTileLoaded(tile, data);
            }
        }
    }
}
