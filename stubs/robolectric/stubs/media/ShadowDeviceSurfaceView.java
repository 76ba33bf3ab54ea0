/*
 * Stand-in for the device's display surface behind a SurfaceView, handed in as a Robolectric shadow
 * (named in robolectric.properties): where Robolectric's surface holder has no surface, this one
 * holds a valid one, framed as large as the view, so a player has somewhere to render its video
 * frames. Nothing is shown on it.
 */
package stubs.media;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        private Surface surface;

        @Override
        public Surface getSurface() {
            // Buffers stay 16 by 16 whatever the view's size, unlike a device surface.
            if (surface == null) {
                // an image reader's, which Robolectric makes valid in either graphics mode
                surface = ImageReader.newInstance(16, 16, PixelFormat.RGBA_8888, 2).getSurface();
            }
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
