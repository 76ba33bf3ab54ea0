package app.core.resources;

import com.sydania.news.R;

/** Integer resources the code reads, by their names in the R that aapt makes. */
public final class IntegerIds {
    /**
     * Copying the id here means a renamed or removed integer resource stops the build on this
     * line.
     */
    public static final int taboola_recommendation_column = R.integer.taboola_recommendation_column;

    private IntegerIds() {
    }
}
