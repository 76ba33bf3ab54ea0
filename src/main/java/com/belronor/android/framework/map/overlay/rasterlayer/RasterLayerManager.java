package com.belronor.android.framework.map.overlay.rasterlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belronor.android.framework.map.overlayrender.Cancelable;
import com.belronor.android.framework.map.radar.LayerAppearance;
import com.belronor.android.framework.map.radar.LayerIdSets;
import com.belronor.android.framework.map.radar.LayerPlaybackMode;
import com.belronor.android.framework.map.radar.MapEventListener;
import com.belronor.android.framework.map.radar.MapLayer;
import com.belronor.android.framework.map.radar.RadarConfig;
import com.belronor.android.framework.map.radar.RadarController;
import com.belronor.android.framework.map.radar.TimeDirection;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.map.util.ObjectHelper;
import app.weather.tiles.HttpUtils;
import app.weather.tiles.TileCallback;
import app.weather.tiles.TileLoader;
import app.weather.tiles.TileSettings;
import app.weather.tiles.TileUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The raster engine of the map. For the active layer of the radar settings it loads the frames
 * (time codes) the tile server holds for each of the layer's ids in the chosen time direction, and
 * keeps the frame shown: the newest past frame or the first forecast frame while static, from the
 * first one on while looping. Tile images of the shown frame come through the tile loader and its
 * cache, with the layer's transparency applied. Listeners hear when the active layer changed and
 * when another frame is shown; the engine follows the radar settings while it has listeners.
 */
public class RasterLayerManager implements RasterLayerParameters, MapEventListener, TileCallback {

    private static final String TAG = RasterLayerManager.class.getSimpleName();

    /** The time codes of a layer, one a line, oldest first. */
    private static final String TIMES_URL = "%s/swarmweb/times/%s";

    /** Longest wait for one tile, in milliseconds. */
    private static final long TILE_WAIT = 15000L;

    private final Context context;
    private final RadarController controller;
    private final Set<RasterLayerListener> listeners = new CopyOnWriteArraySet<RasterLayerListener>();
    private final Set<TilesFrameListener> tilesListeners = new CopyOnWriteArraySet<TilesFrameListener>();
    /**
     * Guarded by its own monitor. There is one entry per URL, shared by every thread waiting for
     * that tile.
     */
    private final Map<TileUrl, PendingTile> pendingTiles = new HashMap<TileUrl, PendingTile>();
    /**
     * One thread, so frame loads run one after another, in the order they were asked for.
     */
    private final ExecutorService framesLoader = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = HttpUtils.createClient(TileSettings.getInstance().getClientConfig(), 10_000);

    private boolean registered;
    private RadarConfig config;
    /**
     * Numbers the frame loads. A load publishes its frames only while its number is still the
     * newest, so a slow load for an old layer cannot overwrite a newer one.
     */
    private int loads;
    private volatile Frames frames;

    public RasterLayerManager(Context context, LayerManager settings) {
        this.context = context;
        this.controller = settings.getSetting(RadarController.class);
    }

    public void addListener(RasterLayerListener listener) {
        listeners.add(listener);
        followSettings();
    }

    public void removeListener(RasterLayerListener listener) {
        listeners.remove(listener);
        followSettings();
    }

    public void addTilesListener(TilesFrameListener listener) {
        tilesListeners.add(listener);
        followSettings();
    }

    public void removeTilesListener(TilesFrameListener listener) {
        tilesListeners.remove(listener);
        followSettings();
    }

    /**
     * @return the frame shown, or null while the active layer has no frames
     */
    public RasterLayerFrameState getFrameState() {
        final Frames f = frames;
        return f == null ? null : f.state();
    }

    /**
     * Follows the radar settings while any listener of either kind is registered, and stops once
     * both sets are empty. Only a change in that state touches the controller.
     */
    private void followSettings() {
        final boolean wanted = !listeners.isEmpty() || !tilesListeners.isEmpty();
        if (wanted != registered) {
            registered = wanted;
            if (wanted) {
                controller.setListener(this);
            } else {
                controller.removeListener(this);
            }
        }
    }

    /**
     * A new layer (or new layer settings) or time direction loads the layer's frames again; a new
     * display mode only moves to its first frame.
     */
    @Override
    public synchronized void onRasterLayerSettingsChanged(RadarConfig newConfig) {
        final RadarConfig old = config;
        config = newConfig;
        // A reload happens for the first config, for another layer and for another time direction.
        if (old == null || !ObjectHelper.areEqual(old.getLayer(), newConfig.getLayer()) || old.getDataSource() != newConfig.getDataSource()) {
            // Incremented under the lock, so loadFrames can compare it with loads under the same
            // lock.
            final int load = ++loads;
            framesLoader.execute(new Runnable() {
                @Override
                public void run() {
                    loadFrames(load, newConfig);
                }
            });
        } else if (old.getDisplayMode() != newConfig.getDisplayMode()) {
            final Frames f = frames;
            if (f != null) {
                // Same layer and direction: the frames stay and only the start frame changes.
                // Nothing happens while the layer has no frames.
                f.current = f.startIndex(newConfig.getDisplayMode());
                notifyFrame(f);
            }
        }
    }

    private void loadFrames(int load, RadarConfig loaded) {
        final MapLayer layer = loaded.getLayer();
        final TimeDirection direction = loaded.getDataSource();
        Frames f = null;
        if (layer != null && direction != null) {
            final LayerIdSets idSet = layer.getIdSet();
            // A LinkedHashSet keeps live ids before archived ones and drops duplicates. The order
            // matters because the tile URL joins ids in it, and a frame's time code is the first
            // id's.
            final Set<String> ids = new LinkedHashSet<String>(idSet.getLiveIds(direction));
            ids.addAll(idSet.getArchivedIds(direction));
            if (!ids.isEmpty()) {
                f = fetchFrames(layer, ids, direction);
            }
        }
        // Uses the display mode of the config current now, not the loaded one, because the mode
        // may have changed during the fetch without another reload.
        synchronized (this) {
            if (load != loads) {
                return;
            }
            if (f != null) {
                f.current = f.startIndex(config.getDisplayMode());
            }
            // Null when the layer has no ids or any id has no time codes. Listeners are still
            // told, so they drop the old layer's tiles.
            frames = f;
        }
        MapLog.debug(TAG, "loadFrames :: layer = " + layer + "; frames = " + (f == null ? 0 : f.count()));
        // Listeners are called outside the lock, so they may call back into this manager.
        for (RasterLayerListener listener : listeners) {
            listener.onActiveRasterLayerStateChanged();
        }
        if (f != null) {
            notifyFrame(f);
        }
    }

    /**
     * Frames are lined up across the layer's ids: the newest ones for past data, the first ones
     * for forecasts, as many as the fewest any id has and the network allows.
     */
    private Frames fetchFrames(MapLayer layer, Set<String> ids, TimeDirection direction) {
        final List<List<Long>> timesById = new ArrayList<List<Long>>();
        // Frames are capped by the sweep angle (at least 1) and by the fewest times any id has.
        // For example, a sweep of 10 with ids holding 30 and 6 times gives 6 frames.
        int count = Math.max(1, controller.getSweepAngle());
        for (String id : ids) {
            final List<Long> times = fetchTimes(id);
            // One id without time codes leaves the whole layer without frames.
            if (times.isEmpty()) {
                return null;
            }
            timesById.add(times);
            count = Math.min(count, times.size());
        }
        final Frames f = new Frames(layer, ids, direction);
        for (int k = 0; k < count; k++) {
            final List<String> frameTimes = new ArrayList<String>();
            for (List<Long> times : timesById) {
                // Past data takes the newest entries, forecasts the first ones. For example, 30
                // times and 6 frames take indices 24 to 29 for the past and 0 to 5 for forecasts.
                final int index = TimeDirection.PAST == direction ? times.size() - count + k : k;
                frameTimes.add(String.valueOf(times.get(index)));
            }
            f.times.add(TextUtils.join(",", frameTimes));
            // A frame's time code is that of the first id.
            f.timeCodes.add(Long.valueOf(frameTimes.get(0)));
        }
        return f.count() == 0 ? null : f;
    }

    private List<Long> fetchTimes(String layerId) {
        final String url = String.format(TIMES_URL, TileSettings.getInstance().getServerUrl(), layerId);
        final byte[] body = HttpUtils.fetchBytes(client, new Request.Builder().url(url).build());
        final List<Long> times = new ArrayList<Long>();
        // A failed fetch gives an empty list, which fails the layer in fetchFrames.
        if (body != null) {
            // Lines that do not parse, such as a trailing empty line, are skipped. Sorting makes
            // the list oldest first whatever order the server uses. Duplicates are kept.
            for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
                try {
                    times.add(Long.parseLong(line.trim()));
                } catch (NumberFormatException e) {
                    MapLog.warn(TAG, "fetchTimes :: skipping time code [" + line + "] of layer " + layerId);
                }
            }
            Collections.sort(times);
        }
        return times;
    }

    @Override
    public void showFrame(int index) {
        final Frames f = frames;
        // An out-of-range index, or a call while no frames are loaded, is ignored.
        if (f != null && index >= 0 && index < f.count()) {
            f.current = index;
            notifyFrame(f);
        }
    }

    private void notifyFrame(Frames f) {
        final RasterLayerFrameState state = f.state();
        for (TilesFrameListener listener : tilesListeners) {
            listener.onRasterLayerTilesFrameChanged(state);
        }
    }

    @Override
    public TileImage loadTileImage(RasterTile tile, Cancelable cancelable) {
        // frames is read once, so a reload during this call cannot mix two layers' URL parts.
        final Frames f = frames;
        if (f == null) {
            return null;
        }
        final TileUrl url = new TileUrl(tile.getX(), tile.getY(), tile.getZoom(), f.layers, null, f.times.get(f.current));
        final byte[] data = fetchTile(url, cancelable);
        if (data == null) {
            return null;
        }
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap == null ? null : new TileImage(f.applyAppearance(context, bitmap));
    }

    /**
     * Waits for the tile loader; every tile still waited for is asked for again, so the loader
     * drops only the queued tiles nobody waits for any more.
     */
    private byte[] fetchTile(TileUrl url, Cancelable cancelable) {
        final long deadline = System.currentTimeMillis() + TILE_WAIT;
        synchronized (pendingTiles) {
            PendingTile pending = pendingTiles.get(url);
            if (pending == null) {
                pending = new PendingTile();
                pendingTiles.put(url, pending);
            }
            pending.waiting++;
            final TileLoader loader = TileLoader.getInstance();
            loader.setListener(this);
            loader.requestTiles(new ArrayList<TileUrl>(pendingTiles.keySet()), null, null);
            try {
                // wait releases the monitor, so other tile threads and onTileLoaded can run. The
                // 100 ms timeout makes the loop notice cancelation and the 15 s deadline even
                // without a notify.
                while (!pending.done && !cancelable.isCanceled() && System.currentTimeMillis() < deadline) {
                    pendingTiles.wait(100);
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller. The tile then counts as not loaded
                // unless it already arrived.
                Thread.currentThread().interrupt();
            }
            // The last waiter to give up removes the entry, so the next request stops asking the
            // loader for that tile. A loaded entry is already gone, removed in onTileLoaded.
            if (!pending.done && --pending.waiting == 0) {
                pendingTiles.remove(url);
            }
            return pending.done ? pending.data : null;
        }
    }

    @Override
    public void onTileLoaded(TileUrl url, byte[] data) {
        synchronized (pendingTiles) {
            // Removed on arrival, so later requests for this URL start a new entry. null data
            // comes back as a null image.
            final PendingTile pending = pendingTiles.remove(url);
            if (pending != null) {
                pending.data = data;
                pending.done = true;
                pendingTiles.notifyAll();
            }
        }
    }

    private static final class PendingTile {
        int waiting;
        boolean done;
        byte[] data;
    }

    /**
     * The frames of one layer: per frame, the time codes of its ids as the tile URL takes them.
     */
    private static final class Frames {
        final MapLayer layer;
        final Set<String> ids;
        final String layers;
        final TimeDirection direction;
        final List<String> times = new ArrayList<String>();
        final List<Long> timeCodes = new ArrayList<Long>();
        /**
         * Volatile because showFrame and the display-mode change write it while tile threads read
         * it.
         */
        volatile int current;

        Frames(MapLayer layer, Set<String> ids, TimeDirection direction) {
            this.layer = layer;
            this.ids = ids;
            this.layers = TextUtils.join(",", ids);
            this.direction = direction;
        }

        int count() {
            return times.size();
        }

        int startIndex(LayerPlaybackMode mode) {
            // Only static past data starts on the newest frame. Looping and forecasts start on
            // frame 0. For example, 6 past frames start at index 5 when static.
            return LayerPlaybackMode.STATIC == mode && TimeDirection.PAST == direction ? count() - 1 : 0;
        }

        RasterLayerFrameState state() {
            final int index = current;
            // Needs at least one frame and current in range, which loadFrames and showFrame keep.
            return new RasterLayerFrameState(index, count(), timeCodes.get(index));
        }

        /**
         * @return the bitmap with the layer's transparency, or the bitmap itself when the layer has
         *         none
         */
        Bitmap applyAppearance(Context context, Bitmap bitmap) {
            final LayerAppearance appearance = layer.getSettings();
            if (appearance == null) {
                return bitmap;
            }
            final Drawable drawable;
            // The appearance is shared by all tile threads, so applyAlpha runs on one of them at a
            // time.
            synchronized (appearance) {
                drawable = appearance.applyAlpha(new BitmapDrawable(context.getResources(), bitmap), ids);
            }
            final Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(result));
            // The decoded bitmap is recycled, so only the returned copy may be used.
            bitmap.recycle();
            return result;
        }
    }
}
