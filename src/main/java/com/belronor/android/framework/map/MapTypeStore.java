/*
 * Saves the selected map type in preferences under a key named by a resource, and notifies
 * listeners of changes. putMapType registers types under integer keys, and selectMapType picks the
 * default from them. getMapType reads preferences on every call and falls back to that default
 * when no name is saved. notifyChanged saves the new type, or removes it for null.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import app.resources.ResString;
import com.belronor.android.framework.map.listener.ChangeListener;
import com.belronor.android.framework.map.listener.ChangeNotifier;
import com.belronor.android.framework.map.util.LayerManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class MapTypeStore extends BasePreferenceStore implements
		ChangeNotifier {

	private final SparseArray<MapType> mapTypeByKey = new SparseArray<>();

	/**
	 * The field initializer can use context because the superclass constructor runs before it.
	 */
	private final String mapTypeKey = context
			.getString(ResString.map_view_type);

	private final Set<ChangeListener> listeners = new LinkedHashSet<>();

	private MapType defaultMapType = MapType.HYBRID;

	private MapType mapType = defaultMapType;

	/* package */MapTypeStore(final Context context,
			final LayerManager layerManager, final SharedPreferences prefs) {
		super(context, layerManager, prefs);
	}

	private void notifyMapTypeChanged(final MapType t) {
		if (listeners != null) {
			synchronized (listeners) {
				for (final ChangeListener l : listeners) {
					l.onChange(t);
				}
			}
		}
	}

	@Override
	public void addListener(final ChangeListener listener) {
		if (listeners != null) {
			synchronized (listeners) {
				// A listener added twice is ignored; a new listener at once gets the current type.
				if (listeners.add(listener)) {
					listener.onChange(getMapType());
				}
			}
		}
	}

	@Override
	public ElementParser createParser() {
		return new MapTypeParser(this);
	}

	@Override
	public void removeListener(final ChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public void notifyChanged(final MapType t) {
		mapType = t;
		// Null removes the saved name and notifies no one; the next getMapType then returns the
		// default.
		if (t == null) {
			prefs.edit().remove(mapTypeKey).apply();
		} else {
			prefs.edit().putString(mapTypeKey, t.name()).apply();
			notifyMapTypeChanged(t);
		}
	}

	/* package */void putMapType(final MapType type, final int key) {
		mapTypeByKey.put(key, type);
	}

	public MapType getMapType() {
		final String type = prefs.getString(mapTypeKey, null);
		mapType = defaultMapType;
		if (!TextUtils.isEmpty(type)) {
			mapType = MapType.fromName(type);
		}
		return mapType;
	}

	/* package */void selectMapType(final int defaultKey, final int chartType) {
		// Tries defaultKey, then chartType, then HYBRID. For example, if only chartType 3 maps to
		// TERRAIN, an unknown defaultKey gives TERRAIN.
		defaultMapType = mapTypeByKey.get(defaultKey,
				mapTypeByKey.get(chartType, MapType.HYBRID));
	}

}
