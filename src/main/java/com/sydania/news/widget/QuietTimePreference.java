/*
 * Stores a time of day as a single long of milliseconds built and read with DateUtils, edited in a
 * dialog with a TimePicker. setTime loads the persisted value, falling back to the value passed
 * in, and onBindView shows it as "hh:mm a". When the dialog opens, the picker is seeded from that
 * value. After a positive close, the chosen hour and minute are turned back into millis and
 * persisted only if the change listener accepts them.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sydania.news.locale.LocaleManager;
import com.sydania.news.ui.DateUtils;

import app.resources.ResString;
import app.resources.ViewIds;

import java.text.SimpleDateFormat;

public final class QuietTimePreference extends DialogPreference {
    /**
     * One static formatter, built with the app's locale when the class loads, is used for every
     * row.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm a", LocaleManager.getLocale());
    private long millis;
    /**
     * Created in onCreateDialogView, which the dialog runs before onBindDialogView reads it.
     */
    private TimePicker timePicker = null;

    public static long getDefaultEndMillis() {
        return DateUtils.getMillisFromHoursMinutes(7, 0);
    }

    public static long getDefaultStartMillis() {
        return DateUtils.getMillisFromHoursMinutes(22, 0);
    }

    public QuietTimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        setPositiveButtonText(ResString.frn_quiet_time_set);
        setNegativeButtonText(ResString.frn_quiet_time_cancel);
    }

    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        int hours = DateUtils.getHoursFromMillis(millis);
        int minutes = DateUtils.getMinutesFromMillis(millis);
        // setHour and setMinute exist only from API 23; older devices use the older setter names.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hours);
            timePicker.setMinute(minutes);
            return;
        }
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(ViewIds.pref_title);
        TextView summary = (TextView) view.findViewById(ViewIds.pref_time);
        title.setText(getTitle());
        summary.setText(TIME_FORMAT.format(Long.valueOf(millis)));
    }

    protected View onCreateDialogView() {
        this.timePicker = new TimePicker(getContext());
        return this.timePicker;
    }

    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int hours;
            int minutes;
            if (Build.VERSION.SDK_INT >= 23) {
                hours = timePicker.getHour();
                minutes = timePicker.getMinute();
            } else {
                hours = timePicker.getCurrentHour();
                minutes = timePicker.getCurrentMinute();
            }
            long millis = DateUtils.getMillisFromHoursMinutes(hours, minutes);
            // If the change listener vetoes the time, nothing is stored and the row keeps its old
            // time.
            if (callChangeListener(millis)) {
                this.millis = millis;
                persistLong(this.millis);
                notifyChanged();
            }
        }
    }

    /**
     * The argument is used only when nothing has been persisted yet. Until this is called, millis
     * is 0.
     */
    public void setTime(long millis) {
        this.millis = getPersistedLong(millis);
    }
}
