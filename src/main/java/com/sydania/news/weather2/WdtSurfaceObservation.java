package com.sydania.news.weather2;

import com.google.gson.annotations.SerializedName;

/**
 * The concrete surface observation ("sfc_ob") of the WDT feed, so Gson can build it: the readings
 * the abstract observation asks its subclass for, under their JSON names.
 */
final class WdtSurfaceObservation extends WdtWeatherParser.WdtConditionsDocument.WdtObservation {
    /**
     * Gson fills these fields by reflection under their JSON names. A field can be renamed, but
     * changing a SerializedName value breaks the mapping.
     */
    @SerializedName("wnd_spd_mph")
    int windSpeedMph;
    @SerializedName("wnd_dir_degs")
    int windDirectionDegree;
    @SerializedName("wnd_dir")
    String windDirectionCardinal;
    @SerializedName("press_in")
    float pressure;
    @SerializedName("rh_pct")
    int humidity;
    @SerializedName("feels_like_F")
    int feelsLikeF;
    @SerializedName("dewp_F")
    int dewPointF;

    /**
     * Each accessor hands the superclass the value Gson stored. A key absent from the JSON leaves
     * 0 or null.
     */
    @Override
    int windSpeedMph() {
        return windSpeedMph;
    }

    @Override
    int windDirectionDegree() {
        return windDirectionDegree;
    }

    @Override
    String windDirectionCardinal() {
        return windDirectionCardinal;
    }

    @Override
    float pressure() {
        return pressure;
    }

    @Override
    int humidity() {
        return humidity;
    }

    @Override
    int feelsLikeF() {
        return feelsLikeF;
    }

    @Override
    int dewPointF() {
        return dewPointF;
    }
}
