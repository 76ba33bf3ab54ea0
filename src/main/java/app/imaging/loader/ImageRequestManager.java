package app.imaging.loader;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Loads remote images into views (through Picasso); one manager per context.
 */
public final class ImageRequestManager {

    private final Picasso picasso;

    private ImageRequestManager(Picasso picasso) {
        this.picasso = picasso;
    }

    public static ImageRequestManager with(Context context) {
        return new ImageRequestManager(Picasso.with(context));
    }

    public ImageRequest load(String url) {
        return new ImageRequest(picasso.load(url));
    }
}
