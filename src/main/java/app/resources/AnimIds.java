package app.resources;

import com.sydania.news.R;

/** Animation resources the code reads, by their names in the R that aapt makes. */
public final class AnimIds {
    /**
     * Copying the ids here means a renamed animation file stops the build on these lines.
     */
    public static final int frn_slide_in_right = R.anim.frn_slide_in_right;
    public static final int frn_slide_out_left = R.anim.frn_slide_out_left;

    private AnimIds() {
    }
}
