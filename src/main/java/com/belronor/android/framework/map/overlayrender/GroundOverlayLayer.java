/*
 * Renders an overlay image on a background thread and shows it on the map as a GroundOverlay,
 * swapping the old image for the new one without a gap. Camera changes, attach and host refresh
 * requests all end in initiateInvalidation, which hands a request, camera position and view size
 * to the InvalidationThread. That thread draws through the nested OverlayHost into the shared
 * BitmapCanvas, posts the bitmap to the Handler and waits on frameLock while the handler thread
 * adds the new overlay and, 100 ms later, removes older ones. Every new submission or cancel sets
 * a dirty flag that makes each later step of the draw in progress return early.
 */
package com.belronor.android.framework.map.overlayrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.belronor.android.framework.map.util.MapLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class GroundOverlayLayer extends MapOverlay implements Handler.Callback {

    private static final Paint OVERLAY_PAINT;

    static {
        new Rect();
        OVERLAY_PAINT = new Paint();
        OVERLAY_PAINT.setColor(-1543832896);
    }

    /**
     * Codes handled in handleMessage: MSG_INVALIDATE starts a new draw, MSG_REPLACE_OVERLAY_IMAGE
     * adds the freshly drawn overlay at 0.95 transparency, and MSG_REPLACE_IMAGES removes older
     * overlays and makes the new one opaque.
     */
    private interface MessageType {

        int MSG_INVALIDATE = 1;

        int MSG_REPLACE_OVERLAY_IMAGE = 2;

        int MSG_REPLACE_IMAGES = 3;

    }

    /**
     * Registered with the host in the constructor; refreshListener collapses each call into a
     * single queued MSG_INVALIDATE.
     */
    interface RefreshListener {

        void onRefreshRequested();

    }

    /**
     * Owns the bitmap the host draws into; every method is synchronized on the holder so the
     * invalidation thread and onDestroy, which calls release, do not interleave.
     */
    static class BitmapCanvas {

        private Bitmap bitmap;
        private Canvas canvas;

        /**
         * Hands the bitmap over and empties the holder, so the next ensureBitmap allocates a new
         * bitmap instead of erasing the one the map overlay now shows.
         */
        private synchronized Bitmap takeBitmap() {
            final Bitmap result = bitmap;
            this.bitmap = null;
            this.canvas = null;
            return result;
        }

        /**
         * Reuses the bitmap only when the size matches, otherwise recycles it and allocates a new
         * ARGB_8888 one; a 1080x1920 bitmap asked for 1080x1920 is only erased, but asked for
         * 1920x1080 it is replaced.
         */
        private synchronized void ensureBitmap(final int width, final int height) {
            boolean create = true;

            if (bitmap != null) {
                if (bitmap.getWidth() != width || bitmap.getHeight() != height)
                    bitmap.recycle();
                else
                    create = false;
            }

            if (create) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }

            // Cleared on every call so areas not painted in this draw stay transparent instead of
            // showing the previous draw.
            bitmap.eraseColor(Color.TRANSPARENT);
        }

        /**
         * Recycles only a bitmap still held here; one already handed out by takeBitmap is not
         * touched.
         */
        private synchronized void release() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                canvas = null;
            }
        }

        /**
         * Null before the first ensureBitmap and again after takeBitmap or release.
         */
        synchronized Canvas getCanvas() {
            return canvas;
        }

    }

    /**
     * Polled during long steps; InvalidationThread answers with isAborted, so a newer request or a
     * cancel turns it true.
     */
    interface Cancelable {

        boolean isCanceled();

    }

    /**
     * Drawing side of this layer, passed to the constructor; it is a different type from the
     * package-level OverlayHost, so onMapAttached has to name that one by its full name.
     */
    interface OverlayHost {

        void requestRefresh();

        void addRefreshListener(final RefreshListener refreshListener);

        void waitForPaint(final Cancelable cancelable) throws InterruptedException;

        void drawOverlay(final BitmapCanvas bitmapCanvas, final ViewportProjection request,
                final MapCameraPosition cameraPosition, final Cancelable cancelable) throws InterruptedException;

        boolean isReady();

        void cancel();

        /**
         * Called from buildRequest only with a valid camera position and a width above zero.
         */
        ViewportProjection createRequest(MapCameraPosition position, int width);

        /**
         * Called by the invalidation thread before drawing; may block it.
         *
         * @param cancelable
         *            the invalidation that is waiting.
         * @throws InterruptedException
         *             if the waiting thread was interrupted.
         */
        void awaitResume(Cancelable cancelable) throws InterruptedException;

    }

    /**
     * Worker that draws one request at a time. Its fields are guarded by the thread object's own
     * monitor: submitInvalidation writes them from the calling thread and run reads them. A
     * request replaced while a draw may still use it is parked in releaseQueue and released only
     * after that draw ends.
     */
    private class InvalidationThread extends Thread implements Cancelable {

        final String TAG = InvalidationThread.class.getSimpleName();

        private final List<ViewportProjection> releaseQueue = new ArrayList<ViewportProjection>();

        private ViewportProjection currentRequest;
        /**
         * pendingInvalidation says work is waiting and dirty says the draw in progress is
         * outdated; consumePending clears both when a draw starts, so any submission or cancel
         * during it makes isAborted true.
         */
        private boolean pendingInvalidation;
        private MapCameraPosition currentPosition;
        private int mapWidth;
        private int mapHeight;
        private boolean dirty;
        /**
         * Set by suspendNow and cleared by resumeNow; awaitResumeSignal blocks on it before each
         * draw.
         */
        private boolean suspended;

        InvalidationThread(final String name) {
            super(name);
        }

        /**
         * False when size, request or position is missing, or the request was released, as after
         * interrupt; a null request comes from buildRequest lacking a valid position or width.
         */
        private boolean canDraw() {
            final ViewportProjection current = getRequest();
            return getWidth() > 0 && getHeight() > 0 && current != null && !current.isReleased()
                    && getPosition() != null;
        }

        /**
         * Calls host.cancel outside the monitor, then sets only dirty: the current draw stops at
         * its next check while a pending submission is kept. notifyAll wakes a wait in
         * awaitResumeSignal or run.
         */
        private void cancelThread() {
            host.cancel();
            synchronized (this) {
                dirty = true;
                this.notifyAll();
            }
        }

        private void doInvalidate() throws InterruptedException {
            try {
                // Drops replace messages still queued from an earlier draw, so the handler does
                // not swap in an image older than this one.
                handler.removeMessages(MessageType.MSG_REPLACE_IMAGES);
                handler.removeMessages(MessageType.MSG_REPLACE_OVERLAY_IMAGE);

                if (isAborted())
                    return;

                host.awaitResume(this);

                if (isAborted())
                    return;

                if (!canDraw() || !host.isReady()) {
                    MapLog.warn(TAG,
                            "doInvalidate :: stopping invalidation; cannot draw overlay image due to missing data");
                    return;
                }

                int width = getWidth();
                int height = getHeight();

                if (isAborted())
                    return;

                // Sized from the values read just above; a later size change comes with a new
                // submission, which sets dirty and aborts this draw.
                bitmapCanvas.ensureBitmap(width, height);

                final ViewportProjection request = getRequest();
                final MapCameraPosition position = getPosition();

                // Read and checked again because interrupt may have cleared and released
                // currentRequest since canDraw ran.
                if (isAborted() || request == null || request.isReleased() || position == null
                        || !position.isValid())
                    return;

                /* Draw Overlay image */
                host.drawOverlay(bitmapCanvas, request, position, this);

                if (isAborted())
                    return;

                /* Replace image drawn before, with the newly drawn */
                replaceOverlayImage();

                if (isAborted())
                    return;

                /* Wait for view paint to finish before continuing */
                host.waitForPaint(this);
            } finally {
                /* Release requests that were replaced in the meantime */
                releaseAll();
            }

        }

        /**
         * Getters are synchronized so the worker sees values written by submitInvalidation on
         * another thread.
         */
        private synchronized MapCameraPosition getPosition() {
            return currentPosition;
        }

        private synchronized int getHeight() {
            return mapHeight;
        }

        private synchronized int getWidth() {
            return mapWidth;
        }

        private synchronized ViewportProjection getRequest() {
            return currentRequest;
        }

        /**
         * Runs on the caller's thread. A null request is accepted; the worker then stops at
         * canDraw with a warning.
         */
        private void submitInvalidation(final ViewportProjection request, final MapCameraPosition cameraPosition, final int mapWidth,
                final int mapHeight) {

            // Called before taking this thread's monitor, so the host call never runs while
            // holding it.
            host.requestRefresh();

            synchronized (this) {

                if (currentRequest != null) {
                    // The replaced request is only queued, not released, because the worker may
                    // still be drawing with it; releaseAll frees it when that draw ends.
                    releaseQueue.add(currentRequest);
                }

                currentRequest = request;

                currentPosition = cameraPosition;
                this.mapWidth = mapWidth;
                this.mapHeight = mapHeight;
                pendingInvalidation = true;
                this.dirty = true;
                this.notifyAll();
            }
        }

        /**
         * True once a newer submission or a cancel arrived since the draw began, or once the
         * thread is interrupted.
         */
        private synchronized boolean isAborted() {
            return dirty || this.isInterrupted();
        }

        private synchronized boolean consumePending() {
            final boolean result = pendingInvalidation;
            pendingInvalidation = false;
            this.dirty = false;
            return result;
        }

        /**
         * Called from the worker's finally block and from interrupt; synchronized so both cannot
         * walk the queue at once.
         */
        private synchronized void releaseAll() {
            for (Iterator<ViewportProjection> i = releaseQueue.iterator(); i.hasNext();) {
                i.next().release();
                i.remove();
            }
        }

        /**
         * Passes the drawn bitmap to the handler thread and waits twice on frameLock: until the
         * new GroundOverlay is added, then until older ones are removed. Each message is sent
         * while holding frameLock and the handler's notifyAll needs the same lock, so the wake-up
         * cannot arrive before this thread waits. cancelInvalidation also notifies frameLock,
         * after which the isAborted checks return.
         */
        private void replaceOverlayImage() throws InterruptedException {
            final Bitmap current = bitmapCanvas.takeBitmap();

            if (current == null) {
                MapLog.error(TAG, "replaceCurrentOverlayImage :: current overy image is not available");
                return;
            }

            if (isAborted())
                return;

            final ViewportProjection request = getRequest();

            if (request == null || request.isReleased())
                return;

            // Centered on the request bounds at 0.95 transparency, so it is barely visible until
            // MSG_REPLACE_IMAGES removes older overlays and sets it to 0.
            final GroundOverlayOptions overlayOptions = new GroundOverlayOptions().anchor(0.5f, 0.5f)
                    .positionFromBounds(request.getBounds()).image(BitmapDescriptorFactory.fromBitmap(current))
                    .transparency(0.95f);

            synchronized (frameLock) {
                Message message = Message.obtain();
                message.what = MessageType.MSG_REPLACE_OVERLAY_IMAGE;
                message.obj = overlayOptions;

                if (isAborted())
                    return;

                handler.sendMessage(message);
                frameLock.wait();

                if (isAborted())
                    return;

                message = Message.obtain();
                message.what = MessageType.MSG_REPLACE_IMAGES;
                // Delayed so the previous overlays stay on the map at least 100 ms after the new
                // one is added.
                handler.sendMessageDelayed(message, 100);
                /* Wait until the previous images are removed */
                frameLock.wait();
            }
        }

        private synchronized void resumeNow() {
            suspended = false;
            notifyAll();
        }

        /**
         * No notify here: only resuming needs to wake waiters.
         */
        private synchronized void suspendNow() {
            suspended = true;
        }

        /**
         * Loops until resumed or aborted; a new submission sets dirty, ends this wait, and
         * doInvalidate then returns at once so run consumes the newer request and comes back here.
         */
        private synchronized void awaitResumeSignal() throws InterruptedException {
            while (suspended && !isAborted())
                this.wait();
        }

        /**
         * Called from onDestroy on another thread; besides interrupting, releases the current and
         * queued requests so canDraw fails for any draw still running.
         */
        @Override
        public void interrupt() {
            super.interrupt();

            synchronized (this) {
                if (currentRequest != null) {
                    releaseQueue.add(currentRequest);
                    currentRequest = null;
                }

                releaseAll();
            }
        }

        @Override
        public boolean isCanceled() {
            return this.isAborted();
        }

        /**
         * Loops until interrupted, either consuming a pending submission and drawing or waiting on
         * this thread's monitor; an InterruptedException from any wait ends the thread.
         */
        @Override
        public final void run() {
            try {
                while (!this.isInterrupted()) {
                    if (consumePending()) {
                        awaitResumeSignal();
                        doInvalidate();
                    } else synchronized (this) {
                        // Re-checked under the monitor so a submission landing between
                        // consumePending and this wait is not missed.
                        if (!pendingInvalidation)
                            this.wait();
                    }
                }
            } catch (InterruptedException e) {
                MapLog.warnWithCause(TAG, "run :: interrupted", e);
            }

            MapLog.debug(TAG, "run :: stopping invalidation thread");
        }
    }

    /**
     * Field initializers run before this body, so refreshListener is already set when it is
     * registered.
     */
    GroundOverlayLayer(final Context context, final OverlayHost host) throws IllegalArgumentException {
        super(context);
        
        this.host = host;
        host.addRefreshListener(refreshListener);
    }

    /**
     * Stops the draw in progress, drops every queued message and notifies frameLock so a worker
     * blocked in replaceOverlayImage wakes, sees dirty and returns.
     */
    private void cancelInvalidation() {
        if (invalidationThread != null && invalidationThread.isAlive()) {
            MapLog.debug(simpleName, "cancelOverlayInvalidation");
            invalidationThread.cancelThread();
        } else {
            MapLog.warn(simpleName,
                    "cancelOverlaysUpdate :: trying to cancel overlay invalidation after invalidation thread died");
        }

        handler.removeMessages(MessageType.MSG_REPLACE_IMAGES);
        handler.removeMessages(MessageType.MSG_REPLACE_OVERLAY_IMAGE);
        handler.removeMessages(MessageType.MSG_INVALIDATE);

        synchronized (frameLock) {
            /* Wake up the invalidation thread if it waits on the lock */
            frameLock.notifyAll();
        }
    }

    /**
     * Null when listener holds no valid camera position or the width is zero; only otherwise is
     * host.createRequest asked.
     */
    private ViewportProjection buildRequest() {
        if (listener != null && listener.isValid() && width > 0) {
            return host.createRequest(listener, width);
        }
        return null;
    }

    /**
     * Every draw starts here with the current listener position and view size; submitting also
     * aborts any draw in progress.
     */
    private void initiateInvalidation() {
        if (invalidationThread != null && invalidationThread.isAlive()) {
            MapLog.debug(simpleName, "initiateOverlayInvalidation :: mMapCameraPosition = " + listener
                    + "; mMapViewWidth = " + width + "; mMapViewHeight = " + height);
            invalidationThread.submitInvalidation(buildRequest(), listener, width, height);
        } else {
            MapLog.warn(simpleName,
                    "initiateOverlayInvalidation :: trying to perform invalidation after invalidation thread died");
        }
    }

    /**
     * Empties previousOverlays through its iterator while removing each overlay from the map.
     */
    private void removePreviousOverlays() {
        MapLog.debug(simpleName, "removeRemovePrevImagesFromMap :: removing previous overlay images ["
                + previousOverlays.size() + "]");

        for (Iterator<GroundOverlay> i = previousOverlays.iterator(); i.hasNext();) {
            GroundOverlay overlay = i.next();
            overlay.setTransparency(0.95f);
            overlay.remove();
            i.remove();
        }
    }

    private void resumeInvalidation() {
        if (invalidationThread != null && invalidationThread.isAlive()) {
            MapLog.debug(simpleName, "resumeOverlayInvalidation");
            invalidationThread.resumeNow();
        } else {
            MapLog.warn(simpleName,
                    "resumeOverlayInvalidation :: trying to resume overlay invalidation after invalidation thread died");
        }
    }

    private void suspendInvalidation() {
        if (invalidationThread != null && invalidationThread.isAlive()) {
            MapLog.debug(simpleName, "suspendOverlayInvalidation");
            invalidationThread.suspendNow();
        } else {
            MapLog.warn(simpleName,
                    "suspendOverlayInvalidation :: trying to suspend overlay invalidation after invalidation thread died");
        }
    }

    /**
     * markDetached resumes drawing and markAttached suspends it; both only flip the worker's
     * suspended flag.
     */
    @Override
    protected void markDetached()   {
        super.markDetached();
        resumeInvalidation();
    }

    /**
     * Starts a draw with the camera state current at attach time.
     */
    @Override
    protected void attach() {
        super.attach();
        initiateInvalidation();
    }

    @Override
    protected void detachFromHost() {
        super.detachFromHost();
        cancelInvalidation();
    }

    @Override
    protected void markAttached() {
        super.markAttached();
        suspendInvalidation();
    }

    /**
     * Removes both the current and the waiting overlays from the map; the worker and its bitmap
     * are left alone.
     */
    @Override
    public void clear() {
        super.clear();
        removePreviousOverlays();

        if (overlay != null) {
            overlay.remove();
        }

        overlay = null;
    }

    /**
     * Any camera move submits a new draw, which aborts the one in progress.
     */
    @Override
    public void onCameraChanged(final MapCameraPosition position) {
        super.onCameraChanged(position);
        initiateInvalidation();
    }

    /**
     * Returning false for unknown codes lets the Handler fall back to its own handleMessage, as
     * Handler.Callback defines.
     */
    @Override
    public boolean handleMessage(final Message msg) {
        boolean handled = true;

        switch (msg.what) {
        case MessageType.MSG_INVALIDATE:
            initiateInvalidation();
            break;

        case MessageType.MSG_REPLACE_IMAGES:
            // Older overlays go first, then the new one becomes opaque; notifyAll releases the
            // worker's second wait in replaceOverlayImage.
            removePreviousOverlays();
            if (overlay != null) {
                overlay.setTransparency(0.0f);
            }
            synchronized (frameLock) {
                frameLock.notifyAll();
            }
            break;

        case MessageType.MSG_REPLACE_OVERLAY_IMAGE:
            final GroundOverlayOptions overlayOptions = (GroundOverlayOptions) msg.obj;
            // The overlay shown so far moves into previousOverlays and stays on the map until
            // MSG_REPLACE_IMAGES removes it.
            final GroundOverlay stale = overlay;

            // The layer's z-index and visibility are read here on the handler thread, not when the
            // worker built the options.
            overlayOptions.zIndex(getZIndex());
            overlayOptions.visible(isVisible());

            if (overlayHost != null) {
                final GoogleMap map = overlayHost.getMap();
                if (map != null) {
                    overlay = map.addGroundOverlay(overlayOptions);
                }
            }

            if (stale != null) {
                previousOverlays.add(stale);
            }

            // Notified even when no map is available, so the worker is not left waiting.
            synchronized (frameLock) {
                frameLock.notifyAll();
            }

            break;

        default:
            MapLog.debug(simpleName, "handleMessage :: unknown message [" + msg.what + "]");
            handled = false;
            break;
        }

        return handled;
    }

    @Override
    public void onDestroy() {
        // Set first so refreshListener stops posting MSG_INVALIDATE during teardown.
        disposed = true;

        if (invalidationThread != null) {
            invalidationThread.interrupt();
            // Nulled so later calls log the dead-thread warning; onMapAttached starts a fresh
            // worker.
            invalidationThread = null;
        }

        clear();
        bitmapCanvas.release();
        super.onDestroy();
    }

    @Override
    public void setVisible(final boolean isVisible) {
        super.setVisible(isVisible);
        if (null != overlay)
            overlay.setVisible(isVisible);
        // Overlays waiting for removal follow the visibility too, so none shows while the layer is
        // hidden.
        for (GroundOverlay o : previousOverlays)
            o.setVisible(isVisible);
    }

    @Override
    public void setZIndex(final float zIndex) {
        super.setZIndex(zIndex);

        if (null != overlay)
            overlay.setZIndex(zIndex);
        // Waiting overlays take the new z-index as well.
        for (GroundOverlay o : previousOverlays)
            o.setZIndex(zIndex);
    }

    @Override
    public void onMapAttached(final com.belronor.android.framework.map.overlayrender.OverlayHost overlayHost) {
        super.onMapAttached(overlayHost);

        // A new worker starts only when none is alive, so repeated attaches do not run two.
        if (invalidationThread == null || !invalidationThread.isAlive()) {
            invalidationThread = new InvalidationThread(simpleName + "_invalidation_thread");
            invalidationThread.start();
        }
        // Cleared after the worker exists so refresh requests are accepted again.
        disposed = false;
    }

    /**
     * Removing before sending collapses a burst of refresh requests into one queued
     * MSG_INVALIDATE, delivered on the handler's thread whichever thread calls.
     */
    private final RefreshListener refreshListener = new RefreshListener() {

        @Override
        public void onRefreshRequested() {
            if (!disposed) {
                handler.removeMessages(MessageType.MSG_INVALIDATE);
                handler.sendEmptyMessage(MessageType.MSG_INVALIDATE);
            }
        }
    };

    private InvalidationThread invalidationThread;

    /**
     * volatile because refreshListener reads it on the host's calling thread while onDestroy and
     * onMapAttached write it.
     */
    private volatile boolean disposed;

    private final OverlayHost host;
    /**
     * Handler(this) binds to the Looper of the thread that constructs the layer; all map overlay
     * changes run there.
     */
    private final Handler handler = new Handler(this);
    /**
     * Overlays replaced by a newer one but not yet removed, in insertion order without duplicates.
     */
    private final Set<GroundOverlay> previousOverlays = new LinkedHashSet<GroundOverlay>();
    private final BitmapCanvas bitmapCanvas = new BitmapCanvas();

    /**
     * Monitor the worker waits on in replaceOverlayImage; notified by handleMessage and
     * cancelInvalidation.
     */
    private final Object frameLock = new Object();

    /**
     * The overlay last added for this layer, or null before the first swap and after clear.
     */
    private GroundOverlay overlay;

}
