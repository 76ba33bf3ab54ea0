/*
 * Exposes the location-ring overlay as a layer control whose visible state is a stored LboFeature
 * name in shared preferences. setActive writes RINGS or NOTHING, then tells every registered tile
 * listener the new state. A listener added for the first time is told the current state at once.
 * isActive instead asks the FeatureChecker setting whether the LocationRings feature is enabled,
 * so it does not follow the stored choice.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import app.resources.ResString;
import com.belronor.android.framework.map.overlayrender.lbo.LboFeature;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.control.LayerControl;
import com.belronor.android.framework.map.util.control.TileListener;
import com.belronor.android.framework.map.util.option.FeatureChecker;

import java.util.LinkedHashSet;
import java.util.Set;

public class LocationBasedOverlay extends BasePreferenceStore implements LayerControl {
	private final String preferenceKey;
	/**
	 * Insertion-ordered, so listeners are notified in the order they registered; guarded by
	 * synchronizing on the set itself.
	 */
	private final Set<TileListener> listeners = new LinkedHashSet<TileListener>();

	LocationBasedOverlay(Context context, LayerManager settings, SharedPreferences prefs) {
		super(context, settings, prefs);
		preferenceKey = this.context.getString(ResString.location_based_overlay_key);
	}

	@Override
	public void setTileListener(TileListener tileListener) {
		synchronized (listeners) {
			listeners.remove(tileListener);
		}
	}

	@Override
	public boolean isActive() {
		return settings.getSetting(FeatureChecker.class).isFeatureEnabled("LocationRings");
	}

	@Override
	public void setActive(boolean visible) {
		saveAndNotify(visible ? LboFeature.RINGS : LboFeature.NOTHING);
	}

	@Override
	public ElementParser createParser() {
		return null;
	}

	@Override
	public void addTileListener(TileListener tileListener) {
		synchronized (listeners) {
			// Only a listener that was not already present gets the immediate callback, and that
			// callback runs while the lock is held.
			if (listeners.add(tileListener)) tileListener.onTilesChanged(currentState());
		}
	}

	public LboFeature currentState() {
		if (isVisible()) return LboFeature.RINGS;
		return LboFeature.NOTHING;
	}

	@Override
	public boolean isVisible() {
		// A missing key passes null to fromStoredValue; any stored value that does not decode to
		// RINGS counts as hidden.
		return LboFeature.RINGS == LboFeature.fromStoredValue(prefs.getString(preferenceKey,
			null));
	}

	private void saveAndNotify(LboFeature newState) {
		// apply updates the in-memory preferences at once, so isVisible and currentState already
		// reflect newState when the listeners are called.
		prefs.edit().putString(preferenceKey, newState.name()).apply();
		notifyListeners(newState);
		onStateChanged(newState);
	}

	private void notifyListeners(LboFeature newState) {
		synchronized (listeners) {
			for (TileListener listener : listeners) {
				listener.onTilesChanged(newState);
			}
		}
	}

	private void onStateChanged(LboFeature newState) {}
}
