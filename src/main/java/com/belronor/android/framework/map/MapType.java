/*
 * Maps map-type names to GoogleMap type constants.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.GoogleMap;

import java.util.Locale;

public enum MapType {

	HYBRID {
		@Override
		int getValue() {
			return GoogleMap.MAP_TYPE_HYBRID;
		}
	},
	NORMAL {
		@Override
		int getValue() {
			return GoogleMap.MAP_TYPE_NORMAL;
		}
	},
	SATELLITE {
		@Override
		int getValue() {
			return GoogleMap.MAP_TYPE_SATELLITE;
		}
	},
	TERRAIN {
		@Override
		int getValue() {
			return GoogleMap.MAP_TYPE_TERRAIN;
		}
	},
	NONE {

		@Override
		int getValue() {
			return GoogleMap.MAP_TYPE_NONE;
		}
	};

	abstract int getValue();

	/**
	 * Upper-casing uses Locale.ROOT so that locale case rules do not change letters such as "i".
	 * For example, "satellite" gives SATELLITE, while null or "roadmap" give NORMAL.
	 */
	public static MapType fromName(final String name) {
		MapType type = NORMAL;
		if (name != null) {
			try {
				final String nameMayBeValid = name.toUpperCase(Locale.ROOT);
				type = valueOf(nameMayBeValid);
			} catch (final IllegalArgumentException iae) {
			}
		}
		return type;
	}

}
