/*
 * Shows a horizontally scrolling strip of daily forecasts under a title, coloured from a config
 * section. The constructor inflates the block layout, wires a horizontal RecyclerView to an inner
 * adapter and makes the block clickable. setWeatherForecast then pushes colours and data in one
 * pass. Colours reach the adapter first because each row bind reads the adapter's stored text
 * colour and tinted icons, and the full rebind at the end applies them. Tapping the block or a row
 * opens WeatherActivity.
 */
package com.sydania.news.weather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.activity.WeatherActivity;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.weather2.WeatherIconLookup;
import com.sydania.news.model.config.Section;
import com.sydania.news.ui.ColorUtils;
import com.sydania.news.widget.CustomTextView;

import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Picasso;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResString;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public final class DailyForecastBlock extends FrameLayout {

	private CustomTextView titleView;
	private CustomTextView fullForecastView;
	private RecyclerView forecastList;
	private DailyForecastAdapter adapter;
	private ConstraintLayout rootLayout;

	public DailyForecastBlock(Context context) {
		this(context, null);
	}

	public DailyForecastBlock(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DailyForecastBlock(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public DailyForecastBlock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		// Inflates into this view itself, so the children looked up below are descendants of the
		// block, and findViewById only finds them after this call.
		inflate(context, LayoutIds.frn_view_weather_x_day_forecast_horizontal_block, this);

		// Full width and content height; the vertical-centre gravity takes effect only in a parent
		// that reads FrameLayout gravity.
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_VERTICAL;
		setLayoutParams(layoutParams);

		titleView = findViewById(ViewIds.frn_text_title);
		forecastList = findViewById(ViewIds.recycler_view);

		LinearLayoutManager layoutManager =
				new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
		adapter = new DailyForecastAdapter(context);
		forecastList.setLayoutManager(layoutManager);
		forecastList.setAdapter(adapter);

		rootLayout = findViewById(ViewIds.frn_layout_root);

		fullForecastView = findViewById(ViewIds.text_full_forecast);

		// Same target as each row's click handler in DayViewHolder, so tapping the block or one of
		// its rows leads to the same screen.
		setOnClickListener((view) ->  context.startActivity(new Intent(context, WeatherActivity.class)));
	}

	/**
	 * Foreground tints the adapter rows, title, full-forecast label and its right-hand arrow;
	 * background goes to both this view and the inner root layout. The arrow drawable is fetched
	 * from resources again on every call before tinting.
	 */
	private void applyColors(Integer foregroundColor, Integer backgroundColor) {
		adapter.applyTintColor(foregroundColor);
		ColorUtils.setBackgroundColor(this, backgroundColor);
		ColorUtils.setBackgroundColor(rootLayout, backgroundColor);
		ColorUtils.setTextColor(titleView, foregroundColor);
		ColorUtils.setTextColor(fullForecastView, foregroundColor);

		Drawable arrowRight = ContextCompat.getDrawable(getContext(), DrawableIds.frn_ic_arrow_right_weather_daily_home_page);
		ColorUtils.setTintColor(arrowRight, foregroundColor);
		fullForecastView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowRight, null);
	}

	/**
	 * daysNumber fills the title's format argument and becomes the row count, independent of how
	 * many forecasts the report holds; daysOffset is not read here. Example: daysNumber 5 gives
	 * rows for indices 0 to 4, so the report must hold at least five forecasts.
	 */
	public void setWeatherForecast(Section section, WeatherReport weather,
								   boolean isFahrenheit, int daysNumber, int daysOffset) {
		applyColors(section.foregroundColor, section.backgroundColor);

		String title = getResources().getString(ResString.frn_x_day_forecast, daysNumber);
		titleView.setText(title);
		adapter.setForecasts(weather.getDailyForecasts(), isFahrenheit, daysNumber);
		// Full rebind so every visible row picks up both the new list and the colours set above;
		// without it rows keep old text and tints.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Holds the data and styling last pushed by the block; getItemCount returns the stored day
	 * count, not the list size.
	 */
	private final class DailyForecastAdapter extends RecyclerView.Adapter<DayViewHolder> {

		private boolean fahrenheit;
		private LayoutInflater inflater;
		private Resources resources;
		private List<DailyForecast> forecasts = new ArrayList<>();
		private Integer textColor;
		private Drawable lowTempIcon;
		private Drawable highTempIcon;
		/**
		 * Stays 0 until setForecasts runs, so the strip is empty after construction.
		 */
		private int itemCount;

		DailyForecastAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			resources = context.getResources();
		}

		void setForecasts(List<DailyForecast> dailyForecasts, boolean fahrenheit, int daysQuantity) {
			this.forecasts = dailyForecasts;
			this.fahrenheit = fahrenheit;
			this.itemCount = daysQuantity;
		}

		void applyTintColor(Integer textColor) {
			this.textColor = textColor;

			// Both temperature icons are reloaded once per colour change, and the same Drawable
			// instances are attached to every row bound afterwards.
			lowTempIcon = ContextCompat.getDrawable(getContext(), DrawableIds.frn_weather_low_temperature);
			ColorUtils.setTintColor(lowTempIcon, this.textColor);

			highTempIcon = ContextCompat.getDrawable(getContext(), DrawableIds.frn_weather_high_temperature);
			ColorUtils.setTintColor(highTempIcon, this.textColor);
		}

		@Override
		public int getItemCount() {
			return itemCount;
		}

		@Override
		public void onBindViewHolder(DayViewHolder viewHolder, int position) {
			DailyForecast dailyForecast = forecasts.get(position);
			/* Set the day of the week */
			String day = dailyForecast.getDayOfWeek();
			// Needs a day name of at least three characters; for example Monday becomes MON,
			// upper-cased in the default locale.
			viewHolder.dayText.setText(day.substring(0, 3).toUpperCase());

			ColorUtils.setTextColor(viewHolder.dayText, textColor);

			// Set the low temperature
			int temp = fahrenheit ? dailyForecast.getLowTemperatureF() : dailyForecast.getLowTemperatureC();
			// The low value was picked by the unit flag stored in setForecasts; the same variable
			// is reused for the high value below.
			viewHolder.lowTempText.setText(resources.getString(ResString.frn_degree_symbol, temp));
			ColorUtils.setTextColor(viewHolder.lowTempText, textColor);
			viewHolder.lowTempText.setCompoundDrawablesWithIntrinsicBounds(lowTempIcon, null, null, null);

			// Set the high temperature
			temp = fahrenheit ? dailyForecast.getHighTemperatureF() : dailyForecast.getHighTemperatureC();
			viewHolder.highTempText.setText(resources.getString(ResString.frn_degree_symbol, temp));
			ColorUtils.setTextColor(viewHolder.highTempText, textColor);
			viewHolder.highTempText.setCompoundDrawablesWithIntrinsicBounds(highTempIcon, null, null, null);

			// Set the weather icon
			String weatherIconUrl = dailyForecast.getIconUrl();
			// A non-empty URL is fetched with Picasso, falling back to the small no-weather
			// drawable on error; otherwise the icon code maps to a bundled drawable.
			if (!TextUtils.isEmpty(weatherIconUrl)) {
				RequestCreator r = Picasso.with(
						DailyForecastBlock.this.getContext()).load(weatherIconUrl);
				r.error(DrawableIds.frn_weather_no_weather_small);
				r.into(viewHolder.iconView);

			} else {
				// Load locally
				int weatherDrawable = WeatherIconLookup.getWeatherDrawable(dailyForecast.getIconCode());
				viewHolder.iconView.setImageResource(weatherDrawable);
			}

			// Set the precipitation chance
			viewHolder.precipitationText.setText(resources.getString(ResString.frn_percent_placeholder, dailyForecast.getPrecipitationChance()));
			ColorUtils.setTextColor(viewHolder.precipitationText, textColor);
		}

		@Override
		public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = inflater.inflate(LayoutIds.frn_view_weather_daily_forecast_vertical_list_item, viewGroup, false);
			return new DayViewHolder(view);
		}
	}

	private final class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private CustomTextView dayText;
		private CustomTextView lowTempText;
		private CustomTextView highTempText;
		private ImageView iconView;
		private CustomTextView precipitationText;

		public DayViewHolder(View itemView) {
			super(itemView);
			// Each row opens the weather screen on its own click, matching the block's listener.
			itemView.setOnClickListener(this);

			dayText = itemView.findViewById(ViewIds.frn_text_day);
			lowTempText = itemView.findViewById(ViewIds.frn_text_low_temperature);
			highTempText = itemView.findViewById(ViewIds.frn_text_high_temperature);
			iconView = itemView.findViewById(ViewIds.frn_image_icon);
			precipitationText = itemView.findViewById(ViewIds.frn_text_precipitation);
		}

		@Override
		public void onClick(View view) {
			Context context = view.getContext();
			Intent intent = new Intent(context, WeatherActivity.class);
			context.startActivity(intent);
		}
	}
}
