package com.belronor.android.framework.map;

import com.belronor.android.framework.map.util.radar.TimePeriod;

/**
 * Two-way mapping between TimeDirection and TimePeriod.
 */
public enum TimeDirection {
    PAST {
        @Override
        TimePeriod toPeriod() {
            return TimePeriod.PAST;
        }
    },
    FUTURE {
        @Override
        TimePeriod toPeriod() {
            return TimePeriod.FUTURE;
        }
    };

    /* package */static TimeDirection fromPeriod(TimePeriod period) {
        // Compares the results of toPeriod. Any period with no matching constant, including null,
        // maps to PAST.
        for (TimeDirection value : values()) {
            if (value.toPeriod() == period) {
                return value;
            }
        }
        return PAST;
    }

    /* package */abstract TimePeriod toPeriod();
}
