/*
 * Keeps one process-wide cached weather report and fills a header icon and temperature label from
 * it. load hides both views when weather is disabled in app config, reuses the cache if it is
 * under five minutes old, or else starts a background fetch whose result replaces the cache and is
 * then displayed. setWeatherForecast lets other code seed the cache and reset its age.
 */
package com.sydania.news.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.App;
import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.core.model.weather.CurrentObservation;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.weather2.WdtWeatherParser;
import com.sydania.news.weather2.WeatherForecastProvider;
import com.sydania.news.weather2.WeatherIconLookup;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.widget.CustomTextView;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import app.resources.DrawableIds;
import app.resources.ResString;

import java.lang.ref.WeakReference;

public final class WeatherLoader {

	/**
	 * Created lazily under the class lock in getInstance, and not reassigned afterwards.
	 */
	private static WeatherLoader instance;

	private WeatherReport cachedWeather;
	/**
	 * Starting at 0 means a load before any fetch or setWeatherForecast call always fetches, since
	 * the elapsed time is far beyond the freshness window.
	 */
	private long lastLoadedAt = 0;

	public static synchronized WeatherLoader getInstance() {
		if (instance == null) {
			instance = new WeatherLoader();
		}
		return instance;
	}

	public void clear(ImageView imageView, CustomTextView tempView) {
		imageView.setImageResource(0);
		imageView.setOnClickListener(null);
		tempView.setText("");
		tempView.setOnClickListener(null);
	}

	public void load(Activity activity, ImageView imageView, CustomTextView tempView) {
		load(activity, imageView, tempView, false);
	}

	/**
	 * Counts as a fresh load, so load calls within the next five minutes show this report without
	 * fetching.
	 */
	public void setWeatherForecast(WeatherReport weather) {
		this.cachedWeather = weather;
		this.lastLoadedAt = System.currentTimeMillis();
	}

	public void load(Activity activity, ImageView imageView, CustomTextView tempView, boolean forceUpdate) {
		AppConfig config = AppConfigManager.getInstance().getAppConfig();
		if (!config.weatherEnabled()) {
			imageView.setVisibility(View.GONE);
			tempView.setVisibility(View.GONE);

		} else {
			long now = System.currentTimeMillis();
			// 300000 ms is five minutes. Example: last load at 1,000,000 and now 1,200,000 gives
			// 200,000, under the window, so the cache is shown; forceUpdate true skips the check.
			if ((now - lastLoadedAt < 300000L) && !forceUpdate) {
				// Do not load if weather was refreshed not long before
				displayWeather(activity, imageView, tempView);

			} else {
				// The task runs on the shared thread pool, so overlapping loads can fetch in
				// parallel.
				String providerName = config.weather.getDefaultProviderName();
				WeatherLoadTask asyncTask = new WeatherLoadTask(activity, imageView, tempView, providerName);
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Requires cachedWeather and its current observation to be set. Both views are made visible
	 * again, undoing a hide from a disabled config, and the temperature unit is re-read from
	 * config on each display.
	 */
	private void displayWeather(Activity activity, ImageView imageView, CustomTextView tempView) {
		final Context context = activity;
		View.OnClickListener clickListener = (v) ->
				context.startActivity(new Intent(context, WeatherActivity.class));

		CurrentObservation current = cachedWeather.getCurrentObservation();
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(clickListener);
		if (!TextUtils.isEmpty(current.getIconUrl())) {
			RequestCreator r = Picasso.with(context).load(current.getIconUrl());
			r.error(DrawableIds.frn_weather_no_weather_small);
			r.into(imageView);
		} else {
			// Show weather loaded locally
			imageView.setImageResource(WeatherIconLookup.getWeatherDrawable(current.getIconCode()));
		}
		AppConfig config = AppConfigManager.getInstance().getAppConfig();
		boolean fahrenheit = config.weather.isFahrenheit();
		int temp = fahrenheit ? current.getTemperatureF() : current.getTemperatureC();
		tempView.setVisibility(View.VISIBLE);
		tempView.setOnClickListener(clickListener);
		tempView.setText(activity.getResources().getString(ResString.frn_degree_symbol, temp));
	}

	/** Loads weather condition and shows it on the weather block. */
	private final class WeatherLoadTask extends AsyncTask<Void, Void, WeatherReport> {

		/**
		 * Held strongly, unlike the two views, which are weak so a discarded header can be
		 * collected while the fetch runs.
		 */
		private Activity activity;
		private WeakReference<ImageView> iconRef;
		private WeakReference<CustomTextView> textRef;
		private String providerName;

		public WeatherLoadTask(Activity activity, ImageView imageView, CustomTextView tempView, String providerName) {
			this.activity = activity;
			iconRef = new WeakReference<>(imageView);
			textRef = new WeakReference<>(tempView);
			this.providerName = providerName;
		}

		@Override
		protected WeatherReport doInBackground(Void... params) {
			try {
				AppConfig config = AppConfigManager.getInstance().getAppConfig();
				// With no selected location the task skips fetching and returns null.
				LatLng latLng = config.getSelectedLocationSilently();
				if (latLng != null) {
					WeatherReport weatherReport;

					// Case-insensitive match on "wsi"; any other provider name uses the WDT
					// parser.
					if (providerName.equalsIgnoreCase("wsi")) {
						// Load forecast from WSI
						WeatherForecastProvider wsiParser = new WeatherForecastProvider(latLng, true);
						weatherReport = wsiParser.parse(App.getContext(),
								config.customer.wsiKey, config.customer.getAffiliateId());

					} else {
						// The default weather service used by the application.
						Pair<String, String> wtdCredentials = config.getWdtCredentials();
						final WdtWeatherParser DEFAULT_WEATHER_PARSER =
								new WdtWeatherParser(App.getContext(), latLng, wtdCredentials.first, wtdCredentials.second);

						weatherReport = DEFAULT_WEATHER_PARSER.parseWeatherConditions();
					}

					return weatherReport;
				}
			} catch (Exception e) {
				// Any failure during fetch or parse is logged and becomes a null result.
				Log.e("WeatherTempLoader", "Load weather forecast failed", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(WeatherReport weatherReport) {
			// A missing report or current observation leaves both the cache and the views as they
			// were.
			if (weatherReport == null || weatherReport.getCurrentObservation() == null) {
				return;
			}

			// The cache is updated even if the views are gone, so the next load within five
			// minutes reuses it.
			cachedWeather = weatherReport;
			lastLoadedAt = System.currentTimeMillis();

			ImageView imageView = iconRef.get();
			CustomTextView tempView = textRef.get();
			if (activity != null && imageView != null && tempView != null) {
				displayWeather(activity, imageView, tempView);
			}
		}
	}
}
