/*
 * Lists the radar grid styles and the drawable each shows as its label. parse maps text to a style
 * case-insensitively, e.g. "circle" gives CIRCLE, with null or unknown text giving NONE.
 */
package com.belronor.android.framework.map.radar;

import java.util.Locale;

import app.calrelin.res.Drawables;

public enum GridType {
	NONE,
	CIRCLE {
		@Override
		public int getLabelResId() {
			return Drawables.sweeping_radar_grid_rings;
		}
	},
	DIAGONAL {
		@Override
		public int getLabelResId() {
			return Drawables.sweeping_radar_grid_diagonal;
		}
	};

	public static GridType parse(String str) {
		if (str != null) {
			try {
				return GridType.valueOf(str.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
			}
		}
		return NONE;
	}
	
	public int getLabelResId() {
		return Drawables.sweep_none_grid;
	}
}
