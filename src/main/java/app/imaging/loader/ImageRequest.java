package app.imaging.loader;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

/**
 * One image to load: the drawable shown when it fails, then the view it goes into.
 */
public final class ImageRequest {

    private final RequestCreator request;

    ImageRequest(RequestCreator request) {
        this.request = request;
    }

    public void error(int drawableId) {
        request.error(drawableId);
    }

    public void into(ImageView view) {
        request.into(view);
    }
}
