/*
 * Weather alert model that moves between Android components as a Parcelable. Fields are filled by
 * setters, then setCountySuffix derives a localized suffix for the county name from countyFips,
 * stateAbbr and countyName, so those three must be set before it is called. getCategory sorts the
 * free-text type into warning, watch, advisory, other or empty. The Parcel constructor and
 * writeToParcel must keep the same nine-field order, or values land in the wrong fields.
 */
package com.sydania.news.core.model.weather;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sydania.news.resources.StringResourceIds;

import java.util.Date;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;

public final class WeatherAlert implements Parcelable {

    /**
     * Used by Android to rebuild alerts from a Parcel through the protected constructor and to
     * allocate typed arrays.
     */
    public static final Creator<WeatherAlert> CREATOR = new Creator<WeatherAlert>() {
        @Override
        public WeatherAlert createFromParcel(Parcel in) {
            return new WeatherAlert(in);
        }

        @Override
        public WeatherAlert[] newArray(int size) {
            return new WeatherAlert[size];
        }
    };
    /**
     * Fixed set of five-digit codes, filled once in the static block and shared by every instance;
     * a countyFips found here gets an empty suffix.
     */
    private static HashSet<String> cityFipsCodes = new HashSet<>(41);

    static {
        cityFipsCodes.add("51810");
        cityFipsCodes.add("51710");
        cityFipsCodes.add("51550");
        cityFipsCodes.add("51760");
        cityFipsCodes.add("51700");
        cityFipsCodes.add("51510");
        cityFipsCodes.add("51650");
        cityFipsCodes.add("51770");
        cityFipsCodes.add("51740");
        cityFipsCodes.add("51800");
        cityFipsCodes.add("51680");
        cityFipsCodes.add("51660");
        cityFipsCodes.add("51540");
        cityFipsCodes.add("51590");
        cityFipsCodes.add("51683");
        cityFipsCodes.add("51730");
        cityFipsCodes.add("51630");
        cityFipsCodes.add("51840");
        cityFipsCodes.add("51775");
        cityFipsCodes.add("51790");
        cityFipsCodes.add("51600");
        cityFipsCodes.add("51670");
        cityFipsCodes.add("51820");
        cityFipsCodes.add("51570");
        cityFipsCodes.add("51750");
        cityFipsCodes.add("51520");
        cityFipsCodes.add("51685");
        cityFipsCodes.add("51830");
        cityFipsCodes.add("51610");
        cityFipsCodes.add("51690");
        cityFipsCodes.add("51735");
        cityFipsCodes.add("51620");
        cityFipsCodes.add("51678");
        cityFipsCodes.add("51640");
        cityFipsCodes.add("51530");
        cityFipsCodes.add("51580");
        cityFipsCodes.add("51595");
        cityFipsCodes.add("51720");
        cityFipsCodes.add("24510");
        cityFipsCodes.add("29510");
        cityFipsCodes.add("32510");
    }

    private String type;
    private String headline;
    private String countyName;
    private String countyFips;
    private String countySuffix;
    private String stateAbbr;
    private Date startTime;
    private Date endTime;
    private String description;

    public WeatherAlert() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the two dates come back as
     * Serializable objects and are cast to Date.
     */
    protected WeatherAlert(Parcel in) {
        type = in.readString();
        headline = in.readString();
        countyName = in.readString();
        countyFips = in.readString();
        countySuffix = in.readString();
        stateAbbr = in.readString();
        startTime = (Date) in.readSerializable();
        endTime = (Date) in.readSerializable();
        description = in.readString();
    }

    /**
     * Returns the category of weather alert.
     *
     * @return Category of weather alert based on the type
     */
    public String getCategory() {

        String category;

        // A null getType() yields a null lowerType, which the emptiness check treats as empty.
        String lowerType = StringUtils.lowerCase(getType());

        // Checks run in a fixed order, so a type naming several keywords takes the first match:
        // "Watch Warning" becomes warning, "Flood Advisory" becomes advisory, "Special Statement"
        // becomes other, and a null or empty type gives an empty string.
        if (!TextUtils.isEmpty(lowerType)) {
            if (lowerType.contains("warning")) {
                category = "warning";
            } else if (lowerType.contains("watch")) {
                category = "watch";
            } else if (lowerType.contains("advisory")) {
                category = "advisory";
            } else {
                category = "other";
            }
        } else {
            category = "";
        }

        return category;
    }

    public String getCountyName() {
        return countyName;
    }

    /**
     * Null until setCountySuffix runs or the alert is restored from a Parcel.
     */
    public String getCountySuffix() {
        return countySuffix;
    }

    public String getDescription() {
        return description;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getHeadline() {
        return headline;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public void setCountyFips(String countyFips) {
        this.countyFips = countyFips;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    /**
     * Picks the suffix by first match: a listed FIPS code, then stateAbbr "AK" for the borough
     * string, "LA" for the parish string, then the name test, else the county string. The context
     * is used before any branch, so it must not be null.
     */
    public void setCountySuffix(Context context) {

        Resources mResource = context.getResources();

        if (cityFipsCodes.contains(countyFips)) {
            // listed FIPS codes take no county suffix
            countySuffix = "";
        } else if (StringUtils.equals(stateAbbr, "AK")) {
            countySuffix = mResource.getString(StringResourceIds.frn_weather_borough);
        } else if (StringUtils.equals(stateAbbr, "LA")) {
            countySuffix = mResource.getString(StringResourceIds.frn_weather_parish);
        } else if (countyName != null && !countyName.isEmpty() && (countyName.toLowerCase()
                .contains(mResource.getString(StringResourceIds.frn_weather_city).toLowerCase()) || countyName
                .toLowerCase().contains(mResource.getString(StringResourceIds.frn_weather_county).toLowerCase()))) {
            // Reached when countyName is non-empty and, ignoring case, already contains the
            // localized city or county word, so that word is not added twice; a null or empty name
            // falls through to the county suffix.
            countySuffix = "";
        } else {
            countySuffix = mResource.getString(StringResourceIds.frn_weather_county);
        }

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setStateAbbr(String stateAbbr) {
        this.stateAbbr = stateAbbr;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine fields in the same order the Parcel constructor reads them; the flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(headline);
        parcel.writeString(countyName);
        parcel.writeString(countyFips);
        parcel.writeString(countySuffix);
        parcel.writeString(stateAbbr);
        parcel.writeSerializable(startTime);
        parcel.writeSerializable(endTime);
        parcel.writeString(description);
    }
}
