/*
 * A framed view that shows a callout for a list of geo overlay items, loading their data in the
 * background and then showing content built by a view factory. The type of the first item picks
 * both the overlay factory that loads the data and the view factory that builds the content and
 * chooses the inline or full-screen layout. On window attach it reattaches a registered
 * AsyncLoader task when restoring saved state, and otherwise starts a new one. Loading calls load
 * and onLoaded, then onSuccess or onError. The close button, the back key, a failure or a null
 * content view close it through the dismiss listener.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.calrelin.res.Dimens;
import app.calrelin.res.CalreLinIds;
import app.calrelin.res.CalreLinLayouts;
import app.map.util.AsyncLoader;
import com.belronor.android.framework.map.overlay.geodata.CalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlayrender.DismissListener;
import com.belronor.android.framework.map.util.LayerManager;
import com.belronor.android.framework.map.util.MapLog;

import java.util.List;

/**
 * Callout view that loads and shows the data of geo overlay items.
 *
 */
public class CalloutView extends FrameLayout implements View.OnClickListener,
		Dismissible, AsyncLoader.LoadCallback {

	private static final String TAG = CalloutView.class.getSimpleName();

	private final List<GeoOverlayItem> overlayItems;

	private final Bundle savedState;

	private final OverlayFactory dataLoader;

	private final CalloutViewFactory viewFactory;

	private final ViewGroup contentContainer;

	private final LayerManager mapHelper;

	private DismissListener dismissListener;

	/**
	 * Result of the overlay factory, or null when there is no factory; it is passed to the view
	 * factory in onSuccess.
	 */
	private Object loadedData;

	private View closeButton;

	private View loadingView;

	/**
	 * data must hold at least one item, because its first item's type is read here.
	 */
	CalloutView(final Context context, final LayerManager mapHelper,
			final DismissListener dismissListener,
			final List<GeoOverlayItem> data, final Bundle state) {
		super(context);
		this.mapHelper = mapHelper;
		this.dismissListener = dismissListener;
		this.overlayItems = data;
		this.savedState = state;
		final GeoDataType dataType = data.get(0).getDataDescriptor().getType();
		this.dataLoader = dataType.createOverlayFactory(mapHelper);
		this.viewFactory = dataType.createViewFactory(mapHelper);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the inline layout has a close button, a title and a loading view, so in full-screen
		// mode closeButton and loadingView stay null, and showLoading and hideLoading do nothing.
		if (viewFactory.isInline()) {
			final View view = inflater.inflate(
					CalreLinLayouts.map_geo_callout_view, this);
			closeButton = view
					.findViewById(CalreLinIds.geo_callout_close_btn);
			closeButton.setOnClickListener(this);
			final TextView titleTV = (TextView) view
					.findViewById(CalreLinIds.geo_callout_title);
			titleTV.setText(dataType.getTitle(context, data));
			contentContainer = (ViewGroup) findViewById(CalreLinIds.geo_callout_content_container);
			final LayoutInflater calloutLoadInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadingView = calloutLoadInflater.inflate(
					CalreLinLayouts.geo_callout_content_view_load_progress_layout,
					null);
			contentContainer
					.addView(
							loadingView,
							new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									context.getResources()
											.getDimensionPixelSize(
													Dimens.geo_callout_content_view_min_height)));
		} else {
			// inflate with a root attaches the layout and returns that root, so here the container
			// is this view itself.
			contentContainer = (ViewGroup) inflater.inflate(
					CalreLinLayouts.map_geo_callout_view_full_screen, this);
		}
		// Focus is needed so that onKeyDown gets the back key.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	private static void setContent(final ViewGroup container,
			final CalloutContentView c) {
		container.removeAllViews();
		container.addView(c);
	}

	/**
	 * Passes false to setDetached on the task registered for this view, if there is one; the task
	 * is not cancelled here.
	 */
	private void cancelDataTask() {
		final AsyncLoader.LoadTask task = AsyncLoader.find(this);
		if (task != null) {
			task.setDetached(false);
		}
	}

	/**
	 * Returns null for an empty container and throws if the first child is not a
	 * CalloutContentView.
	 */
	private static CalloutContentView getContentView(final ViewGroup container) {
		CalloutContentView result = null;
		if (container.getChildCount() > 0) {
			final View content = container.getChildAt(0);
			if (content instanceof CalloutContentView) {
				result = (CalloutContentView) content;
			} else {
				throw new IllegalStateException(
						"GEO callout content must hold instance of CalloutContentView view.");
			}
		}
		return result;
	}

	private void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(GONE);
		}
	}

	private boolean hasDataLoader() {
		return dataLoader != null;
	}

	private static void dismiss(final Dismissible d) {
		if (d != null) {
			d.onDismiss();
		}
	}

	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onStart() {
		showLoading();
	}

	@Override
	public void onDismiss() {
		final DismissListener dl = dismissListener;
		if (dl != null) {
			dl.onClose(true);
		}
	}

	@Override
	public void onSuccess() {
		// A null content view means there is nothing to show, so the callout is closed instead.
		final CalloutContentView cv = viewFactory.createContent(
				contentContainer.getContext(), mapHelper, overlayItems, loadedData, savedState,
				dismissListener);
		if (cv == null) {
			dismiss(this);
		} else {
			hideLoading();
			setContent(contentContainer, cv);
		}
	}

	@Override
	public void onError() {
		dismiss(this);
	}

	@Override
	public void onLoaded(final Object data) {
		loadedData = data;
	}

	@Override
	public void load() throws Throwable {
		try {
			if (hasDataLoader()) {
				// Loading runs on the calling background thread; without a loader, loadedData stays null.
				loadedData = dataLoader.createOverlay(mapHelper, overlayItems);
			}
		} catch (final Throwable t) {
			MapLog.errorWithCause(TAG,
					"doInBackground :: failed to load data", t);
			// The error is logged, then rethrown so the failure reaches the caller of load.
			throw t;
		}
	}

	@Override
	public String getAssociatedAsyncTaskKey() {
		// The key is a fixed prefix followed by the enum name of the first item's type.
		return "WSI_load_geo_callout_data_task"
				+ overlayItems.get(0).getDataDescriptor().getType().name();
	}

	public GeoDataType getDataType() {
		// Handles an empty list, but the constructor has already read the first item.
		return overlayItems.size() == 0 ? GeoDataType.UNKNOWN
				: overlayItems.get(0).getDataDescriptor().getType();
	}

	@Override
	public Object getLoadedData() {
		return loadedData;
	}

	@Override
	protected void onAttachedToWindow() {
		MapLog.debug(TAG, "onAttachedToWindow :: GEO callout attached");
		super.onAttachedToWindow();
		AsyncLoader.LoadTask task = AsyncLoader.find(this);
		// The existing task is kept only when restoring from saved state. Otherwise any old task
		// is cancelled, and a new one is started and registered for this view.
		final boolean attach = savedState != null && task != null;
		if (attach) {
			task.attach(this);
		} else {
			if (task != null) {
				task.cancel(true);
			}
			task = new AsyncLoader.LoadTask(this);
			task.execute();
			AsyncLoader.register(this, task);
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.equals(closeButton) && dismissListener != null) {
			dismissListener.onClose(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		MapLog.debug(TAG, "onDetachedFromWindow :: GEO callout detached");
		cancelDataTask();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key is consumed whenever a listener is set, even if the factory does not allow
		// back to close the callout.
		if (KeyEvent.KEYCODE_BACK == keyCode && dismissListener != null) {
			if (viewFactory.isBackDismissible()) {
				dismissListener.onClose(true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After this, onDismiss, the close button and the back key no longer call any listener.
	 */
	void clearCallback() {
		dismissListener = null;
	}

	public Bundle saveState() {
		final Bundle result = new Bundle();
		// we are going to preserve the content. So, loading has to be removed.
		contentContainer.removeView(loadingView);
		final CalloutContentView content = getContentView(contentContainer);
		if (content != null) {
			content.saveState(result);
		}
		return result;
	}

}
