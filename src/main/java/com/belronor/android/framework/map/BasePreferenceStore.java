/*
 * Base for preference-backed settings stores that share a context, a LayerManager and one
 * SharedPreferences instance; subclasses supply parsers and read or write their own keys through
 * prefs.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.Setting;

public abstract class BasePreferenceStore implements ParserProvider, Setting {
    protected final String tag;
    protected final Context context;
    protected final LayerManager settings;
    protected final SharedPreferences prefs;

    BasePreferenceStore(Context context, LayerManager settings, SharedPreferences prefs) {
        // Uses the runtime subclass name, so a UnitsPreferences instance gets the tag
        // "UnitsPreferences".
        tag = getClass().getSimpleName();

        this.context = context;
        this.settings = settings;
        this.prefs = prefs;
    }

    /**
     * A null value removes the key instead of storing null, while an empty string is stored as is;
     * both paths write with apply, which commits asynchronously.
     */
    void putStringOrRemove(String s, String insertable) {
        if (insertable != null) {
            prefs.edit().putString(s, insertable).apply();
        }
        else {
            prefs.edit().remove(s).apply();
        }
    }

    public void onInit() {

    }
}
