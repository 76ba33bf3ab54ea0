/*
 * Names the unit a transparency value is given in and turns that value into an alpha byte.
 */
package com.belronor.android.framework.map.util;

public enum TransparencyUnit {
	PERCENT {
		@Override
		public int toAlpha(int transparency) {
			// Percent transparency is inverted and scaled to 0..255: 0 gives 255, 100 gives 0, and
			// 50 gives 127 after truncation.
			return (int) (((100D - transparency) / 100D) * 0xFF);
		}

		@Override
		public int alphaIfMatches(int transparency, TransparencyUnit unit) {
			return this == unit ? transparency : 0;
		}
	},

	UNDEFINED {
		@Override
		public int toAlpha(int transparency) {
			return 0xFF;
		}

		@Override
		public int alphaIfMatches(int transparency, TransparencyUnit unit) {
			return 0;
		}
	};

	/**
	 * Matching ignores case; null or an unknown name falls back to UNDEFINED, whose alpha is
	 * always fully opaque.
	 */
	public static TransparencyUnit parse(String unit) {
		if (unit != null) {
			try {
				return TransparencyUnit.valueOf(unit.toUpperCase());
			} catch (IllegalArgumentException e) {
				// unknown unit, fall back to UNDEFINED
			}
		}
		return UNDEFINED;
	}

	public abstract int toAlpha(int transparency);
	public abstract int alphaIfMatches(int transparency, TransparencyUnit unit);
}
