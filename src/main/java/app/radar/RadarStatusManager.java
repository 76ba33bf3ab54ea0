/*
 * Keeps a map from layerId to RadarSite for one customer and product, refreshed from a remote
 * GeoJSON status feed. start restores the last saved set on a background thread and schedules a
 * StatusTask on a single-thread executor. Each run fetches and parses the feed and retries once on
 * failure. A parse keeps only Point features whose layerId is a key of the static attributes map.
 * When the kept set differs from the current one, the map is replaced, saved to SharedPreferences
 * and announced through a local broadcast.
 */
package app.radar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.map.util.MapLog;

import radar.exception.RadarException;
import app.map.util.GeoMath;
import app.map.util.ObjectHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadarStatusManager {

    /**
     * Static, so shared by every instance; its keys decide which layers parseStatus keeps, and
     * with no keys every feature is dropped.
     */
    private static final Map<String, RadarOverlay> attributes = new HashMap<String, RadarOverlay>();
    private static String TAG = "RadarStatusManager";
    private final Context context;
    private final ScheduledThreadPoolExecutor executor;
    private final SharedPreferences preferences;
    private final String customerId;
    private final String productId;
    /**
     * restoreStatus and parseStatus replace this map whole rather than changing it.
     */
    private Map<String, RadarSite> radarSites = new HashMap<String, RadarSite>();
    private StatusTask task;
    private ScheduledFuture<?> taskFuture;

    public RadarStatusManager(Context context, String customerId, String productId) {
        this.context = context;
        // One thread, so scheduled fetches never run at the same time as each other.
        this.executor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        preferences = this.context.getSharedPreferences("radarStatus", Context.MODE_PRIVATE);
        this.customerId = customerId;
        this.productId = productId;
    }

    // Called from StatusTask on timer
    private boolean fetchStatus() {
        // Stays false unless a non-empty JSON object was parsed without error; StatusTask retries
        // on false.
        boolean result = false;
        try {
            String stat_url = "https://radardata.example/201303/%s/%s/radarinfo/status";
            String url = String.format(stat_url, customerId, productId);
            String json = GeoMath.fetchText(url, "UTF-8");
            if (TextUtils.isEmpty(json)) {
                MapLog.error(TAG, url + ", no radar status data");
            } else {
                MapLog.debug(TAG, "json length=" + json.length());
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // An empty object such as "{}" counts as no data and as a failure.
                    if (jsonObject.length() == 0) {
                        MapLog.error(TAG, url + ", no radar status data");
                    } else {
                        // A JSONException from parseStatus, such as a missing key in one feature,
                        // is caught below, so the whole fetch is dropped and the current sites
                        // stay as they are.
                        parseStatus(jsonObject);
                        result = true;
                    }
                } catch (JSONException e) {
                    MapLog.errorWithCause(TAG, url, e);
                }
            }
        } catch (RadarException e) {
            // The formatted url from the try block is out of scope here, so the unformatted
            // template is logged.
            String url = "https://radardata.example/201303/%s/%s/radarinfo/status";
            MapLog.errorWithCause(TAG, url, e);
        }
        return result;
    }

    // Called from start
    private void restoreStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is broadcast when no set has been saved yet.
                Set<String> list = preferences.getStringSet("radarStatusSet", null);
                if (list != null) {
                    Map<String, RadarSite> sites = new HashMap<String, RadarSite>();
                    for (String site : list) {
                        RadarSite rs = RadarSite.parse(site);
                        if (rs != null) {
                            // Unlike parseStatus, restored sites are not filtered by the attribute
                            // keys; a repeated layerId keeps the last entry read.
                            sites.put(rs.layerId, rs);
                        }
                    }
                    radarSites = sites;
                    MapLog.debug(TAG, "Radar status restored length=" + radarSites.size());
                    broadcastStatus("radarStatusReady");
                }
            }
        }).start();
    }

    // Called from restoreStatus / parseStatus
    private void broadcastStatus(String status) {
        MapLog.debug(TAG, "Notify ready, radards=" + radarSites.size());
        // Action and extra name are both "radarStatus"; the extra holds "radarStatusReady" or
        // "radarStatusChanged".
        Intent intent = new Intent("radarStatus");
        intent.putExtra("radarStatus", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Called from fetchStatus
    private void parseStatus(JSONObject root) throws JSONException {
        // Built apart from radarSites so the current map can be compared with it before it is
        // replaced.
        Map<String, RadarSite> newRadarSites = new HashMap<String, RadarSite>();
        Set<String> attributeKeys = attributes.keySet();
        JSONArray features = root.getJSONArray("features");
        String status;
        // An empty feature list reports "radarStatusReady" and leaves the current sites and the
        // saved set untouched.
        if (features == null || features.length() <= 0) {
            status = "radarStatusReady";
        } else {
            for (int i = 0; i != features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                RadarSite radarSite = new RadarSite();
                // required key, the value is not used
                feature.getString("type");
                // geometry
                JSONObject geometry = feature.getJSONObject("geometry");
                String type2 = geometry.getString("type");
                // A geometry other than Point leaves location null, and such a site is not kept,
                // since serialize() and toBounds() need a location.
                if ("Point".equals(type2)) {
                    // coordinates
                    JSONArray coordinates = geometry.getJSONArray("coordinates");
                    // GeoJSON puts longitude first, then latitude.
                    double lon = coordinates.getDouble(0);
                    double lat = coordinates.getDouble(1);
                    radarSite.location = new LatLng(lat, lon);
                }
                // properties
                JSONObject properties = feature.getJSONObject("properties");
                radarSite.site = properties.getString("site").trim();
                radarSite.status = properties.getString("status").trim();
                radarSite.lastUpdated = properties.getString("lastUpdated");
                radarSite.range = properties.getInt("range");
                radarSite.layerId = properties.getString("layerId").trim();
                if (radarSite.location != null && attributeKeys.contains(radarSite.layerId)) {
                    // A later feature with the same layerId overwrites an earlier one.
                    newRadarSites.put(radarSite.layerId, radarSite);
                }
            }
            // Map equality uses RadarSite.equals, which ignores lastUpdated, so a change only in
            // timestamps neither saves nor reports a change.
            if (!ObjectHelper.areEqual(newRadarSites, radarSites)) {
                radarSites = newRadarSites;
                saveStatus();
                status = "radarStatusChanged";
            } else {
                status = "radarStatusReady";
            }
        }
        broadcastStatus(status);
    }

    // Called from parseStatus
    private void saveStatus() {
        Set<String> list = new HashSet<String>();
        for (RadarSite site : radarSites.values()) {
            list.add(site.serialize());
        }
        // apply writes to disk in the background; the strings are read back by RadarSite.parse in
        // restoreStatus.
        preferences.edit().putStringSet("radarStatusSet", list).apply();
        MapLog.debug(TAG, "Radar status saved length=" + radarSites.size());
    }

    public Map<String, RadarOverlay> getAttributes() {
        // This is the live static map, so changes made through it affect every instance and the
        // next parse.
        return attributes;
    }

    public Set<String> getAttributeKeys() {
        return attributes.keySet();
    }

    public Map<String, RadarSite> getRadarSites() {
        return radarSites;
    }

    public void start() {
        // The restore runs on every call, even when a task is already scheduled.
        restoreStatus();
        MapLog.debug(TAG, " start " + task + " #Attributes=" + attributes.size());
        if (task == null) {
            task = new StatusTask(this);
            // Initial delay 0 fetches at once; then 300000 ms, five minutes, pass between the end
            // of one run and the start of the next.
            taskFuture = executor.scheduleWithFixedDelay(task, 0, 300000, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        MapLog.debug(TAG, " stop " + task);
        StatusTask st = task;
        if (st != null) {
            // the executor queues a wrapper, so the periodic task is stopped through its future
            if (taskFuture != null) {
                // false lets a fetch already in progress finish.
                taskFuture.cancel(false);
                taskFuture = null;
            }
            // Cleared so a later start schedules a new task on the same executor.
            task = null;
        }
    }

    static class StatusTask implements Runnable {

        /**
         * Static, so shared by all task instances; it only feeds the debug interval log.
         */
        static long lastRunTime;
        final RadarStatusManager manager;

        StatusTask(RadarStatusManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            if (MapLog.debuggable) {
                // The first run logs an interval of 0.
                if (lastRunTime == 0) {
                    lastRunTime = System.currentTimeMillis();
                }
                long interval = System.currentTimeMillis() - lastRunTime;
                lastRunTime = System.currentTimeMillis();
                MapLog.debug("RadarStatusReceiver", String.format("Thread=%d, Interval=%d", Thread.currentThread().getId(), interval));
            }
            // one retry after a short pause when the fetch fails
            if (!manager.fetchStatus()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                // The second result is not checked; the next try comes with the next scheduled
                // run.
                manager.fetchStatus();
            }
        }
    }

}
