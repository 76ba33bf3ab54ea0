/*
 * Builds the callout content for an EWSD storm cell. The constructor inflates the layout into this
 * view and fills the legend from the cell: the item's drawable as icon, its name, its time when it
 * has one, and its movement as a compass point plus a speed in the unit setting. It then fills the
 * content group with one row per JSON object in the details array, each built by detailView, or
 * with the no-details layout.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calrelin.res.CalreLinIds;
import app.calrelin.res.CalreLinLayouts;
import app.map.util.Units;
import app.resources.ResString;
import app.weather.map.lib.util.DateFormats;

import com.belronor.android.framework.map.overlay.geodata.model.AbstractStormCellBaseOverlayItemImpl;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCell;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.units.SpeedUnit;
import com.belronor.android.framework.map.util.units.Visitable;
import com.belronor.android.framework.utils.widget.ControllableSeekBarWithBadge;
import com.sydania.news.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An EWSD storm cell's callout: a legend with its threat icon, name, time and movement, then its
 * details (each threat's name, its likelihood in percent on a seek bar the user can't move, and a
 * help text behind a button), or a note that there are none.
 */
class EWSDStormCellContentView extends CalloutContentView {

    /**
     * Eight points, 45 degrees apart, clockwise from north; the index is round(direction / 45) %
     * 8, so 350° gives round(7.78) = 8, then 0, "N", and 100° gives 2, "E".
     */
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * @param details the cell's details as loaded, or null
     */
    EWSDStormCellContentView(Context context, LayerManager layerManager, GeoOverlayItem item, JSONArray details) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(CalreLinLayouts.geo_callout_ewsd_storm_cell_content_layout, this, true);
        // The item must also be an AbstractStormCellBaseOverlayItemImpl, because the legend icon
        // comes from a cast to that class, which throws ClassCastException for any other item.
        final EWSDStormCell cell = item.getGeoObject().asEWSDStormCell();

        ((ImageView) findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_content_legend_icon))
                .setImageDrawable(((AbstractStormCellBaseOverlayItemImpl) item).getDrawable(context));
        ((TextView) findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_content_legend_title)).setText(cell.getName());
        final Date time = cell.getTimeTag();
        // Without a time tag the time value keeps whatever text the layout gives it.
        if (time != null) {
            final String pattern = DateFormats.timePattern(ResString.geo_callout_time_pattern, ResString.geo_callout_time_pattern_h24, context);
            ((TextView) findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_content_legend_time_value))
                    .setText(context.getString(R.string.geo_callout_ewsd_time, new SimpleDateFormat(pattern).format(time)));
        }
        ((TextView) findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_content_legend_movement_value))
                .setText(context.getString(R.string.geo_callout_ewsd_movement, COMPASS[Math.round(cell.getDirection() / 45f) % 8],
                        speed(cell.getSpeed(), layerManager.getSetting(Visitable.class))));

        final ViewGroup list = (ViewGroup) findViewById(CalreLinIds.geo_callout_content);
        // A null or empty array shows the no-details layout inside the content group and returns
        // before any row is added.
        if (details == null || details.length() == 0) {
            inflater.inflate(CalreLinLayouts.geo_callout_ewsd_storm_cell_content_no_details, list, true);
            return;
        }
        for (int i = 0; i < details.length(); i++) {
            // optJSONObject gives null for entries that are not objects, and those entries are
            // skipped.
            final JSONObject detail = details.optJSONObject(i);
            if (detail != null) {
                list.addView(detailView(inflater, list, detail));
            }
        }
    }

    /**
     * Kilometres per hour only when a unit setting exists and says KPH; otherwise the speed is
     * rounded to whole mph, so 12.6 gives "13 mph".
     */
    private static String speed(float mph, Visitable units) {
        return units != null && units.getSpeedUnit() == SpeedUnit.KPH ? Units.mphToKmh(mph) + " km/h" : Math.round(mph) + " mph";
    }

    private static View detailView(LayoutInflater inflater, ViewGroup list, JSONObject detail) {
        final View view = inflater.inflate(CalreLinLayouts.geo_callout_ewsd_storm_cell_list_item_seek_bar_layout, list, false);
        // optInt gives 0 for a missing value, and the result is clamped to 0..100, so 130 shows as
        // 100% and -5 as 0%.
        final int value = Math.max(0, Math.min(100, detail.optInt("value")));
        ((TextView) view.findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_list_item_title)).setText(detail.optString("name"));
        final ControllableSeekBarWithBadge seekBar =
                (ControllableSeekBarWithBadge) view.findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_list_item_seek_bar);
        // The bar only displays the likelihood; the user cannot drag it.
        seekBar.setHandleTouch(false);
        seekBar.setMax(100);
        seekBar.setProgress(value);
        seekBar.setBadgeText(value + "%");
        ((TextView) view.findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_list_item_seek_bar_start_label)).setText("0%");
        ((TextView) view.findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_list_item_seek_bar_end_label)).setText("100%");
        final TextView help = (TextView) view.findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_list_item_help_info_text);
        help.setText(detail.optString("help"));
        view.findViewById(CalreLinIds.geo_callout_ewsd_storm_cell_list_item_help_info_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {
                // Each tap flips the help text between visible and GONE, and GONE takes no space
                // in the row.
                help.setVisibility(help.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        // The row was inflated without attaching it, so the constructor adds it to the list
        // itself.
        return view;
    }
}
