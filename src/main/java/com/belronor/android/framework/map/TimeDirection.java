/*
 * Enum of PAST and FUTURE; each constant maps to the same-named constant of the radar package's
 * TimeDirection, and fromPeriod maps the other way.
 */
package com.belronor.android.framework.map;

/**
 * Two-way mapping between TimeDirection and the radar package's TimeDirection.
 */
public enum TimeDirection {
    PAST {
        @Override
        com.belronor.android.framework.map.radar.TimeDirection toPeriod() {
            return com.belronor.android.framework.map.radar.TimeDirection.PAST;
        }
    },
    FUTURE {
        @Override
        com.belronor.android.framework.map.radar.TimeDirection toPeriod() {
            return com.belronor.android.framework.map.radar.TimeDirection.FUTURE;
        }
    };

    /* package */static TimeDirection fromPeriod(com.belronor.android.framework.map.radar.TimeDirection period) {
        for (TimeDirection value : values()) {
            if (value.toPeriod() == period) {
                return value;
            }
        }
        // Any period that matches no constant, null included, yields PAST.
        return PAST;
    }

    /* package */abstract com.belronor.android.framework.map.radar.TimeDirection toPeriod();
}
