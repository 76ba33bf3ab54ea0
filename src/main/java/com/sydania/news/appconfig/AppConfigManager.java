/*
 * Loads and holds the app configuration as a process-wide singleton: a parent config plus one
 * config per region, each taken from a server download, a previously saved download, or a bundled
 * asset. initialize runs the load on an RxJava io thread, then refreshes the region configs,
 * merges a secondary extended config into the parent and applies the ABR streaming setting, in
 * that order, before it calls the Listener. A failed server load retries from the local source.
 * Each successful download is written to internal storage along with its ETag, so a later request
 * can get 304 and reuse the saved file. After initialization a region is picked from preferences,
 * and getAppConfig returns that region's config, or the parent when none is selected.
 */
package com.sydania.news.appconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.sydania.news.App;
import com.sydania.news.api.client.ApiClients;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.AppConfigEntry;
import com.sydania.news.model.config.CcpaCustomization;
import com.sydania.news.model.config.ExtendedConfig;
import com.sydania.news.model.config.FtueCustomization;
import com.sydania.news.model.config.PushBehavior;
import com.sydania.news.model.config.PushBehavior.PushSegmentationTag;
import com.sydania.news.model.config.Region;
import com.sydania.news.model.config.Section;
import com.sydania.news.network.endpoint.FranklyApiInterface;
import com.sydania.news.push.PushManager;
import com.sydania.news.push.SevereWeatherPushHelper;
import com.sydania.news.sitesettings.SiteConfig;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.PrefUtils;
import com.google.gson.Gson;

import app.resources.ResBool;
import app.resources.ResString;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.tuple.Triple;

import retrofit2.Call;
import retrofit2.Response;

public final class AppConfigManager {

    /**
     * Callbacks for initialize, called on an io scheduler thread and not the main thread.
     * onInitializationFailed is reached only from the local-load error path; server failures fall
     * back to the local load instead.
     */
    public interface Listener {
        /**
         * didDownloadConfig is true when a server download replaced the config, or when the local
         * branch actually loaded the config in that call. It is false when an already loaded
         * config was kept.
         */
        void onInitialized(boolean didDownloadConfig);
        void onInitializationFailed(String reason);
    }

    private Listener listener;
    /**
     * Set only by applyInitializedState. The local branch of initialize checks it to skip
     * reloading, and fallBackToLocalConfig checks it to choose between reporting success and
     * retrying locally.
     */
    private boolean hasInitialized = false;
    /**
     * Accumulated rather than assigned, so a fallback that runs initialization a second time adds
     * a second span measured from the same start time.
     */
    private long initializeTime;
    private long initializeStartTime;
    private Region selectedRegion;  // set when user selects a region
    /**
     * Changes only in makeSelectedRegionDefault, where it copies selectedRegion.
     */
    private Region defaultRegion;
    /**
     * Root config. Its regions list decides whether the app is regionalized, and for a
     * regionalized app it holds the entries used as keys into regionAppConfig.
     */
    private AppConfig parentAppConfig;
    /**
     * Keyed by the Region objects from parentAppConfig.regions, using Region's own equals and
     * hashCode. loadRegionConfigs replaces the whole map rather than editing it.
     */
    private HashMap<Region, AppConfig> regionAppConfig = new HashMap<>();
    /**
     * Copied from the secondary config's shouldResetFTUE. It keeps its previous value when no
     * secondary config is available.
     */
    private boolean shouldForceFtue = false;

    private static final String TAG = AppConfigManager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so the constructor's start time marks class loading
     * unless setInitializeStartTime overrides it.
     */
    private static final AppConfigManager instance= new AppConfigManager();
    private Disposable disposable;

    private AppConfigManager() {
        initializeStartTime = System.currentTimeMillis();
    }

    /**
     * Maps the frn_ams_environment resource to the environment name passed to
     * ApiClients.getClient. Any value other than the two recognised ones, including an
     * unrecognised one that is only logged, gives "ams_prod".
     */
    private String getAmsEnvironment() {
        String amsEnvironment = App.getContext().getString(ResString.frn_ams_environment);

        if (amsEnvironment.equalsIgnoreCase("dsys1")) {
            return "ams_dsys";
        } else if (amsEnvironment.equalsIgnoreCase("dua1")) {
            return "amd_dua";
        } else if(!amsEnvironment.equalsIgnoreCase("prod")) {
            Log.i(TAG, String.format("frn_ams_environment is set to an invalid value, \"%s\". Falling back to \"prod\".", amsEnvironment));
        }

        return "ams_prod";
    }

    public static AppConfigManager getInstance() {
        return instance;
    }

    public void setInitializeStartTime(long startTime) {
        initializeStartTime = startTime;
    }

    /**
     * Disposes the running initialization so its listener is no longer called.
     */
    public void removeListener() {
        // The field holds the chain from the most recent initialize call, so only that chain
        // stops. The listener field itself is left in place.
        disposable.dispose();
    }

    public boolean getShouldForceFTUE() {
        return shouldForceFtue;
    }

    private void applySecondaryConfig() {
        // Runs inside the Rx chain on an io thread, so the synchronous download here blocks only
        // that thread. parentAppConfig must already be set, because its customer appId is read
        // first.
        String appId = parentAppConfig.customer.appId;
        ExtendedConfig secondaryConfig = SecondaryConfigLoader.downloadSecondaryAppConfig(appId);
        if(secondaryConfig == null) {
            return;
        }

        shouldForceFtue = secondaryConfig.shouldResetFTUE;

        List<Region> regions = parentAppConfig.regions;
        boolean hasRegions = regions != null && !regions.isEmpty();

        // ignore sections if this app is a regionalized app
        if( !hasRegions ) {
            // add in extended section to configuration
            List<Section> extendedSections = secondaryConfig.extendedSections;
            if (extendedSections != null && extendedSections.size() > 0) {
                for (Section section : extendedSections) {
                    section.postInitialize();

                    int index = section.getHomePageIndex();
                    // Every non-zero home page index is shifted by one, while zero stays first.
                    // For example, homePageIndex 2 inserts at position 3. Sections are inserted
                    // one after another, so each insert shifts the ones already placed after it,
                    // and an index beyond the list size makes add throw IndexOutOfBoundsException
                    // into the Rx error handler.
                    index = index == 0 ? index : index + 1;
                    parentAppConfig.sections.add(index, section);
                }
            }
        }

        // apply navigation bar
        List<AppConfigEntry> navigationBarChange = secondaryConfig.navigationBar;
        // Empty or missing lists in the secondary config leave the parent's values unchanged. The
        // same rule holds for the FTUE list below.
        if(navigationBarChange != null && !navigationBarChange.isEmpty()) {
            parentAppConfig.navigationBar = navigationBarChange;
        }
        // update / change FTUE customizations
        List<FtueCustomization> ftueUpdate = secondaryConfig.firstTimeUserExperience;
        if(ftueUpdate != null && !ftueUpdate.isEmpty()) {
            parentAppConfig.firstTimeUserExperience = ftueUpdate;
        }

        // overwrite ccpa section
        CcpaCustomization ccpaUpdate = secondaryConfig.ccpa;
        // Only a CCPA block that reports itself valid replaces the parent's block.
        if(ccpaUpdate != null && ccpaUpdate.isValid()) {
            parentAppConfig.ccpa = secondaryConfig.ccpa;
        }

        // overwrite crashlytics value
        Boolean crashlyticsUpdate = secondaryConfig.enableCrashlytics;
        // A boxed Boolean is used so that null means "not specified" and keeps the parent's value,
        // while an explicit false turns the setting off.
        if(crashlyticsUpdate != null) {
            parentAppConfig.crashlyticsEnabled = crashlyticsUpdate;
        }
    }

    private void applyAbrSetting() {
        // Null guard, because this step also runs after chains that may not have produced a parent
        // config.
        if(parentAppConfig != null) {
            // set ABR mode based on site config preference
            parentAppConfig.abrStreamingEnabled = SiteConfig.isAbrStreamingEnabled(parentAppConfig.customer.appId);
        }
    }

    /**
     * Synchronous variant for the caller's thread. It reads only the local or saved files and
     * skips the region refresh, the secondary config, the ABR setting and the listener. Any
     * exception marks the manager as not initialized.
     */
    public void initializeLocally() {
        Log.i(TAG, "Initializing AppConfigManager locally");
        try {
            loadAppConfig();
            applyInitializedState(true);
        } catch(Exception e) {
            Log.e(TAG, "Error initialization app config locally");
            applyInitializedState(false);
        }
    }

    public void initialize(Listener l) {
        initialize(false, l);
    }

    /**
     * Init app config manager
     * @param forceBackup If true, use local config even server config is enabled
     * @param l The AppConfigManager listener
     */
    @SuppressLint("CheckResult")
    public void initialize(boolean forceBackup, Listener l) {
        listener = l;
        // Cached by loadAppConfig and fetchServerAppConfig from the frn_ams_enabled resource, so
        // the source chosen here reflects the previous run's setting, and the first run defaults
        // to the local branch.
        boolean serverConfigEnabled = PrefUtils.getPref("server_app_config", false);

        Log.i(TAG, "Using preference, Server app config is enabled? " + serverConfigEnabled);

        if ( !forceBackup && serverConfigEnabled) {
            Log.i(TAG, "Read app config from downloaded json file");
            String appId = App.getContext().getString(ResString.frn_ams_app_id);
            // fetchServerAppConfig returns a Triple of (request usable, new config downloaded,
            // parsed config or null).
            disposable = Single
                    .fromCallable(() -> fetchServerAppConfig(appId))
                    .doOnSuccess(downloaded -> {
                        boolean didDownload = downloaded.getMiddle();
                        AppConfig config = downloaded.getRight();

                        // On a 304 or any other response without a new body, the parent keeps
                        // whatever was already loaded.
                        if (didDownload && config != null)  {
                            parentAppConfig = config;
                            parentAppConfig.postInitialize();
                        }
                    })
                    .doOnSuccess(downloaded -> loadRegionConfigs())
                    .doOnSuccess(downloaded -> applySecondaryConfig())
                    .doOnSuccess(downloaded -> applyAbrSetting())
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(downloaded -> {
                        final boolean initialized = downloaded.getLeft();
                        final boolean didDownload = downloaded.getMiddle();

                        // A false left value comes from a 200 response whose body could not be
                        // read, parsed or saved.
                        if (initialized) {
                            applyInitializedState(true);
                            listener.onInitialized(didDownload);
                        } else {
                            fallBackToLocalConfig();
                        }
                    }, e -> {
                        Log.e(TAG, "Error in reading server app config", e);
                        fallBackToLocalConfig();
                    });
        } else {
            Log.i(TAG, "Read app config from local(default)/existed server backup json file");
            disposable = Single.fromCallable(() -> {
                        // load the local app config only if it hasn't been initialized yet
                        if(!hasInitialized) {
                            loadAppConfig();
                            return Pair.create(true, true);
                        } else {
                            return Pair.create(true, false);
                        }
                    })
                    .doOnSuccess(pair -> loadRegionConfigs())
                    .doOnSuccess(pair -> applySecondaryConfig())
                    .doOnSuccess(pair -> applyAbrSetting())
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(pair -> {
                        boolean initialized = pair.first;
                        boolean didDownload = pair.second;
                        // The first value is always true on this path. Failures arrive through the
                        // error handler instead.
                        applyInitializedState(initialized);
                        listener.onInitialized(didDownload);
                    }, error -> {
                        Log.e(TAG, "Error in reading local app config", error);
                        applyInitializedState(false);
                        listener.onInitializationFailed(error.getMessage());
                    });
        }
    }

    private void applyInitializedState(boolean initialized) {
        hasInitialized = initialized;
        // For example, a start time of 1000 and a first call at 1500 add 500. A fallback call at
        // 1800 then adds another 800, giving 1300.
        initializeTime += System.currentTimeMillis() - initializeStartTime;

        if (initialized) {
            // init location again, now that we have the region configs
            List<Region> regions = parentAppConfig.regions;
            // Runs only for regionalized apps; a non-regionalized app keeps selectedRegion null,
            // so getAppConfig returns the parent.
            if (regions != null && !regions.isEmpty()) {
                String regionPref = PrefUtils.getPref("selected_region", "");
                Region region = null;

                // The loop does not break, so if several regions share the saved appId the last
                // one wins. With no saved preference or no match, the first region is used.
                for (Region r : parentAppConfig.regions) {
                    if (r.appId.equals(regionPref)) {
                        region = r;
                    }
                }

                region = region == null ? parentAppConfig.regions.get(0) : region;

                selectRegion(region);
                // Passed false, so this persists the region and runs the severe-weather
                // unsubscribe/subscribe logic rather than the silent push-tag registration.
                makeSelectedRegionDefault(false);
            }
        }
    }

    private void fallBackToLocalConfig() {
        // An earlier successful load is still in memory, so it is reported as success without a
        // new download. Otherwise initialization reruns with forceBackup set to true, which cannot
        // recurse again because the local branch never calls this method.
        if (hasInitialized) {
            listener.onInitialized(false);
        } else {
            initialize(true, listener);
        }
    }

    /**
     * Dynamically add the "My Location" section in the app config.
     */
    public void addMyLocation() {
        List<Region> regions = parentAppConfig.regions;

        // For a regionalized app, only the per-region configs get the section, and regions without
        // a loaded config are skipped. Otherwise the parent gets it.
        if (regions != null && !regions.isEmpty()) {
            for (Region region : parentAppConfig.regions) {
                AppConfig config = regionAppConfig.get(region);
                if (config != null) {
                    config.addMyLocation();
                }
            }
        } else {
            parentAppConfig.addMyLocation();
        }
    }

    /**
     * @return True if the app config has a region list
     */
    public boolean areRegionsAvailable() {
        // True even for an empty list. Other methods test for emptiness separately when deciding
        // whether the app is regionalized.
        return parentAppConfig.regions != null;
    }

    /**
     * @return The current app config
     */
    public AppConfig getAppConfig() {
        if (selectedRegion == null) {
            return parentAppConfig;
        } else {
            // Null when no config was loaded for the selected region, for example when
            // loadRegionConfigs found no server, saved or bundled config for it.
            return regionAppConfig.get(selectedRegion);
        }
    }

    /**
     * @return The default selected region
     */
    public Region getDefaultRegion() {
        return defaultRegion;
    }

    /**
     * @return Total time in milliseconds spent initializing the AppConfigManager.
     */
    public long getInitializeTime() {
        return initializeTime;
    }

    /**
     * @return The app config
     */
    public AppConfig getParentAppConfig() {
        return parentAppConfig;
    }

    /**
     * @return The FTUECustomization for collecting push notification preferences. Won't be null.
     */
    public FtueCustomization getPushNotificationPrompt() {
        // The first matching customization wins. When none matches, a fresh default instance is
        // returned on every call and is not stored.
        for (FtueCustomization f : parentAppConfig.getFTUECustomizations()) {
            if (f.isPushNotificationPrompt()) {
                return f;
            }
        }
        return new FtueCustomization();
    }

    public List<PushSegmentationTag> getPushSegmentationTags() {
        List<PushSegmentationTag> pushSegmentationTags = new ArrayList<>();
        List<Region> regions = getRegions();

        // Tags are concatenated without removing duplicates, so a tag listed by two regions
        // appears twice.
        if(regions != null && !regions.isEmpty()) {
            // we have regions, calculate push segmentation tags per region
            //  also, no need to check regionalized configs , just explode on getRegionConfig
            for(Region region : regions) {
                PushBehavior pushBehavior = getRegionConfig(region).pushBehavior;
                if(pushBehavior != null) {
                    pushSegmentationTags.addAll(pushBehavior.pushSegmentationTags);
                }
            }
        } else {
            // handle case of non-regionalized app
            PushBehavior pushBehavior = getAppConfig().pushBehavior;
            if(pushBehavior != null) {
                List<PushSegmentationTag> tags = pushBehavior.pushSegmentationTags;
                // use tags if they are present
                if(tags != null) {
                    pushSegmentationTags.addAll(tags);
                }
            }
        }

        return pushSegmentationTags;
    }

    /**
     * @return List of all region app configs
     */
    public List<AppConfig> getRegionAppConfigs() {
        // A new list, so callers can modify it without touching the map. Its order follows HashMap
        // iteration and not the region list.
        return new ArrayList<>(regionAppConfig.values());
    }

    /**
     * @param region The region
     * @return The AppConfig associated with the Region, or null if there is none
     */
    public AppConfig getRegionConfig(Region region) {
        return regionAppConfig.get(region);
    }

    /**
     * @return The FTUECustomization for collecting region/location preferences. Won't be null.
     */
    public FtueCustomization getRegionalizationPrompt() {
        for (FtueCustomization f : parentAppConfig.getFTUECustomizations()) {
            if (f.isRegionalizationPrompt()) {
                return f;
            }
        }
        return new FtueCustomization();
    }

    /**
     * @return List of regions. Null if not using regions
     */
    public List<Region> getRegions() {
        // Returns the live list held by the parent config, which loadRegionConfigs may shrink.
        return parentAppConfig.regions;
    }

    /**
     * @return Region the user has currently selected or null if all content
     */
    public Region getSelectedRegion() {
        return selectedRegion;
    }

    /**
     * @return True if the app config has been initialized.
     */
    public boolean initialized() {
        return hasInitialized;
    }

    /**
     * Makes the selected region the default region.
     */
    public void makeSelectedRegionDefault() {
        makeSelectedRegionDefault(false);
    }

    public void makeSelectedRegionDefault(boolean silentlyUpdate) {
        // unsubscribe from severe weather push if no location has been selected yet
        if(!silentlyUpdate && !PrefUtils.exists("selected_location") ) {
            SevereWeatherPushHelper.unSubscribeSevereWeatherPush(false);
        }

        defaultRegion = selectedRegion;

        // A null selection clears the default in memory but leaves the saved preference unchanged.
        if (defaultRegion != null) {
            PrefUtils.setPref("selected_region", defaultRegion.appId);
        }

        if ( silentlyUpdate ) {
            // A silent update only re-registers push segmentation tags with the default provider
            // and leaves severe-weather subscriptions alone.
            PushManager pushManager = PushManager.getInstance(App.getContext());
            pushManager.registerPushSegmentationTags(pushManager.getDefaultProvider());
        }

        if(!silentlyUpdate) {
            SevereWeatherPushHelper.subscribeSevereWeatherPush();
        }
    }

    /**
     * @param region The chosen region. Null indicates all regions/general content.
     */
    public void selectRegion(Region region) {
        selectedRegion = region;
    }

    private void loadAppConfig() {
        // Each config is read from the saved download when present, and otherwise from the bundled
        // asset, via readLocalAppConfig.
        parentAppConfig = readLocalAppConfig(App.getContext().getString(ResString.frn_ams_app_id));

        if (parentAppConfig != null) {
            parentAppConfig.postInitialize();

            List<Region> regions = parentAppConfig.regions;

            if (regions != null && !regions.isEmpty()) {
                for (Region region : parentAppConfig.regions) {
                    AppConfig regionalConfig = readLocalAppConfig(region.appId);
                    if (regionalConfig != null) {
                        regionalConfig.postInitialize();
                        // Entries are added to the existing map without clearing it first. A
                        // region whose config cannot be read gets no entry.
                        regionAppConfig.put(region, regionalConfig);
                    }
                }
            }
        }

        // cache the app config source
        PrefUtils.setPref("server_app_config", isAmsEnabled());
    }

    private void loadRegionConfigs() {
        List<Region> regions = parentAppConfig.regions;

        if (regions != null && !regions.isEmpty()) {
            List<Region> missingRegionConfigs = new ArrayList<>();
            HashMap<Region, AppConfig> downloadedRegionAppConfig = new HashMap<>();

            // The loop goes through the same list it later shrinks, so removals are deferred until
            // after the loop to avoid a ConcurrentModificationException.
            for (Region region : parentAppConfig.regions) {
                AppConfig config;

                // attempt to download a fresh config if app config is enabled
                try {
                    Triple<Boolean, Boolean, AppConfig> downloaded = fetchServerAppConfig(region.appId);
                    // This is the Triple's middle value, which is true only when a new body was
                    // downloaded and parsed. A 304 falls through to the cached configs below.
                    final boolean initialized = downloaded.getMiddle();
                    final AppConfig serverConfig = downloaded.getRight();

                    if (initialized && serverConfig != null) {
                        serverConfig.postInitialize();
                        downloadedRegionAppConfig.put(region, serverConfig);
                        continue;
                    }
                } catch (IOException e) {
                    Log.e("Config API Error", e.getLocalizedMessage());
                    missingRegionConfigs.add(region);
                    continue;
                }

                // get existing downloaded config then the default config json
                config = regionAppConfig.get(region);

                if (config == null) {
                    config = readLocalAppConfig(region.appId);
                    if (config != null) {
                        config.postInitialize();
                    }
                }

                if (config != null) {
                    downloadedRegionAppConfig.put(region, config);
                }
            }

            // remove missing region configs
            for(Region region : missingRegionConfigs) {
                parentAppConfig.regions.remove(region);
            }

            // replace the region app configs
            regionAppConfig = downloadedRegionAppConfig;
        }
    }

    private Triple<Boolean, Boolean, AppConfig> fetchServerAppConfig(String appId) throws IOException {
        String configId = App.getContext().getString(ResString.frn_ams_config_id);

        // The two string resources are checked before any network work, so a misconfigured build
        // fails fast and is routed to the caller's error handling.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(configId)) {
            throw new IllegalStateException("AMS app id or config id was empty or null. Check the value of the frn_ams_app_id and frn_ams_config_id string resources.");
        }

        // The ETag is stored per appId, so the parent config and each region config have their own
        // conditional-request state.
        final String cacheKey = String.format("app_config_e_tag_%s", appId);
        String eTag = PrefUtils.getPref(cacheKey, "");

        // Built on each call, with the host chosen by getAmsEnvironment.
        FranklyApiInterface api = ApiClients.getClient(getAmsEnvironment(), 3).create(FranklyApiInterface.class);

        Call<ResponseBody> call;

        if(CommonUtils.isDebugFeaturesEnabled()) {
            // Debug builds add the current time as an extra request value, so each debug request
            // differs from the last.
            String currentDateTimeInMilli = String.valueOf(System.currentTimeMillis());
            call = api.getAppConfig(eTag, configId, "application/json", appId, "3.14.0", currentDateTimeInMilli);
        } else {
            call = api.getAppConfig(eTag, configId,"application/json", appId, "3.14.0");
        }

        // Blocking call, so this method must run off the main thread, as it does inside the Rx
        // chains.
        Response<ResponseBody> response = call.execute();

        if(response.isSuccessful()) {
            // 200 - did successfully download a new app config
            InputStream inputStream = null;
            ByteArrayInputStream parsedConfigSrc = null;
            ByteArrayOutputStream outputStream = null;

            try {
                inputStream = response.body().byteStream();

                if (inputStream != null) {
                    // read the input stream to output stream
                    outputStream = new ByteArrayOutputStream();
                    IOUtils.copy(inputStream, outputStream);
                    // convert output stream to bytes array
                    byte[] bytes = outputStream.toByteArray();
                    // create parsing input stream from bytes array
                    parsedConfigSrc = new ByteArrayInputStream(bytes);
                    // parse new config from input stream
                    AppConfig downloadedConfig = new Gson().fromJson(IOUtils.toString(parsedConfigSrc), AppConfig.class);
                    // create saving input stream from bytes array
                    ByteArrayInputStream savedConfigSrc = new ByteArrayInputStream(bytes);
                    // save the new config json file
                    saveDownloadedConfig(appId, savedConfigSrc);
                    // update the e-tag pref
                    PrefUtils.setPref(cacheKey, response.headers().get("etag"));
                    // update the app config source pref based on enabled state
                    PrefUtils.setPref("server_app_config", isAmsEnabled());

                    return Triple.of(true, true, downloadedConfig);
                } else {
                    // no body stream, nothing new to apply
                    return Triple.of(true, false, null);
                }
            } catch (Exception e) {
                // Any read, parse or save error ends here and falls through to a (false, false,
                // null) result, which initialize treats as a reason to use the local config.
                Log.e(TAG, "Error reading server app config ", e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (parsedConfigSrc != null) {
                        parsedConfigSrc.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error closing app config input stream", e);
                }
            }

            return Triple.of(false, false, null);
        } else {
            // non 200 server response
            // 304 is good here
            int responseCode = response.code();
            if(responseCode == 304) {
                Log.i(TAG, "Server app config has not been changed from latest download");
            } else {
                Log.i(TAG, "Unexpected response code in requesting app config, response code: " + String.valueOf(responseCode));
            }
            // Every non-success code, not just 304, counts as a usable request with nothing new to
            // apply, so the config loaded earlier stays in use.
            return Triple.of(true, false, null);
        }
    }

    private AppConfig readLocalAppConfig(String appId) {
        InputStream inputStream = null;

        try {
            String fileName = String.format("downloaded_app_config_%s.json", appId);
            // Resolution order: the saved download in internal storage, then the bundled asset
            // config_<appId>.json, then the bundled config.json. For example, appId "x" with
            // neither file present opens config.json.
            if (App.getContext().getFileStreamPath(fileName).exists()) {
                // Read it as regular file input stream (downloaded json file)
                inputStream = App.getContext().openFileInput(fileName);
            } else {
                List<String> assets = Arrays.asList(App.getContext().getResources().getAssets().list(""));
                String defaultFileName = String.format("config_%s.json", appId);

                Log.i(TAG, "Region config doesn't exist, attempting to download local app config from: " + defaultFileName);

                if (!assets.contains(defaultFileName)) {
                    // fall back to the default config asset
                    defaultFileName = "config.json";
                }
                inputStream = App.getContext().getResources().getAssets().open(defaultFileName);
                Log.i(TAG, "Attempting to open inputStream at " + App.getContext().getPackageResourcePath());
                Log.i(TAG, "App.getContext(): " + App.getContext());
                Log.i(TAG, "App.getContext().getResources(): " + App.getContext().getResources());
                Log.i(TAG, "App.getContext().getResources().getAssets(): " + App.getContext().getResources().getAssets());
            }
            if (inputStream != null) {
                // Only IOException is caught below; a JSON syntax error from Gson is unchecked and
                // propagates to the caller.
                return new Gson().fromJson(IOUtils.toString(inputStream), AppConfig.class);
            } else {
                // null inputStream
                Log.e(TAG,  "Warning: readLocalAppConfig inputStream is NULL for appId " + appId);
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading json config file", e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error closing inputStream of json config file", e);
            }
        }

        return null;
    }

    private void saveDownloadedConfig(String appId, InputStream inputStream) throws IOException {
        String fileName = String.format("downloaded_app_config_%s.json", appId);
        // MODE_PRIVATE replaces any earlier file of the same name, so each download overwrites the
        // previous copy for that appId.
        OutputStream outputStream = App.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);

        try {
            byte[] buffer = new byte[4096];
            int bytesRead;

            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while (true) {
                bytesRead = inputStream.read(buffer);

                if (bytesRead != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                } else {
                    break;
                }
            }

            outputStream.flush();
        } catch (Exception e) {
            // A write error is logged and passed on, so the caller does not store the new ETag, and
            // the partial file is removed, so the local fallback reads the bundled config.
            Log.e(TAG, "Error in reading/writing app config file", e);
            App.getContext().deleteFile(fileName);
            throw e;
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error in closing output", e);
            }
        }
    }

    private boolean isAmsEnabled() {
        // Each call reads the boolean resource again and logs its value.
        boolean amsEnabled = App.getContext().getResources().getBoolean(ResBool.frn_ams_enabled);
        Log.i(TAG, "frn_ams_enabled res value: " + amsEnabled);

        return amsEnabled;
    }
}
