/*
 * Shows a weather screen for one location at a time. It resolves that location from a user pick,
 * the device position or the configured default, loads a report through one of two providers on
 * background work, and builds a vertical stack of blocks in the order the weather config lists
 * them. loadWeather resolves the location and calls fetchWeather, which starts the provider load
 * and an optional RSS load; their callbacks end in populateWsiWeatherBlocks or showEmptyState. The
 * RSS today's forecast and the feed video arrive later and are slotted in by position. The loading
 * and weatherLoaded flags, lastUpdateTime and the loader fields are shared state; reload cancels
 * every loader and clears the stack before loading again, and a local broadcast tells other
 * instances when the default location changes.
 */
package com.sydania.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.ColorIds;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.sydania.news.App;
import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.RadarMapActivity;
import com.sydania.news.activity.RainRadarMapActivity;
import com.sydania.news.activity.SearchLocationActivity;
import com.sydania.news.activity.SevereWeatherAlertActivity;
import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.CurrentObservation;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.HourForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.RssForecast;
import com.sydania.news.core.model.weather.TodayForecast;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.content.model.RssItem;
import com.sydania.news.content.model.VideoClip;
import com.sydania.news.weather2.RssForecastParser;
import com.sydania.news.weather2.WdtWeatherParser;
import com.sydania.news.weather2.WeatherForecastProvider;
import com.sydania.news.weather2.WeatherIconLookup;
import com.sydania.news.g.FeedFetcher;
import com.sydania.news.locale.LocaleManager;
import com.sydania.news.location.LocationHelper;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.model.config.conditions.ConditionsProvider;
import com.sydania.news.model.config.conditions.WeatherConfig;
import com.sydania.news.push.SevereWeatherPushHelper;
import com.sydania.news.ui.CommonUtils;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.ui.DisplayUtils;
import com.sydania.news.ui.NetworkUtils;
import com.sydania.news.ui.PrefUtils;
import com.sydania.news.weather.WeatherLoader;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FranklyVideoView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Lifecycle order matters: onCreateView binds the views and registers the update receiver,
 * onActivityCreated reads the app config and starts the first load, onPause and onResume pause and
 * resume the video and may trigger a timed reload, onStop disconnects location updates, and
 * onDestroyView and onDestroy undo the registration and cancel the loaders.
 */
public final class WeatherFragment extends Fragment
{
    /**
     * 1000 × 60 × 15 = 900,000 ms; onResume compares the time since lastUpdateTime against this
     * and reloads only once it has been reached.
     */
    private static final long WEATHER_UPDATE_INTERVAL = 1000 * 60*15; // 15 minutes

    /**
     * Set true only by populateWsiWeatherBlocks and cleared by loadWeather and showEmptyState, so
     * the timed reload in onResume happens only after a successful load.
     */
    private boolean weatherLoaded = false;
    /**
     * True from loadWeather until populateWsiWeatherBlocks or showEmptyState; the swipe-refresh
     * listener and the update receiver skip their reload while it is set, so two loads don't
     * overlap from those paths.
     */
    private boolean loading = false;
    /**
     * Wall-clock millis of the last successful population; 0 until then.
     */
    private long lastUpdateTime = 0;

    private CustomTextView locationNameText;
    private CustomTextView locationDescriptionText;
    private ListView locationList;
    /**
     * Attached to locationList in onActivityCreated; its list is swapped by showLocationPicker and
     * clearLocationList.
     */
    private LocationsAdapter locationsAdapter = new LocationsAdapter();
    /**
     * Each loader is kept in a field so reload and onDestroy can cancel it before its callback
     * builds blocks for a stale location.
     */
    private VideoForecastLoader videoLoader;
    private RssForecastLoader rssForecastLoader;
    private WsiForecastLoader wsiForecastLoader;
    private WdtWeatherParser wdtForecastLoader;

    private long videoStartTime = 0;
    /**
     * Empty view added by populateWsiWeatherBlocks to hold the video block's position until
     * VideoForecastLoader replaces it.
     */
    private View videoPlaceholder;
    /**
     * Non-null once a feed video is shown; onPause, onResume, reload and the request-200 result
     * all act on it.
     */
    private VideoForecastBlock videoBlock;
    /**
     * The radar blocks survive reload and are re-added to containerLayout; onDestroyView clears
     * them so a new view hierarchy builds fresh ones.
     */
    private RainRadarBlock rainRadarBlock;
    private RadarBlock radarBlock;

    private LinearLayout locationLayout;
    private FrameLayout locationListContainer;
    private LinearLayout locationSettingContainer;
    private ConditionsLocation currentLocation; // can be detected or set by user.
    /**
     * Location the next load will show: loadWeather copies it into currentLocation, and null makes
     * loadWeather read appConfig.getSelectedLocation() again. selectLocation sets it to a picked
     * place, and the update receiver clears it.
     */
    private ConditionsLocation defaultLocation;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomTextView emptyMessageText;
    private RelativeLayout rootLocationLayout;
    private LinearLayout containerLayout;
    private FrameLayout rootLayout;
    /**
     * Today's forecast from the RSS feed, reset to null by reload; fetchWeather finds the block
     * config that styles it.
     */
    private TodayForecast todayForecast;
    private WeatherConfig.WeatherBlockConfig todayForecastConfig;
    private WeatherReport weatherForecast;
    private WeatherConfig conditionsConfig;
    private AppConfig appConfig;
    /**
     * todayForecastReady and todayForecastPosition form a handshake between the RSS loader and
     * populateWsiWeatherBlocks, which may finish in either order: whichever runs second inserts
     * the today's forecast block.
     */
    private boolean todayForecastReady = false;

    /**
     * Child index in containerLayout reserved for that block; -1 when no slot has been reserved
     * yet.
     */
    private int todayForecastPosition = -1;
    private int videoPosition = -1;
    /**
     * Query string handed to each severe alert block and on to SevereWeatherAlertActivity:
     * "lat,lng" from a point, or the numeric name or postal code when fetchWeather queries by
     * those.
     */
    private String latLngQuery;

    /**
     * Listens for the local "broadcast_update_weather" action, sent by an instance of this
     * fragment when the default location changes, and reloads with the newly selected default.
     * Registered in onCreateView and unregistered in onDestroyView.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // An intent without the extra yields 0, which the positive check below rejects.
            int senderId = intent.getIntExtra("broadcast_update_weather_sender_id", 0);

            // Comparing with getId() drops the fragment's own broadcast, and the loading check
            // skips the reload while a load is running instead of cancelling it.
            if (senderId > 0 && senderId != getId() && !loading)
            {
                // Clearing it makes loadWeather fetch for appConfig's selected location, which the
                // sender has just changed.
                defaultLocation = null;
                reload();
            }
        }
    };

    /**
     * Tags the intent with this fragment's id so the sender's own receiver ignores it while other
     * instances reload.
     */
    private void sendWeatherUpdateBroadcast()
    {
        Intent intent = new Intent("broadcast_update_weather");
        intent.putExtra("broadcast_update_weather_sender_id", getId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Block for the RSS today's forecast: a circular thumbnail, a name, a title, an HTML-rendered
     * description and an optional update time. It is static because it reads no fragment state.
     */
    private static final class TodayForecastBlock extends RelativeLayout
    {
        /**
         * 12-hour time, e.g. 14:05 formats as "02:05 PM" in an English locale; the locale is fixed
         * when the class loads and one instance is shared by all blocks.
         */
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", LocaleManager.LocaleUtils.getLocale());

        private CustomTextView nameText;
        private CustomTextView titleText;
        private CustomTextView descriptionText;
        private CustomTextView timestampText;
        private ImageView thumbnail;
        private CustomTextView todayTitleText;

        /**
         * Picasso instance bound to the block's context, used for both the remote image and the
         * fallback drawable.
         */
        private Picasso glideRequests;

        public TodayForecastBlock(Context context)
        {
            super(context);
            glideRequests = Picasso.with(context);
            inflate(context, LayoutIds.frn_view_weather_todays_forecast_block, this);

            thumbnail = findViewById(ViewIds.frn_image_thumbnail);
            timestampText = findViewById(ViewIds.frn_text_timestamp);
            descriptionText = findViewById(ViewIds.frn_text_description);
            nameText = findViewById(ViewIds.frn_text_name);
            titleText = findViewById(ViewIds.frn_text_title);
            todayTitleText = findViewById(ViewIds.frn_text_today_forecast_title);
        }

        public void setForegroundColor(int color)
        {
            descriptionText.setTextColor(color);
            nameText.setTextColor(color);
            titleText.setTextColor(color);
            timestampText.setTextColor(color);
            todayTitleText.setTextColor(color);
        }

        public void setTodayForecast(TodayForecast todayForecast)
        {
            // With a URL the image is fetched, cropped to a circle and fitted to the view, falling
            // back to frn_ic_profile on error; without one the fallback drawable is loaded
            // directly, so the thumbnail is never left empty.
            String imageUrl = todayForecast.getImageUrl();

            if (!TextUtils.isEmpty(imageUrl))
            {
                RequestCreator yahooWeatherImageReq = glideRequests.load(imageUrl);
                yahooWeatherImageReq.error(DrawableIds.frn_ic_profile);
                yahooWeatherImageReq.transform(new DisplayUtils.CircleTransform());
                yahooWeatherImageReq.fit();
                yahooWeatherImageReq.into(thumbnail);
            }
            else
            {
                RequestCreator yahooWeatherImageReq = glideRequests.load(DrawableIds.frn_ic_profile);
                yahooWeatherImageReq.into(thumbnail);
            }

            // Html.fromHtml treats raw newlines as white space, so each one becomes <br> after
            // trimming; for example "Sunny\nWindy \n" becomes "Sunny<br>Windy".
            // addTodayForecastBlock calls this only when the description is non-null.
            String htmlSafeDescription = todayForecast.getDescription()
                    .trim()
                    .replace("\n", "<br>");

            descriptionText.setText(Html.fromHtml(htmlSafeDescription));
            nameText.setText(todayForecast.getName());
            titleText.setText(todayForecast.getTitle());

            // Without a last update date the timestamp view keeps its inflated text.
            if (todayForecast.getLastUpdateDate() != null)
            {
                String timeText = getResources().getString(ResString.frn_today_forecast_update_time,
                                                           timeFormat.format(todayForecast.getLastUpdateDate()));
                timestampText.setText(timeText);
            }
        }
    }

    /**
     * Radar map block. It is an inner class because it reads currentLocation and starts activities
     * through the fragment. The context must be a BaseActivity, since the map fragment is looked
     * up by frn_fragment_map in that activity's support FragmentManager after the layout is
     * inflated.
     */
    @SuppressLint("ViewConstructor")
    private final class RadarBlock extends FrameLayout
    {
        private MapFragment mapFragment;
        private WeatherConfig.WeatherBlockConfig blockConfig;

        public RadarBlock(Context context, WeatherConfig.WeatherBlockConfig blockConfig)
        {
            super(context);

            inflate(context, LayoutIds.frn_view_weather_radar_block, this);

            CustomTextView titleText = findViewById(ViewIds.frn_text_title);
            titleText.setTextColor(blockConfig.foregroundColorValue);

            this.blockConfig = blockConfig;
            mapFragment = (MapFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentById(ViewIds.frn_fragment_map);
            mapFragment.loadRadarMap(this.blockConfig.mapConfig.fromPersistence(), currentLocation, true);

            // Taps land on the cover view and open the full radar screen with request code 100;
            // onActivityResult answers that code by calling reloadMap on this block.
            findViewById(ViewIds.frn_view_cover).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = RadarMapActivity.newIntent(getContext(), currentLocation.name);
                    WeatherFragment.this.startActivityForResult(intent, 100);
                }
            });
        }

        /**
         * Reloads with the config read again through fromPersistence() and the currentLocation of
         * the moment, so a block reused after a reload follows the newly loaded location.
         */
        public void reloadMap()
        {
            mapFragment.loadRadarMap(this.blockConfig.mapConfig.fromPersistence(), currentLocation, true);
        }
    }

    /**
     * Rain radar map block, built when the provider has no radar SDK key. Like RadarBlock it needs
     * a BaseActivity context to find the map fragment by frn_fragment_map.
     */
    @SuppressLint("ViewConstructor")
    private final class RainRadarBlock extends FrameLayout
    {
        private RainRadarMapFragment mapFragment;

        public RainRadarBlock(Context context, WeatherConfig.WeatherBlockConfig blockConfig)
        {
            super(context);

            inflate(context, LayoutIds.frn_view_weather_rain_radar_block, this);

            CustomTextView titleText = findViewById(ViewIds.frn_text_title);
            titleText.setTextColor(blockConfig.foregroundColorValue);

            mapFragment = (RainRadarMapFragment) ((BaseActivity) context).getSupportFragmentManager().findFragmentById(ViewIds.frn_fragment_map);

            // startActivityForResult here resolves to the fragment's method, since a FrameLayout
            // has none; the request code is 100, the same as RadarBlock's.
            findViewById(ViewIds.frn_view_cover).setOnClickListener(view ->
            {
                Intent intent = RainRadarMapActivity.newIntent(getContext(), currentLocation.name);
                startActivityForResult(intent, 100);
            });

            // The first map load happens in the constructor; addRainRadarBlock calls loadMap again
            // when the block is reused after a reload.
            loadMap();
        }

        /**
         * populateWsiWeatherBlocks skips the radar case when currentLocation.centerPoint is null,
         * so this is reached with a point from that path.
         */
        public void loadMap()
        {
            mapFragment.loadMap(currentLocation.centerPoint);
        }
    }

    /**
     * One name/value row of the detailed readings; addDetailedReadingsBlock creates one per
     * recognised condition.
     */
    private final class WeatherDetailItem extends RelativeLayout
    {
        private CustomTextView nameText;
        private CustomTextView valueText;

        public WeatherDetailItem(Context context)
        {
            super(context);

            inflate(context, LayoutIds.frn_view_weather_detail_item, this);

            nameText = findViewById(ViewIds.frn_weather_detail_name);
            valueText = findViewById(ViewIds.frn_weather_detail_value);
        }

        public void setForegroundColor(int color)
        {
            nameText.setTextColor(color);
            valueText.setTextColor(color);
        }

        public void setNameAndValue(String name, String value)
        {
            nameText.setText(name);
            valueText.setText(value);
        }
    }

    /**
     * Current conditions: an icon, the current temperature, the sky text and today's low and high.
     * Inner class because every temperature follows conditionsConfig's Fahrenheit setting.
     */
    private final class ConditionsBlock extends LinearLayout
    {
        private ImageView icon;
        private Resources resources;
        private CustomTextView temperatureText;
        private CustomTextView highTemperatureText;
        private CustomTextView descriptionText;
        private CustomTextView lowTemperatureText;

        public ConditionsBlock(Context context)
        {
            super(context);

            inflate(context, LayoutIds.frn_view_weather_condition_block, this);

            icon = findViewById(ViewIds.frn_image_weather_condition_indicator);
            temperatureText = findViewById(ViewIds.frn_text_weather_condition_temperature);
            // Content descriptions give screen readers a label for each value, since the text
            // itself is only a number with a degree sign.
            temperatureText.setContentDescription(getString(ResString.frn_weather_condition_temprature));
            descriptionText = findViewById(ViewIds.frn_text_weather_condition_description);
            descriptionText.setContentDescription(getString(ResString.frn_weather_condition_description));
            lowTemperatureText = findViewById(ViewIds.frn_text_weather_condition_low_temperature);
            lowTemperatureText.setContentDescription(getString(ResString.frn_weather_low_temprature));
            highTemperatureText = findViewById(ViewIds.frn_text_weather_condition_high_temperature);
            highTemperatureText.setContentDescription(getString(ResString.frn_weather_high_temprature));
            resources = context.getResources();
        }

        public void setCurrentObservation(CurrentObservation currentObservation)
        {
            // A null observation leaves the views as inflated; both provider paths check for an
            // observation before populateWsiWeatherBlocks runs.
            if (currentObservation != null)
            {
                String iconUrl = currentObservation.getIconUrl();

                // A remote icon URL takes precedence, with frn_weather_no_weather_small on error;
                // otherwise the provider's icon code is mapped to a bundled drawable through
                // WeatherIconLookup.
                if (!TextUtils.isEmpty(iconUrl))
                {
                    RequestCreator yahooWeatherImageReq = Picasso.with(getContext()).load(iconUrl);
                    yahooWeatherImageReq.error(DrawableIds.frn_weather_no_weather_small);
                    yahooWeatherImageReq.into(icon);
                }
                else
                {
                    icon.setImageResource(WeatherIconLookup.getWeatherDrawable(currentObservation.getIconCode()));
                }

                // The unit is chosen by config: a Fahrenheit config and a reading of 72 fill
                // frn_degree_symbol with 72, while a Celsius config fills it with
                // getTemperatureC().
                int temperature = conditionsConfig.isFahrenheit() ? currentObservation.getTemperatureF()
                        : currentObservation.getTemperatureC();
                temperatureText.setText(resources.getString(ResString.frn_degree_symbol, temperature));
                descriptionText.setText(currentObservation.getSky().toUpperCase());
            }
        }

        public void setForegroundColor(int color)
        {
            temperatureText.setTextColor(color);
            descriptionText.setTextColor(color);
            lowTemperatureText.setTextColor(color);
            highTemperatureText.setTextColor(color);
        }

        /**
         * Fills the low and high from the day's forecast in the configured unit;
         * addConditionsBlock passes weatherForecast.getTodayForecast() without a null check, so
         * the report must carry it.
         */
        public void setTodayForecast(DailyForecast dailyForecast)
        {
            int lowTemperature = conditionsConfig.isFahrenheit() ? dailyForecast.getLowTemperatureF()
                    : dailyForecast.getLowTemperatureC();
            int highTemperature = conditionsConfig.isFahrenheit() ? dailyForecast.getHighTemperatureF()
                    : dailyForecast.getHighTemperatureC();
            lowTemperatureText.setText(resources.getString(ResString.frn_degree_symbol, lowTemperature));
            highTemperatureText.setText(resources.getString(ResString.frn_degree_symbol, highTemperature));
        }
    }

    /**
     * Video block: wraps one FranklyVideoView for the first clip of the location's video feed,
     * with the title tinted by the config colour. The PlayerManager callbacks are empty here; the
     * fragment pauses and resumes this one player through the public methods below.
     */
    @SuppressLint("ViewConstructor")
    private final class VideoForecastBlock extends FrameLayout implements FranklyVideoView.PlayerManager
    {
        private FranklyVideoView videoView;
        private Activity activity;
        public VideoClip videoItem;
        /**
         * Playback positions keyed by video URL, written when the player is paused while
         * shouldSaveTimestamp() is true.
         */
        public HashMap<String, Long> savedTimestamps = new HashMap<>();
        private String adTargetId;
        /**
         * Position handed to each new VideoWrapper, both at creation and on resume; set from the
         * request-200 result through setStartTime.
         */
        private long startTime = 0;

        public VideoForecastBlock(Activity activity, RssItem videoItem, int foregroundColor)
        {
            super(activity);
            // FOCUS_BLOCK_DESCENDANTS keeps the player's child views from taking focus.
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

            inflate(activity, LayoutIds.frn_view_weather_video_block, this);

            this.activity = activity;
            CustomTextView titleText = findViewById(ViewIds.frn_text_video_forecast_title);
            titleText.setTextColor(foregroundColor);

            int verticalPadding = activity.getResources().getDimensionPixelSize(DimenIds.frn_weather_view_block_padding_vertical);
            setPadding(0, verticalPadding, 0, verticalPadding);

            // The ad target comes from the weather config first.
            AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
            Advertising.AdTarget adTarget = appConfig.weather.getAdTarget();

            if (adTarget != null)
            {
                adTargetId = adTarget.target;
            }

            // fall back to the general ad target when the weather one is missing
            if (TextUtils.isEmpty(adTargetId))
            {
                Advertising advertising = appConfig.advertising;
                // When the weather target is empty, the general target is used only when
                // CommonUtils.isAdEnabled accepts the advertising config and it has a target;
                // otherwise the id is the empty string.
                adTargetId = CommonUtils.isAdEnabled(advertising) && advertising.getAdTarget() != null
                        ? advertising.getAdTarget().target : "";
            }

            FrameLayout container = findViewById(ViewIds.frn_layout_video_placeholder);
            container.addView(createVideoView(videoItem));
        }

        public void setCurrentlyPlayingVideoView(FranklyVideoView videoView)
        {
        }

        @Override
        public void removeTimestamp(String videoId)
        {
            //do nothing
        }

        @Override
        public void notifyPlayersWhichCurrentlyPlaying(FranklyVideoView franklyVideoView)
        {
            //do nothing
        }

        /**
         * The cast requires a VideoClip; VideoForecastLoader checks instanceof before building
         * this block.
         */
        private FrameLayout createVideoView(RssItem videoItem)
        {
            this.videoItem = (VideoClip) videoItem;

            videoView = new FranklyVideoView(activity);

            // Width -1 is MATCH_PARENT, and the height keeps a 16:9 frame as DisplayUtils computes
            // it.
            int height = DisplayUtils.get16by9AspectRatioHeight();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, height);
            videoView.setLayoutParams(params);

            FranklyVideoView.VideoWrapper videoWrapper = new FranklyVideoView.VideoWrapper(this.videoItem);
            videoWrapper.setStartTime(startTime);
            // The player is tagged with "weather" and the resolved ad target id.
            videoView.initialize(videoWrapper, null, 0, false,
                                 false, false, "weather", adTargetId);

            videoView.enableFullscreenButtonVideoActivity(WeatherFragment.this);

            return videoView;
        }

        /**
         * Called from onPause and reload. The position is saved and pending ad calls aborted only
         * when the player reports a timestamp worth keeping, but the player is released in every
         * case; resumeCurrentlyPlayingVideoView later hands it a fresh VideoWrapper.
         */
        public void pauseCurrentlyPlayingVideoView()
        {
            if (videoView.shouldSaveTimestamp())
            {
                FranklyVideoView.VideoTimestamp videoTimestamp = videoView.getTimestamp();
                savedTimestamps.put(videoTimestamp.url, videoTimestamp.position);

                videoView.abortAdCalls();
            }

            videoView.release();
        }

        /**
         * Resumes with a new wrapper marked as a resume and starting at startTime, not at a
         * position from savedTimestamps.
         */
        public void resumeCurrentlyPlayingVideoView()
        {
            FranklyVideoView.VideoWrapper videoWrapper = new FranklyVideoView.VideoWrapper(this.videoItem);
            videoWrapper.setStartTime(startTime);
            videoWrapper.setResume(true);

            videoView.resume(videoWrapper, 0, false, false, true, adTargetId);
        }

        public void setStartTime(long startTime)
        {
            this.startTime = startTime;
        }
    }

    /**
     * Vertical list of daily forecasts. The list gets a fixed height of row count × item height
     * and nested scrolling is off, so every row shows inside the outer scroll instead of the list
     * scrolling itself. Title, height and adapter all use the same clamped count.
     */
    @SuppressLint("ViewConstructor")
    private final class XDayForecastBlock extends LinearLayout
    {
        private CustomTextView titleText;
        private RecyclerView recyclerView;
        private int titleColor;

        public XDayForecastBlock(Context context, List<DailyForecast> forecasts, int titleColor)
        {
            super(context);

            inflate(context, LayoutIds.frn_view_weather_x_day_forecast_block, this);
            titleText = findViewById(ViewIds.frn_text_x_day_forecast_title);
            recyclerView = findViewById(ViewIds.frn_x_day_forecast_recycler_view);

            this.titleColor = titleColor;
            // For example 14 forecasts under a limit of 7 give 7 rows; with an item height of 60
            // px the list is 7 × 60 = 420 px tall.
            int forecastCount = clampForecastCount(forecasts.size());

            float itemHeight = forecastCount * getResources().getDimension(DimenIds.frn_weather_view_x_day_forecast_list_item_height);
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) itemHeight));

            XDayAdapter adapter = new XDayAdapter(context, forecasts);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            recyclerView.setNestedScrollingEnabled(false);

            // The title shows the clamped count, not the raw list size.
            titleText.setText(getResources().getString(ResString.frn_x_day_forecast, forecastCount));
            titleText.setTextColor(this.titleColor);
        }

        /**
         * Adapter over a private copy of the forecasts; rows past the clamped count are never
         * bound.
         */
        private final class XDayAdapter extends RecyclerView.Adapter<XDayAdapter.XDayViewHolder>
        {
            private List<DailyForecast> forecasts = new ArrayList<>();
            private LayoutInflater inflater;
            private Resources resources;
            private int itemCount;

            public XDayAdapter(Context context, List<DailyForecast> forecasts)
            {
                inflater = LayoutInflater.from(context);
                this.forecasts.addAll(forecasts);
                resources = context.getResources();
                // Computed once here, so the row count stays fixed even if currentLocation changes
                // later.
                itemCount = clampForecastCount(this.forecasts.size());
            }

            @Override
            public int getItemCount()
            {
                return itemCount;
            }

            @Override
            public void onBindViewHolder(XDayViewHolder holder, int position)
            {
                DailyForecast forecast = forecasts.get(position);
                // Row 0 is labelled with the frn_today string; later rows use the upper-cased day
                // of week.
                String day = position == 0 ? resources.getString(ResString.frn_today)
                        : forecast.getDayOfWeek().toUpperCase();
                holder.dayText.setText(day);
                holder.dayText.setTextColor(titleColor);

                String iconUrl = forecast.getIconUrl();

                if (!TextUtils.isEmpty(iconUrl))
                {
                    RequestCreator yahooWeatherImageReq = Picasso.with(getContext()).load(iconUrl);
                    yahooWeatherImageReq.error(DrawableIds.frn_weather_no_weather_small);
                    yahooWeatherImageReq.into(holder.iconView);
                }
                else
                {
                    int iconDrawable = WeatherIconLookup.getWeatherDrawable(forecast.getIconCode());
                    holder.iconView.setImageResource(iconDrawable);
                }

                int temperatureLow = conditionsConfig.isFahrenheit() ? forecast.getLowTemperatureF()
                        : forecast.getLowTemperatureC();
                int temperatureHigh = conditionsConfig.isFahrenheit() ? forecast.getHighTemperatureF()
                        : forecast.getHighTemperatureC();
                holder.lowTemperatureText.setText(resources.getString(ResString.frn_degree_symbol, temperatureLow));
                holder.lowTemperatureText.setTextColor(titleColor);
                holder.highTemperatureText.setText(resources.getString(ResString.frn_degree_symbol, temperatureHigh));
                holder.highTemperatureText.setTextColor(titleColor);

                // The precipitation chance fills the percent placeholder.
                holder.precipitationText.setText(resources.getString(ResString.frn_percent_placeholder, forecast.getPrecipitationChance()));
                holder.precipitationText.setTextColor(titleColor);
            }

            @Override
            public XDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                View view = inflater.inflate(LayoutIds.frn_view_weather_x_day_forecast_list_item, parent, false);
                return new XDayViewHolder(view);
            }

            private final class XDayViewHolder extends RecyclerView.ViewHolder
            {
                private CustomTextView dayText;
                private CustomTextView lowTemperatureText;
                private CustomTextView highTemperatureText;
                private CustomTextView precipitationText;
                private ImageView iconView;

                public XDayViewHolder(View itemView)
                {
                    super(itemView);

                    dayText = itemView.findViewById(ViewIds.frn_text_day);
                    iconView = itemView.findViewById(ViewIds.frn_image_icon);
                    lowTemperatureText = itemView.findViewById(ViewIds.frn_text_low_temperature);
                    highTemperatureText = itemView.findViewById(ViewIds.frn_text_high_temperature);
                    precipitationText = itemView.findViewById(ViewIds.frn_text_precipitation);
                }
            }
        }
    }

    /**
     * Horizontal list of hourly forecasts; unlike the daily block it shows every forecast it is
     * given, with no clamp.
     */
    @SuppressLint("ViewConstructor")
    private final class HourlyForecastBlock extends LinearLayout
    {
        private CustomTextView titleText;
        private RecyclerView recyclerView;
        private int titleColor;

        public HourlyForecastBlock(Context context, List<HourForecast> forecasts, int titleColor)
        {
            super(context);

            inflate(context, LayoutIds.frn_view_weather_hourly_forecast_block, this);
            titleText = findViewById(ViewIds.frn_text_title);
            recyclerView = findViewById(ViewIds.frn_hourly_forecast_recycler_view);

            this.titleColor = titleColor;

            HourlyAdapter adapter = new HourlyAdapter(context, forecasts);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);

            titleText.setTextColor(this.titleColor);
        }

        private final class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder>
        {
            /**
             * Hour with marker, e.g. 15:00 becomes "3PM" after upper-casing in an English locale;
             * one formatter per adapter.
             */
            private final java.text.SimpleDateFormat hourFormat = new java.text.SimpleDateFormat("ha", LocaleManager.LocaleUtils.getLocale());
            private List<HourForecast> forecasts = new ArrayList<>();
            private LayoutInflater inflater;
            private Resources resources;

            public HourlyAdapter(Context context, List<HourForecast> forecasts)
            {
                inflater = LayoutInflater.from(context);
                this.forecasts.addAll(forecasts);
                resources = context.getResources();
            }

            @Override
            public int getItemCount()
            {
                return forecasts.size();
            }

            @Override
            public void onBindViewHolder(HourlyViewHolder holder, int position)
            {
                HourForecast forecast = forecasts.get(position);
                // Row 0 reads frn_now instead of its hour.
                String hour = position == 0 ? resources.getString(ResString.frn_now)
                        : hourFormat.format(forecast.getValidDateLocal()).toUpperCase();
                holder.timeText.setText(hour);
                holder.timeText.setTextColor(titleColor);

                int temperature = conditionsConfig.isFahrenheit() ? forecast.getTemperatureF()
                        : forecast.getTemperatureC();
                holder.temperatureText.setText(resources.getString(ResString.frn_degree_symbol, temperature));
                holder.temperatureText.setTextColor(titleColor);

                String iconUrl = forecast.getIconUrl();

                if (!TextUtils.isEmpty(iconUrl))
                {
                    RequestCreator yahooWeatherImageReq = Picasso.with(getContext()).load(iconUrl);
                    yahooWeatherImageReq.error(DrawableIds.frn_weather_no_weather_small);
                    yahooWeatherImageReq.into(holder.iconView);
                }
                else
                {
                    int iconDrawable = WeatherIconLookup.getWeatherDrawable(forecast.getIconCode());
                    holder.iconView.setImageResource(iconDrawable);
                }

                // The percent placeholder is filled from getPrecipitationChange(), and the wind
                // row from getWindSpeedMph() in the mph placeholder.
                holder.precipitationText.setText(resources.getString(ResString.frn_percent_placeholder, forecast.getPrecipitationChange()));
                holder.precipitationText.setTextColor(titleColor);

                holder.windText.setText(resources.getString(ResString.frn_mph_placeholder, forecast.getWindSpeedMph()));
                holder.windText.setTextColor(titleColor);
            }

            @Override
            public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                View view = inflater.inflate(LayoutIds.frn_view_weather_hourly_forecast_list_item, parent, false);
                return new HourlyViewHolder(view);
            }

            private final class HourlyViewHolder extends RecyclerView.ViewHolder
            {
                private CustomTextView timeText;
                private CustomTextView temperatureText;
                private CustomTextView precipitationText;
                private CustomTextView windText;
                private ImageView iconView;

                public HourlyViewHolder(View itemView)
                {
                    super(itemView);

                    timeText = itemView.findViewById(ViewIds.frn_text_time);
                    temperatureText = itemView.findViewById(ViewIds.frn_text_temperature);
                    iconView = itemView.findViewById(ViewIds.frn_image_icon);
                    precipitationText = itemView.findViewById(ViewIds.frn_text_precipitation);
                    windText = itemView.findViewById(ViewIds.frn_text_wind_speed);
                }
            }
        }
    }

    /**
     * One alert row. Tapping it opens SevereWeatherAlertActivity with the stored location query
     * and alert category, so setWeatherAlert must run before the row is tapped.
     */
    private static final class SevereAlertBlock extends LinearLayout implements View.OnClickListener
    {
        private CustomTextView headlineText;
        private CustomTextView titleText;
        private String locationQuery;
        private String category;

        /**
         * Time without a space before the marker, e.g. "04:30PM".
         */
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mma", LocaleManager.LocaleUtils.getLocale());

        public SevereAlertBlock(Context context)
        {
            super(context);

            inflate(context, LayoutIds.frn_view_weather_severe_weather_alert_block, this);

            headlineText = findViewById(ViewIds.frn_text_headline);
            titleText = findViewById(ViewIds.frn_text_title);

            setOnClickListener(this);
        }

        /**
         * Builds the headline from the alert headline, county name and suffix and the time range:
         * with a start time both ends are shown, otherwise only the end. getEndTime() is formatted
         * in both branches, so it must be non-null. The backgroundColor argument is applied as the
         * text colour of both views.
         */
        public void setWeatherAlert(String latLng, WeatherAlert weatherAlert, boolean firstAlert, Integer backgroundColor,
                                    String title)
        {
            String timeRange = "";

            if (weatherAlert.getStartTime() != null)
            {
                String startTime = timeFormat.format(weatherAlert.getStartTime());
                String endTime = timeFormat.format(weatherAlert.getEndTime());
                timeRange = getContext().getString(ResString.frn_weather_severe_alert_placeholder, weatherAlert.getHeadline(),
                                                   weatherAlert.getCountyName(), weatherAlert.getCountySuffix(), startTime, endTime);
            }
            else
            {
                String endTime = timeFormat.format(weatherAlert.getEndTime());
                timeRange = getContext().getString(ResString.frn_weather_severe_alert_placeholder_without_start_time, weatherAlert.getHeadline(),
                                                   weatherAlert.getCountyName(), weatherAlert.getCountySuffix(), endTime);
            }

            headlineText.setText(timeRange);
            headlineText.setTextColor(backgroundColor);

            titleText.setText(title);
            // Only the first alert of each category group shows the group title, e.g. three
            // warnings show the warning title once, above the first.
            titleText.setVisibility(firstAlert ? VISIBLE : GONE);
            titleText.setTextColor(backgroundColor);

            // Kept for onClick, which passes both to the alert screen.
            this.category = weatherAlert.getCategory();
            this.locationQuery = latLng;
        }

        @Override
        public void onClick(View v)
        {
            Context context = v.getContext();
            Intent intent = SevereWeatherAlertActivity.newInstance(context, locationQuery, category);
            context.startActivity(intent);
        }
    }

    /**
     * Fetches the optional RSS today's forecast off the main thread. On success it stores
     * todayForecast and either inserts the block at the slot populateWsiWeatherBlocks already
     * reserved or marks it ready so populateWsiWeatherBlocks inserts it when it reaches that
     * entry.
     */
    private final class RssForecastLoader extends AsyncTask<Void, Void, RssForecast>
    {
        private RssForecastParser parser;

        public RssForecastLoader(String rssUrl)
        {
            parser = new RssForecastParser(rssUrl);
        }

        @Override
        protected RssForecast doInBackground(Void... params)
        {
            try
            {
                return parser.parse();
            }
            catch (IOException ex)
            {
                // An I/O failure is logged and yields null, which onPostExecute ignores, leaving
                // no today's forecast block.
                Log.e("WeatherFragment", "Load rss weather forecast failed ", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RssForecast rssForecast)
        {
            if (rssForecast != null)
            {
                todayForecast = rssForecast.getTodayForecast();

                if (todayForecast != null)
                {
                    // With a reserved slot, e.g. position 2 after a conditions and a radar block,
                    // the block is inserted at index 2 and the later blocks shift down by one.
                    if (todayForecastPosition != -1)
                    {
                        addTodayForecastBlock(todayForecastPosition, todayForecastConfig, todayForecast);
                    }

                    // Set even when the block was just inserted; reload resets both fields before
                    // the next load.
                    todayForecastReady = true;
                }
            }
        }
    }

    /**
     * Loads a report by point, numeric place name or postal code on a pool thread, then builds the
     * blocks or shows the empty state on the main thread. fetchWeather picks the constructor.
     */
    private class WsiForecastLoader extends AsyncTask<Void, Void, WeatherReport>
    {
        private WeatherForecastProvider parser;

        public WsiForecastLoader(LatLng latLng)
        {
            Log.d("100", "Inside latLng selection" + latLng);

            AppConfigManager.getInstance().getAppConfig().getWsiServiceId();
            parser = new WeatherForecastProvider(latLng, false);
        }

        /**
         * fetchWeather passes true for an all-digit location name and false for a postal code.
         */
        public WsiForecastLoader(String cityName, boolean useZipcode)
        {
            AppConfigManager.getInstance().getAppConfig().getWsiServiceId();

            parser = new WeatherForecastProvider(cityName, useZipcode);
        }

        @Override
        protected WeatherReport doInBackground(Void... params)
        {
            try
            {
                // The customer key and affiliate id are read at run time from the current app
                // config.
                AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();

                return parser.parse(App.getContext(), appConfig.customer.wsiKey,
                                    appConfig.customer.getAffiliateId());
            }
            catch (IOException | XmlPullParserException | ParseException ex)
            {
                Log.e("WeatherFragment", "Load Wsi weather forecast failed ", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(WeatherReport forecast)
        {
            // A report without a city or a current observation counts as a failure, since
            // updateHeader can fall back to the city name and the conditions block reads the
            // observation.
            if (forecast != null && forecast.getCity() != null && forecast.getCurrentObservation() != null)
            {
                populateWsiWeatherBlocks(forecast);
            }
            else
            {
                showEmptyState();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel, so a cancelled load touches
         * no views.
         */
        @Override
        protected void onCancelled()
        {
            super.onCancelled();

            Log.e("WeatherFragment", "AsyncTask WsiWeatherForecastLoader has been cancelled");
        }
    }

    /**
     * Fetches the location's video feed on a pool thread, passing the location name as the feed
     * id, and if the first item is a playable VideoClip replaces videoPlaceholder in the container
     * with a VideoForecastBlock.
     */
    private final class VideoForecastLoader extends AsyncTask<String, Void, RssItem>
    {
        private Activity activity;
        private ViewGroup container;
        private WeatherConfig.WeatherBlockConfig blockConfig;
        private String feedSection;
        private String feedId;
        private int textColor;

        VideoForecastLoader(Activity activity, ViewGroup container, String feedId,
                            String feedSection, WeatherConfig.WeatherBlockConfig blockConfig)
        {
            this.activity = activity;
            this.container = container;
            this.feedSection = feedSection;
            this.feedId = feedId;
            this.blockConfig = blockConfig;
            this.textColor = blockConfig.foregroundColorValue;
        }

        @Override
        protected RssItem doInBackground(String... params)
        {
            List<RssItem> videos = FeedFetcher.fetchFeed(feedId, feedSection, 1, 0, false);

            // A null or empty result means no video; only the first item is used.
            if (videos != null && videos.size() > 0)
            {
                return videos.get(0);
            }

            return null;
        }

        @Override
        protected void onPostExecute(RssItem rssItem)
        {
            // The clip must have a media URL for the current network type as
            // NetworkUtils.isBroadband() reports it; otherwise the placeholder is left in place.
            if (rssItem != null && rssItem instanceof VideoClip
                    && ((VideoClip) rssItem).getMediaUrl(NetworkUtils.isBroadband()) != null)
            {
                videoBlock = new VideoForecastBlock(activity, rssItem, textColor);
                videoBlock.setBackgroundColor(blockConfig.backgroundColorValue);
                container.addView(videoBlock, container.indexOfChild(videoPlaceholder));
                container.removeView(videoPlaceholder);
            }
            else
            {
                Log.e("WeatherFragment",
                      "Unable to load weather forecast video, either there is no item or media url is null");
            }
        }
    }

    /**
     * One row of the location picker. A tap on the row selects the location or, for the
     * add-location row, opens the search screen; a tap on the icon removes a removable location.
     */
    private class LocationItemView extends RelativeLayout implements View.OnClickListener
    {
        private ConditionsLocation location;
        private TextView nameText;
        private Context context;
        private ImageView actionIcon;

        public LocationItemView(Context context)
        {
            super(context);
            inflate(context, LayoutIds.frn_list_item_location, this);
            this.context = context;
            nameText = (TextView) findViewById(ViewIds.frn_text_location);
            nameText.setContentDescription(getString(ResString.frn_location_name));
            actionIcon = (ImageView) findViewById(ViewIds.frn_image);
            actionIcon.setContentDescription(getString(ResString.frn_remove_location_icon));

            setOnClickListener(this);

            actionIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Removing updates both the in-memory list and the saved list, which is
                    // written back as JSON under "user_saved_locations". If the removed place is
                    // the selected default, the severe weather push is unsubscribed first.
                    if (location.removable)
                    {
                        if (StringUtils.equals(appConfig.getSelectedLocation().name, location.name))
                        {
                            SevereWeatherPushHelper.unSubscribeSevereWeatherPush(false);
                        }

                        appConfig.currentConditionsLocations.remove(location);

                        List<ConditionsLocation> savedConditionsLocations = AppConfig.getSavedConditionsLocations();
                        savedConditionsLocations.remove(location);
                        // The anonymous TypeToken subclass keeps the generic
                        // List<ConditionsLocation> type, which erasure would otherwise hide from
                        // Gson.
                        Type conditionsLocationListType = new TypeToken<List<ConditionsLocation>>()
                        {
                        }.getType();
                        PrefUtils.setPref("user_saved_locations", new Gson().toJson(savedConditionsLocations, conditionsLocationListType));

                        // When the removed place is on screen, the selected location becomes the
                        // default and is loaded; defaultLocation is set before reload because
                        // loadWeather reads it. Other instances are told through the broadcast and
                        // the picker is closed. Otherwise the picker is rebuilt so the removed row
                        // disappears.
                        if (location.equals(currentLocation))
                        {
                            ConditionsLocation selectedLocation = appConfig.getSelectedLocation();
                            defaultLocation = selectedLocation;
                            locationDescriptionText.setText(ResString.frn_your_default_location);
                            setDefaultLocation(selectedLocation, false);

                            reload();
                            sendWeatherUpdateBroadcast();
                            clearLocationList();
                        }
                        else
                        {
                            showLocationPicker();
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View view)
        {
            FragmentActivity activity = getActivity();

            // The add-location row is recognised by its text matching frn_add_location; the search
            // screen returns with request code 300, which re-opens the picker.
            if (StringUtils.equals(nameText.getText(), getString(ResString.frn_add_location)))
            {
                Intent searchIntent = new Intent(activity, SearchLocationActivity.class);
                WeatherFragment.this.startActivityForResult(searchIntent, 300);
            }
            else
            {
                selectLocation(location);
            }
        }

        /**
         * Three styles: the add-location row is italic with an arrow, a removable place shows a
         * remove icon, and any other place has no icon.
         */
        public void setLocation(ConditionsLocation location)
        {
            this.location = location;
            String locationName = location.name;
            nameText.setText(locationName);

            if (location.isMyLocation)
            {
                nameText.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.frn_ic_location_arrow, 0, 0, 0);
            }
            else
            {
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (StringUtils.equals(locationName, getString(ResString.frn_add_location)))
            {
                nameText.setTextAppearance(context, StyleIds.Frn_Text_WeatherLocationNameItalic);
                actionIcon.setImageDrawable(getResources().getDrawable(DrawableIds.frn_ic_arrow_right));
                actionIcon.setVisibility(VISIBLE);
            }
            else if (location.removable)
            {
                actionIcon.setImageDrawable(getResources().getDrawable(DrawableIds.frn_ic_remove_circle));
                nameText.setTextAppearance(context, StyleIds.Frn_Text_WeatherLocationName);
                actionIcon.setVisibility(VISIBLE);
            }
            else
            {
                actionIcon.setImageDrawable(null);
                nameText.setTextAppearance(context, StyleIds.Frn_Text_WeatherLocationName);
                actionIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * Backs the location ListView. setLocations only swaps the reference, so callers follow it
     * with notifyDataSetChanged, as clearLocationList and showLocationPicker do.
     */
    private class LocationsAdapter extends BaseAdapter
    {
        private List<ConditionsLocation> locations = Collections.emptyList();

        @Override
        public int getCount()
        {
            return locations.size();
        }

        @Override
        public ConditionsLocation getItem(int position)
        {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LocationItemView itemView;

            // Recycled rows are reused when they are LocationItemViews; setLocation sets text,
            // drawable, style and icon in every branch, so nothing from the previous row carries
            // over.
            if (convertView instanceof LocationItemView)
            {
                itemView = (LocationItemView) convertView;
            }
            else
            {
                itemView = new LocationItemView(parent.getContext());
            }

            itemView.setContentDescription(getString(ResString.frn_weather_location_item));
            itemView.setLocation(getItem(position));

            return itemView;
        }

        public void setLocations(List<ConditionsLocation> locations)
        {
            this.locations = locations;
        }
    }

    /**
     * Caps a forecast count at a limit: the current location's forecastDays if positive, else the
     * daily block's forecastCount if positive, else 10. For example 14 forecasts with forecastDays
     * 0 and forecastCount 7 give 7; 5 forecasts under the same limit give 5.
     */
    private int clampForecastCount(int count)
    {
        int forecastCount;

        if (currentLocation != null && currentLocation.forecastDays > 0)
        {
            forecastCount = currentLocation.forecastDays;
        }
        else
        {
            WeatherConfig.WeatherBlockConfig dailyForecastBlock = appConfig.weather.getDailyForecastBlock();
            forecastCount = dailyForecastBlock != null && dailyForecastBlock.forecastCount > 0 ? dailyForecastBlock.forecastCount
                    : 10;
        }

        return count >= forecastCount ? forecastCount
                : count;
    }

    /**
     * Runs after onCreateView, so the views exist; appConfig and conditionsConfig must be set here
     * before loadWeather reads them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        appConfig = AppConfigManager.getInstance().getAppConfig();
        conditionsConfig = appConfig.weather;

        locationList.setAdapter(locationsAdapter);

        BrandCustomization brandCustomization = AppConfigManager.getInstance().getAppConfig().brandCustomization;

        if (brandCustomization != null)
        {
            rootLayout.setBackgroundColor(brandCustomization.primaryBackgroundColorValue);
            emptyMessageText.setTextColor(brandCustomization.primaryForegroundColorValue);
        }

        loadWeather();
    }

    /**
     * Empties and hides the picker; the adapter is notified so the ListView drops its rows.
     */
    private void clearLocationList()
    {
        locationsAdapter.setLocations(Collections.emptyList());
        locationsAdapter.notifyDataSetChanged();
        locationList.setVisibility(View.GONE);
    }

    /**
     * Appended at the end of containerLayout; like the other add methods it reads the
     * weatherForecast set by populateWsiWeatherBlocks.
     */
    private void addConditionsBlock(WeatherConfig.WeatherBlockConfig blockConfig)
    {
        ConditionsBlock cb = new ConditionsBlock(getActivity());
        cb.setCurrentObservation(weatherForecast.getCurrentObservation());
        cb.setTodayForecast(weatherForecast.getTodayForecast());
        cb.setBackgroundColor(blockConfig.backgroundColorValue);
        cb.setForegroundColor(blockConfig.foregroundColorValue);

        containerLayout.addView(cb);
    }

    private void addDailyForecastBlock(WeatherConfig.WeatherBlockConfig blockConfig)
    {
        XDayForecastBlock forecastBlock = new XDayForecastBlock(getActivity(), weatherForecast.getDailyForecasts(),
                                                                blockConfig.foregroundColorValue);
        forecastBlock.setBackgroundColor(blockConfig.backgroundColorValue);
        containerLayout.addView(forecastBlock);
    }

    /**
     * Adds one row per configured condition name, in config order. Names are trimmed and matched
     * exactly, case included; an unknown name leaves name null and adds no row.
     */
    private void addDetailedReadingsBlock(WeatherConfig.WeatherBlockConfig blockConfig)
    {
        if (blockConfig != null)
        {
            CurrentObservation currentObservation = weatherForecast.getCurrentObservation();
            List<String> conditionsToDisplay = blockConfig.conditionsToDisplay;

            if (conditionsToDisplay != null && currentObservation != null)
            {
                Resources resources = App.getContext().getResources();

                for (String condition : conditionsToDisplay)
                {
                    String name = null;
                    String value = null;

                    switch (condition.trim())
                    {
                        case "Feels Like":
                            int feelsLikeTemperature = this.conditionsConfig.isFahrenheit() ?
                                    currentObservation.getFeelsLikeF() :
                                    currentObservation.getFeelsLikeC();
                            name = resources.getString(ResString.frn_weather_detail_feels_like);

                            // -1000 is treated as no reading and shown as the frn_na string; any
                            // other value, e.g. 28, fills the degree placeholder.
                            value = feelsLikeTemperature != -1000 ? resources.getString(ResString.frn_degree_symbol,
                                                                                        feelsLikeTemperature)
                                    : resources.getString(ResString.frn_na);
                            break;

                        case "Wind Chill":
                            int windChillTemperature = this.conditionsConfig.isFahrenheit() ?
                                    currentObservation.getWindChillF() :
                                    currentObservation.getWindChillC();
                            name = resources.getString(ResString.frn_weather_detail_wind_chill);
                            // Wind chill and heat index are shown as given, with no no-reading
                            // check.
                            value = resources.getString(ResString.frn_degree_symbol, windChillTemperature);
                            break;

                        case "Heat Index":
                            int heatIndexTemperature = this.conditionsConfig.isFahrenheit() ?
                                    currentObservation.getHeatIndexF() :
                                    currentObservation.getHeatIndexC();
                            name = resources.getString(ResString.frn_weather_detail_heat_index);
                            value = resources.getString(ResString.frn_degree_symbol, heatIndexTemperature);
                            break;

                        case "Dew Point":
                            int dewPoint = this.conditionsConfig.isFahrenheit() ?
                                    currentObservation.getDewPointF() :
                                    currentObservation.getDewPointC();
                            name = resources.getString(ResString.frn_weather_detail_dew_point);

                            value = dewPoint != -1000 ?
                                    resources.getString(ResString.frn_degree_symbol, dewPoint)
                                    : resources.getString(ResString.frn_na);
                            break;

                        case "Humidity":
                            int humidity = currentObservation.getHumidity();
                            name = resources.getString(ResString.frn_weather_detail_humidity);

                            // Humidity uses -1 as its no-reading value.
                            value = humidity != -1 ?
                                    resources.getString(ResString.frn_percent_placeholder, humidity) :
                                    resources.getString(ResString.frn_na);
                            break;

                        case "Pressure":
                            name = resources.getString(ResString.frn_weather_detail_pressure);
                            float pressure = currentObservation.getPressure();

                            // A pressure of exactly 0.0 shows frn_na; any other value fills the
                            // inHg placeholder.
                            value = pressure != 0.0F ?
                                    resources.getString(ResString.frn_inhg_placeholder, pressure) :
                                    resources.getString(ResString.frn_na);
                            break;

                        case "Wind Gust Speed":
                            name = resources.getString(ResString.frn_weather_detail_wind_gust_speed);

                            // Wind speeds are strings; an empty string shows frn_na.
                            value = !currentObservation.getWindGustSpeedMph().isEmpty() ?
                                    resources.getString(ResString.frn_mph_placeholder, currentObservation.getWindGustSpeedMph()) :
                                    resources.getString(ResString.frn_na);
                            break;

                        case "Wind Speed":
                            name = resources.getString(ResString.frn_weather_detail_wind_speed);

                            String windSpeed = currentObservation.getWindSpeedMph();
                            value = !windSpeed.isEmpty() ?
                                    resources.getString(ResString.frn_mph_placeholder, windSpeed) :
                                    resources.getString(ResString.frn_na);
                            break;

                        case "Wind Direction":
                            name = resources.getString(ResString.frn_weather_detail_wind_direction);
                            int windDirection = currentObservation.getWindDirectionDegree();

                            // -1 means no direction; otherwise the degrees are shown.
                            value = windDirection != -1 ?
                                    resources.getString(ResString.frn_degree_symbol, windDirection) :
                                    resources.getString(ResString.frn_na);
                            break;

                        case "3 Hour Precipitation":
                            name = resources.getString(ResString.frn_weather_detail_3_hour_precipitation);
                            // Precipitation totals are shown as given in the inch placeholder.
                            value = resources.getString(ResString.frn_inch_placeholder, currentObservation.getThreeHoursPrecipitation());
                            break;

                        case "6 Hour Precipitation":
                            name = resources.getString(ResString.frn_weather_detail_6_hour_precipitation);
                            value = resources.getString(ResString.frn_inch_placeholder, currentObservation.getSixHoursPrecipitation());
                            break;

                        case "24 Hour Precipitation":
                            name = resources.getString(ResString.frn_weather_detail_24_hour_precipitation);
                            value = resources.getString(ResString.frn_inch_placeholder, currentObservation.getTwentyFourHoursPrecipitation());
                            break;

                        case "Precipitation":
                            name = resources.getString(ResString.frn_weather_detail_precipitation);
                            // Unlike the other rows, this one reads today's daily forecast, not
                            // the current observation.
                            value = resources.getString(ResString.frn_percent_placeholder,
                                                        weatherForecast.getTodayForecast().getPrecipitationChance());
                            break;

                        case "Visibility":
                            name = resources.getString(ResString.frn_weather_detail_visibility);
                            value = resources.getString(ResString.frn_miles_placeholder, currentObservation.getVisibility());
                            break;

                        default:
                            break;
                    }

                    if (name != null)
                    {
                        WeatherDetailItem detailItem = new WeatherDetailItem(getActivity());
                        detailItem.setNameAndValue(name, value);
                        detailItem.setBackgroundColor(blockConfig.backgroundColorValue);
                        detailItem.setForegroundColor(blockConfig.foregroundColorValue);
                        containerLayout.addView(detailItem);
                    }
                }
            }
        }
    }

    /**
     * Sunrise, sunset, moonrise, moonset and moon phase for today. Static because it reads no
     * fragment state.
     */
    private static final class SunMoonBlock extends LinearLayout
    {
        /**
         * Spaced format, e.g. 06:42 in the morning prints "06 : 42 AM"; setTodayForecast
         * upper-cases the result so a lower-case marker still shows in upper case.
         */
        private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh : mm a",
                                                                                LocaleManager.LocaleUtils.getLocale());

        private CustomTextView sunriseTitleText;
        private CustomTextView sunriseText;
        private CustomTextView sunsetTitleText;
        private CustomTextView sunsetText;
        private CustomTextView moonriseTitleText;
        private CustomTextView moonriseText;
        private CustomTextView moonsetTitleText;
        private CustomTextView moonsetText;
        private CustomTextView moonPhaseTitleText;
        private CustomTextView moonPhaseText;

        public SunMoonBlock(Context context)
        {
            super(context);

            inflate(context, LayoutIds.frn_view_weather_sun_moon_block, this);

            sunriseTitleText = findViewById(ViewIds.frn_text_sunrise_title);
            sunriseText = findViewById(ViewIds.frn_text_sunrise);
            sunsetTitleText = findViewById(ViewIds.frn_text_sunset_title);
            sunsetText = findViewById(ViewIds.frn_text_sunset);
            moonriseTitleText = findViewById(ViewIds.frn_text_moonrise_title);
            moonriseText = findViewById(ViewIds.frn_text_moonrise);
            moonsetTitleText = findViewById(ViewIds.frn_text_moonset_title);
            moonsetText = findViewById(ViewIds.frn_text_moonset);
            moonPhaseTitleText = findViewById(ViewIds.frn_text_moon_phase_title);
            moonPhaseText = findViewById(ViewIds.frn_text_moon_phase);
        }

        public void setForegroundColor(int color)
        {
            sunriseTitleText.setTextColor(color);
            sunriseText.setTextColor(color);
            sunsetTitleText.setTextColor(color);
            sunsetText.setTextColor(color);
            moonriseTitleText.setTextColor(color);
            moonriseText.setTextColor(color);
            moonsetTitleText.setTextColor(color);
            moonsetText.setTextColor(color);
            moonPhaseTitleText.setTextColor(color);
            moonPhaseText.setTextColor(color);
        }

        /**
         * All four times are formatted without a null check, so the daily forecast must carry each
         * of them.
         */
        public void setTodayForecast(DailyForecast todayForecast)
        {
            sunriseText.setText(timeFormat.format(todayForecast.getSunrise()).toUpperCase());
            sunsetText.setText(timeFormat.format(todayForecast.getSunset()).toUpperCase());
            moonriseText.setText(timeFormat.format(todayForecast.getMoonrise()).toUpperCase());
            moonsetText.setText(timeFormat.format(todayForecast.getMoonset()).toUpperCase());
            moonPhaseText.setText(todayForecast.getMoonPhaseText());
        }
    }

    private void addHourlyForecastBlock(WeatherConfig.WeatherBlockConfig blockConfig)
    {
        HourlyForecastBlock forecastBlock = new HourlyForecastBlock(getActivity(), weatherForecast.getHourForecasts(),
                                                                    blockConfig.foregroundColorValue);
        forecastBlock.setBackgroundColor(blockConfig.backgroundColorValue);
        containerLayout.addView(forecastBlock);
    }

    /**
     * Sets the header from currentLocation, falling back to the report's city name when the
     * location has no name, applies brand colours and re-attaches the click listeners; called once
     * per successful load.
     */
    private void updateHeader()
    {
        String locationName = !TextUtils.isEmpty(currentLocation.name) ?
                currentLocation.name :
                weatherForecast.getCity().getName();
        locationNameText.setText(locationName);

        BrandCustomization brandCustomization = appConfig.brandCustomization;

        if (brandCustomization != null)
        {
            locationNameText.setTextColor(brandCustomization.primaryForegroundColorValue);
            locationDescriptionText.setTextColor(brandCustomization.primaryForegroundColorValue);
            rootLocationLayout.setBackgroundColor(brandCustomization.primaryBackgroundColorValue);

            // The picker background is the brand background passed through adjustColorBrightness
            // with 1.3 and then adjustAlpha with 0.98.
            int brighterColor = ColorUtils.adjustColorBrightness(brandCustomization.primaryBackgroundColorValue, 1.3F);
            locationListContainer.setBackgroundColor(ColorUtils.adjustAlpha(brighterColor, 0.98F));
        }

        locationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The header tap toggles the picker.
                if (locationList.getVisibility() == View.VISIBLE)
                {
                    clearLocationList();
                }
                else
                {
                    showLocationPicker();
                }
            }
        });

        // The description text doubles as state: frn_your_default_location gets the italic style
        // on the primary colour, anything else, such as the make-default prompt, the non-italic
        // style on the white_glass colour.
        if (StringUtils.equals(locationDescriptionText.getText(), getString(ResString.frn_your_default_location)))
        {
            locationDescriptionText.setTextAppearance(getContext(), StyleIds.Frn_Text_WeatherLocationDescriptionItalic);
            locationDescriptionText.setBackgroundColor(ColorUtils.getPrimaryColor());
        }
        else
        {
            locationDescriptionText.setTextAppearance(getContext(), StyleIds.Frn_Text_WeatherLocationDescriptionNonItalic);
            locationDescriptionText.setBackgroundColor(getResources().getColor(ColorIds.white_glass));
        }

        locationDescriptionText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the make-default prompt acts on a tap: it saves defaultLocation as the
                // selected location and moves the push subscription, hands the current report to
                // WeatherLoader, restyles the label and notifies other instances.
                if (StringUtils.equals(locationDescriptionText.getText(), getString(ResString.frn_make_default)))
                {
                    setDefaultLocation(defaultLocation, true);
                    WeatherLoader.getInstance().setWeatherForecast(weatherForecast);

                    locationDescriptionText.setText(getString(ResString.frn_your_default_location));
                    locationDescriptionText.setTextAppearance(getContext(), StyleIds.Frn_Text_WeatherLocationDescriptionItalic);
                    locationDescriptionText.setBackgroundColor(ColorUtils.getPrimaryColor());
                    locationDescriptionText.setBackgroundColor(ColorUtils.getPrimaryColor());

                    // tell other weather fragments that the default has been changed
                    sendWeatherUpdateBroadcast();
                }
            }
        });
    }

    /**
     * The radar block is built once and reused; reload's removeAllViews has already detached it
     * from containerLayout, so it can be added again.
     */
    private void addRadarBlock(WeatherConfig.WeatherBlockConfig blockConfig)
    {
        if (radarBlock == null)
        {
            radarBlock = new RadarBlock(getActivity(), blockConfig);
            radarBlock.setBackgroundColor(blockConfig.backgroundColorValue);
        }
        else
        {
            radarBlock.reloadMap();
        }

        containerLayout.addView(radarBlock);
    }

    /**
     * Same reuse as the radar block; a reused block reloads its map for the new currentLocation
     * point.
     */
    private void addRainRadarBlock(WeatherConfig.WeatherBlockConfig blockConfig)
    {
        if (rainRadarBlock == null)
        {
            rainRadarBlock = new RainRadarBlock(getActivity(), blockConfig);
            rainRadarBlock.setBackgroundColor(blockConfig.backgroundColorValue);
        }
        else
        {
            rainRadarBlock.loadMap();
        }

        containerLayout.addView(rainRadarBlock);
    }

    /**
     * Groups the alerts by category into warnings, watches, advisories and the rest, then adds
     * them in that order, each group with its own background colour and its title on its first
     * row. For example categories [watch, warning, statement, warning] give two warning rows, one
     * watch row, then one row for statement.
     */
    private void addSevereAlerts(final WeatherConfig.WeatherBlockConfig weatherBlockConfig)
    {
        List<WeatherAlert> weatherAlerts = weatherForecast.getWeatherAlerts();
        List<WeatherAlert> warningAlerts = new ArrayList<>();
        List<WeatherAlert> watchAlerts = new ArrayList<>();
        List<WeatherAlert> advisoryAlerts = new ArrayList<>();
        List<WeatherAlert> otherAlerts = new ArrayList<>();

        for (WeatherAlert weatherAlert : weatherAlerts)
        {
            String category = weatherAlert.getCategory();

            // Categories are matched exactly, in lower case; anything else falls through to
            // otherAlerts.
            switch (category)
            {
                case "warning":
                    warningAlerts.add(weatherAlert);
                    // continue skips the otherAlerts add below the switch.
                    continue;

                case "watch":
                    watchAlerts.add(weatherAlert);
                    continue;

                case "advisory":
                    advisoryAlerts.add(weatherAlert);
                    continue;
            }

            otherAlerts.add(weatherAlert);
        }

        int size = warningAlerts.size();
        for (int i = 0; i < size; i++)
        {
            // Severe weather alerts.
            SevereAlertBlock saBlock = new SevereAlertBlock(getActivity());
            WeatherAlert weatherAlert = warningAlerts.get(i);

            saBlock.setBackgroundColor(conditionsConfig.warningColor);
            // -1 is used as the headline and title text colour; as an ARGB int it is opaque white.
            saBlock.setWeatherAlert(latLngQuery, weatherAlert, i == 0, -1,
                                    getString(ResString.frn_severe_weather_alert_warning));
            containerLayout.addView(saBlock);
        }

        for (int i = 0, size2 = watchAlerts.size(); i < size2; i++)
        {
            // Severe weather alerts.
            SevereAlertBlock saBlock = new SevereAlertBlock(getActivity());
            WeatherAlert weatherAlert = watchAlerts.get(i);

            saBlock.setBackgroundColor(conditionsConfig.watchColor);
            saBlock.setWeatherAlert(latLngQuery, weatherAlert, i == 0, -1,
                                    getString(ResString.frn_severe_weather_alert_watch));
            containerLayout.addView(saBlock);
        }

        for (int i = 0, size2 = advisoryAlerts.size(); i < size2; i++)
        {
            // Severe weather alerts.
            SevereAlertBlock saBlock = new SevereAlertBlock(getActivity());
            WeatherAlert weatherAlert = advisoryAlerts.get(i);

            saBlock.setBackgroundColor(conditionsConfig.advisoryColor);
            saBlock.setWeatherAlert(latLngQuery, weatherAlert, i == 0, -1,
                                    getString(ResString.frn_severe_weather_alert_advisory));
            containerLayout.addView(saBlock);
        }

        for (int i = 0, size2 = otherAlerts.size(); i < size2; i++)
        {
            // Severe weather alerts.
            SevereAlertBlock saBlock = new SevereAlertBlock(getActivity());
            WeatherAlert weatherAlert = otherAlerts.get(i);

            saBlock.setBackgroundColor(conditionsConfig.advisoryColor);
            saBlock.setWeatherAlert(latLngQuery, weatherAlert, i == 0, -1,
                                    getString(ResString.frn_severe_weather_alert_other));
            containerLayout.addView(saBlock);
        }
    }

    private void addSunMoonBlock(WeatherConfig.WeatherBlockConfig blockConfig)
    {
        SunMoonBlock sunMoonBlock = new SunMoonBlock(getActivity());
        sunMoonBlock.setTodayForecast(weatherForecast.getTodayForecast());
        sunMoonBlock.setBackgroundColor(blockConfig.backgroundColorValue);
        sunMoonBlock.setForegroundColor(blockConfig.foregroundColorValue);
        containerLayout.addView(sunMoonBlock);
    }

    /**
     * Inserts at the given index instead of appending, because the RSS result may arrive after
     * later blocks were added. A null forecast or description adds nothing.
     */
    private void addTodayForecastBlock(int position, WeatherConfig.WeatherBlockConfig blockConfig, TodayForecast todayForecast)
    {
        if (todayForecast != null && todayForecast.getDescription() != null)
        {
            TodayForecastBlock tfBlock = new TodayForecastBlock(getActivity());
            tfBlock.setTodayForecast(todayForecast);
            tfBlock.setBackgroundColor(blockConfig.backgroundColorValue);
            tfBlock.setForegroundColor(blockConfig.foregroundColorValue);
            containerLayout.addView(tfBlock, position);
        }
    }

    /**
     * Without a video section nothing is fetched, and the placeholder added by
     * populateWsiWeatherBlocks stays empty.
     */
    private void loadVideoBlock(WeatherConfig.WeatherBlockConfig blockConfig)
    {
        if (!TextUtils.isEmpty(currentLocation.videoSection))
        {
            videoLoader = new VideoForecastLoader(getActivity(), containerLayout,
                                                  currentLocation.name, currentLocation.videoSection, blockConfig);
            videoLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Clears both flags so pull-to-refresh and the update receiver can reload again while the
     * timed reload in onResume stays off, and swaps the spinner and location header for the empty
     * message.
     */
    private void showEmptyState()
    {
        weatherLoaded = false;
        loading = false;
        if (swipeRefreshLayout.isRefreshing())
        {
            swipeRefreshLayout.setRefreshing(false);
        }
        progressBar.setVisibility(View.GONE);
        locationSettingContainer.setVisibility(View.GONE);
        emptyMessageText.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the load as running, resolves currentLocation from defaultLocation or the selected
     * location, and calls fetchWeather. For a my-location entry it first waits for the device
     * position and falls back to the selected location with a toast when none is available.
     */
    private void loadWeather()
    {
        loading = true;
        weatherLoaded = false;
        // During a pull-to-refresh the swipe spinner is already showing, so the progress bar stays
        // hidden.
        if (!swipeRefreshLayout.isRefreshing())
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        locationSettingContainer.setVisibility(View.GONE);

        if (defaultLocation == null)
        {
            defaultLocation = appConfig.getSelectedLocation();
            currentLocation = defaultLocation;
        }
        else
        {
            currentLocation = defaultLocation;
        }

        if (currentLocation.isMyLocation)
        {
            LocationHelper.getInstance().connect(getActivity());
            LocationHelper.getInstance().initLocation(new LocationHelper.LocationInitListener()
            {
                @Override
                public void onInit()
                {
                    Location location = LocationHelper.getInstance().getLocation();

                    if (location != null)
                    {
                        LatLng value = new LatLng(location.getLatitude(),
                                                  location.getLongitude());
                        currentLocation.setCenterPoint(value);
                        // For example 40.7 and -74.0 give "40.7,-74.0"; fetchWeather rebuilds the
                        // same string from the point.
                        latLngQuery = String.valueOf(location.getLatitude()).concat(",").concat(String.valueOf(
                                location.getLongitude()));
                        fetchWeather(value);
                    }
                    else
                    {
                        Toast.makeText(getActivity(), ResString.frn_error_loading_user_location, Toast.LENGTH_SHORT).show();
                        // The fallback also becomes defaultLocation, and it requires the selected
                        // location to have a centerPoint.
                        locationDescriptionText.setText(ResString.frn_your_default_location);
                        currentLocation = appConfig.getSelectedLocation();
                        latLngQuery = String.valueOf(currentLocation.centerPoint.latitude).concat(",").concat(String.valueOf(
                                currentLocation.centerPoint.longitude));
                        defaultLocation = currentLocation;
                        fetchWeather(currentLocation.centerPoint);
                    }
                }
            });
        }
        else
        {
            fetchWeather(currentLocation.centerPoint);
        }
    }

    /**
     * Optionally drops the existing push subscription, stores the new selected location and
     * subscribes again once it is stored.
     */
    private void setDefaultLocation(ConditionsLocation defaultLocation, boolean cancelSevereWeatherPush)
    {
        if (cancelSevereWeatherPush)
        {
            SevereWeatherPushHelper.unSubscribeSevereWeatherPush(false);
        }
        appConfig.setSelectedLocation(defaultLocation);
        SevereWeatherPushHelper.subscribeSevereWeatherPush();
    }

    /**
     * Starts the provider load and the optional RSS load for currentLocation. The condition groups
     * as value != null || (postalCode != null && provider is not wdt): the wdt path needs a point,
     * while the other provider can search by postal code.
     */
    private void fetchWeather(LatLng value)
    {
        // A null point leaves the query null; the postal-code branch below sets it.
        latLngQuery = value == null ? null : String.valueOf(value.latitude).concat(",").concat(String.valueOf(value.longitude));

        // A place saved from the city search has no point; the postal code asks WSI for it.
        if (value != null || currentLocation.postalCode != null && !conditionsConfig.getDefaultProviderName().equalsIgnoreCase("wdt"))
        {
            // The wdt parser reports back through a listener on both success and error, with the
            // same city and observation check as WsiForecastLoader.
            if (conditionsConfig.getDefaultProviderName().toLowerCase().equals("wdt"))
            {

                Pair<String, String> wdtCredentials = AppConfigManager.getInstance().getAppConfig().getWdtCredentials();
                wdtForecastLoader = new WdtWeatherParser(App.getContext(), value, wdtCredentials.first, wdtCredentials.second);
                wdtForecastLoader.parse(new WdtWeatherParser.ParseListener()
                {
                    @Override
                    public void onParsed(WeatherReport weatherReport)
                    {
                        if (weatherReport != null && weatherReport.getCity() != null && weatherReport.getCurrentObservation() != null)
                        {
                            populateWsiWeatherBlocks(weatherReport);
                        }
                        else
                        {
                            showEmptyState();
                        }
                    }

                    @Override
                    public void onError()
                    {
                        showEmptyState();
                    }
                });
            }
            else
            {
                // Matches names made only of digits, e.g. "10001"; such a name becomes the query
                // and is sent with the zip-code flag set. An empty name also matches.
                String woeIdPattern = "^[0-9]*$"; //checking for numeric values

                if (Pattern.compile(woeIdPattern).matcher(currentLocation.name).matches())
                {
                    latLngQuery = currentLocation.name;
                    wsiForecastLoader = new WsiForecastLoader(currentLocation.name, true);
                    wsiForecastLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    // A named place with a postal code is searched by that code; my-location
                    // entries and places without a code go by the point.
                    if ((currentLocation.name.compareToIgnoreCase("My Location") != 0) && (currentLocation.postalCode != null))
                    {
                        Log.d("100", "Inside postal code" + currentLocation.postalCode);
                        latLngQuery = currentLocation.postalCode;
                        wsiForecastLoader = new WsiForecastLoader(currentLocation.postalCode, false);
                        wsiForecastLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                        wsiForecastLoader = new WsiForecastLoader(value);
                        wsiForecastLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

            List<WeatherConfig.WeatherBlockConfig> weatherBlockConfigs = conditionsConfig.weatherBlocks;

            // The first todays-forecast entry is kept as the RSS block's config; the RSS loader
            // starts only when such an entry exists and the location has a feed URL.
            for (WeatherConfig.WeatherBlockConfig blockConfig : weatherBlockConfigs)
            {
                if (blockConfig.name.equals("todays-forecast"))
                {
                    todayForecastConfig = blockConfig;
                    break;
                }
            }

            if (todayForecastConfig != null && !TextUtils.isEmpty(currentLocation.rssFeedUrl))
            {
                rssForecastLoader = new RssForecastLoader(currentLocation.rssFeedUrl);
                rssForecastLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        else
        {
            // No point and no usable postal code: a toast and the empty state.
            Toast.makeText(getActivity(), ResString.frn_error_loading_weather, Toast.LENGTH_SHORT).show();
            showEmptyState();
        }
    }

    /**
     * True only when the configured provider is exactly "wsi" and its ConditionsProvider has an
     * SDK key; populateWsiWeatherBlocks picks the radar block by this.
     */
    private boolean hasWsiSdkKey()
    {
        String defaultProviderName = conditionsConfig.getDefaultProviderName();
        boolean rtn = false;

        if (defaultProviderName.equals("wsi"))
        {
            ConditionsProvider conditionsProvider = appConfig.getConditionsProvider(defaultProviderName);

            if (conditionsProvider != null && conditionsProvider.hasSdkKey())
            {
                rtn = true;
            }
        }

        return rtn;
    }

    /**
     * Closes the picker and, for a place other than the one currently targeted, shows its name at
     * once and reloads. The description shows frn_your_default_location when the place is the
     * saved default and the make-default prompt otherwise.
     */
    private void selectLocation(ConditionsLocation location)
    {
        clearLocationList();

        // Names are compared, so picking the place already shown only closes the picker.
        if (!StringUtils.equals(location.name, defaultLocation.name))
        {
            defaultLocation = location;
            locationNameText.setText(location.name);
            int descriptionStrId = StringUtils.equals(appConfig.getSelectedLocation().name, location.name)
                    ? ResString.frn_your_default_location
                    : ResString.frn_make_default;
            locationDescriptionText.setText(descriptionStrId);

            reload();
        }
    }

    /**
     * Copies the configured locations so the add-location pseudo entry, built from the
     * frn_add_location string, stays out of the config list; it is always the last row.
     */
    private void showLocationPicker()
    {
        List<ConditionsLocation> locations = new ArrayList<>(appConfig.currentConditionsLocations);
        locations.add(new ConditionsLocation(getString(ResString.frn_add_location)));
        locationsAdapter.setLocations(locations);
        locationsAdapter.notifyDataSetChanged();
        locationList.setVisibility(View.VISIBLE);
        AnalyticsTracker.instance.trackScreenViewLocationSelector();
    }

    /**
     * Binds the views once per view hierarchy and registers the update receiver; loading starts
     * later from onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(LayoutIds.frn_fragment_weather, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(ViewIds.frn_swipe_refresh_layout);
        rootLayout = (FrameLayout)rootView.findViewById(ViewIds.frn_layout_root);
        containerLayout = (LinearLayout) rootView.findViewById(ViewIds.frn_container);
        locationListContainer = (FrameLayout) rootView.findViewById(ViewIds.layout_list_locations);
        locationSettingContainer = (LinearLayout) rootView.findViewById(ViewIds.frn_layout_container_location_setting);
        rootLocationLayout = (RelativeLayout)rootView.findViewById(ViewIds.frn_layout_root_location);
        locationLayout = (LinearLayout) rootView.findViewById(ViewIds.frn_layout_location);
        locationNameText = (CustomTextView) rootView.findViewById(ViewIds.frn_text_location_name);
        locationDescriptionText = (CustomTextView) rootView.findViewById(ViewIds.frn_text_location_description);
        locationList = (ListView) rootView.findViewById(ViewIds.frn_list_locations);
        progressBar = rootView.findViewById(ViewIds.frn_progress_bar);
        emptyMessageText = rootView.findViewById(ViewIds.text_empty_message);

        locationNameText.setContentDescription(getString(ResString.frn_current_location_name));
        locationDescriptionText.setContentDescription(getString(ResString.frn_your_default_location_description));
        locationDescriptionText.setTextAppearance(getContext(), StyleIds.Frn_Text_WeatherLocationDescriptionItalic);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull while loading starts nothing; the running load's populateWsiWeatherBlocks
                // or showEmptyState clears the spinner.
                if (!loading)
                {
                    reload();
                }
            }
        });

        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(updateReceiver,
                                                     new IntentFilter("broadcast_update_weather"));

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("100", "Inside Activity result fragment" + requestCode);

        // 100 comes from either radar block's cover tap, 200 carries the player's stop position,
        // and 300 returns from the location search.
        if (requestCode == 100)
        {
            if (radarBlock != null)
            {
                radarBlock.reloadMap();
            }
        }
        else if (requestCode == 200)
        {
            if (videoBlock != null)
            {
                // The intent must carry arg_stop_position; its position becomes the start time
                // used by the next resume.
                FranklyVideoView.VideoTimestamp vt = data.getParcelableExtra("arg_stop_position");
                videoStartTime = vt.position;
                videoBlock.setStartTime(vt.position);
            }
        }
        else if (requestCode == 300)
        {
            showLocationPicker();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true when the back press only closed the open picker, so the caller should not
     * handle it further.
     */
    public boolean onBackPressed()
    {
        if (locationList.getVisibility() == View.VISIBLE)
        {
            clearLocationList();
            return true;
        }

        return false;
    }

    /**
     * Cancelling makes AsyncTask skip onPostExecute, so no late result builds views for a
     * destroyed fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (wsiForecastLoader != null)
        {
            wsiForecastLoader.cancel(true);
        }

        if(wdtForecastLoader != null)
        {
            wdtForecastLoader.cancel();
        }

        if (rssForecastLoader != null)
        {
            rssForecastLoader.cancel(true);
        }

        if (videoLoader != null)
        {
            videoLoader.cancel(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The map fragment found by frn_fragment_map is removed through the fragment manager;
        // commitAllowingStateLoss lets the transaction commit even after the activity has saved
        // its state.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment appFragment = fragmentManager.findFragmentById(ViewIds.frn_fragment_map);

        if (appFragment != null)
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(appFragment);
            transaction.commitAllowingStateLoss();
        }

        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(updateReceiver);

        // Cleared so the next view hierarchy builds new radar blocks instead of re-adding views
        // tied to the old one.
        radarBlock = null;
        rainRadarBlock = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Saves the position where the player allows it and releases the player.
        if (videoBlock != null)
        {
            videoBlock.pauseCurrentlyPlayingVideoView();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (videoBlock != null)
        {
            videoBlock.resumeCurrentlyPlayingVideoView();
        }

        // reload a loaded forecast once the update interval has passed
        long currTime = System.currentTimeMillis();

        // Example: a load finished at 10:00 is not reloaded on a resume at 10:14 but is at 10:15;
        // a failed or still-running load is never reloaded here.
        if (!loading && weatherLoaded && (currTime - lastUpdateTime >= WEATHER_UPDATE_INTERVAL))
        {
            reload();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with the connect in loadWeather for my-location entries.
        LocationHelper.getInstance().disconnect(getActivity());
    }

    /**
     * Success path for both providers: resets the loading state, stamps lastUpdateTime, fills the
     * header and appends one block per config entry in config order. Block names not listed in the
     * switch add nothing.
     */
    public void populateWsiWeatherBlocks(WeatherReport weatherForecast)
    {
        weatherLoaded = true;
        loading = false;
        lastUpdateTime = System.currentTimeMillis();
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        emptyMessageText.setVisibility(View.GONE);
        locationSettingContainer.setVisibility(View.VISIBLE);
        this.weatherForecast = weatherForecast;
        updateHeader();

        String defaultProviderName = conditionsConfig.getDefaultProviderName().toLowerCase();
        List<WeatherConfig.WeatherBlockConfig> blockConfigs = conditionsConfig.weatherBlocks;

        for (WeatherConfig.WeatherBlockConfig blockConfig : blockConfigs)
        {
            switch (blockConfig.name)
            {
                case "todays-forecast":
                    if (todayForecastReady)
                    {
                        // The RSS result came first, so the block is appended in turn; otherwise
                        // the current child count is reserved and the RSS callback inserts the
                        // block there.
                        addTodayForecastBlock(containerLayout.getChildCount(), blockConfig, todayForecast);
                    }
                    else
                    {
                        todayForecastPosition = containerLayout.getChildCount();
                    }
                    break;

                case "conditions":
                    addConditionsBlock(blockConfig);
                    break;

                case "detailed-readings":
                    addDetailedReadingsBlock(blockConfig);
                    break;

                case "daily-forecasts":
                    addDailyForecastBlock(blockConfig);
                    break;

                case "hourly-forecasts":
                    addHourlyForecastBlock(blockConfig);
                    break;

                case "radar":
                    // A WSI provider with an SDK key gets the radar block. Every other case gets
                    // the rain radar block. A place saved from the city search has no point to show.
                    if (currentLocation.centerPoint == null)
                    {
                        break;
                    }
                    if (hasWsiSdkKey())
                    {
                        addRadarBlock(blockConfig);
                    }
                    else
                    {
                        addRainRadarBlock(blockConfig);
                    }
                    break;

                case "video-report":
                    // An empty placeholder view holds the video's slot while the feed loads. The
                    // loader inserts the real block at the placeholder's index, which pushes the
                    // placeholder one index down, and then removes the placeholder by reference, so
                    // a today's forecast inserted earlier meanwhile does not matter.
                    videoPosition = containerLayout.getChildCount();
                    videoPlaceholder = new View(getContext());
                    containerLayout.addView(videoPlaceholder);

                    loadVideoBlock(blockConfig);
                    break;

                case "sun-and-moon":
                    // The sun and moon block is left out when the provider is wsi.
                    if (!defaultProviderName.equals("wsi"))
                    {
                        addSunMoonBlock(blockConfig);
                    }
                    break;

                case "severe-weather-alert":
                    addSevereAlerts(blockConfig);
                    break;
            }
        }
    }

    /**
     * Stops the video, cancels each running loader, empties containerLayout and resets the
     * today's-forecast handshake before loading again; without the reset the old ready flag and
     * slot would carry over into the new layout.
     */
    public void reload()
    {
        if (videoBlock != null)
        {
            videoBlock.pauseCurrentlyPlayingVideoView();
        }

        if (wsiForecastLoader != null)
        {
            wsiForecastLoader.cancel(true);
        }

        if (wdtForecastLoader != null)
        {
            wdtForecastLoader.cancel();
        }

        if (rssForecastLoader != null)
        {
            rssForecastLoader.cancel(true);
        }

        if (videoLoader != null)
        {
            videoLoader.cancel(true);
        }

        containerLayout.removeAllViews();
        todayForecast = null;
        todayForecastReady = false;
        todayForecastPosition = -1;
        loadWeather();
    }
}
