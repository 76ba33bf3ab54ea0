/*
 * Runs a LoadCallback's load() on an AsyncTask worker thread and sends the result either to that
 * same loader or to a callback attached later. Tasks are kept in a static map under the callback's
 * key: register stores a task and find looks it up. A new callback can then attach to a running or
 * finished task. When the task is attached but has no callback yet, its data is cached until
 * attach() hands it over. Each delivery removes the map entry.
 */
package app.map.util;

import android.os.AsyncTask;

import com.belronor.android.framework.map.util.MapLog;

import java.util.HashMap;
import java.util.Map;

public class AsyncLoader {
	/**
	 * Keyed by getAssociatedAsyncTaskKey(). Registering twice with the same key replaces the
	 * earlier task.
	 */
	private static final Map<String, LoadTask> tasksByKey = new HashMap<String, LoadTask>();

	public static void register(LoadCallback aLoader, LoadTask aTask) {
		tasksByKey.put(aLoader.getAssociatedAsyncTaskKey(), aTask);
	}

	/**
	 * Returns null when nothing is registered under the key or the result was already delivered.
	 */
	public static LoadTask find(LoadCallback aLoadCallback) {
		return tasksByKey.get(aLoadCallback.getAssociatedAsyncTaskKey());
	}

	public static class LoadTask extends AsyncTask<Void, Void, Void> {

		private final LoadCallback loader;

		private LoadCallback loadCallback;
		/**
		 * Starts true, so results go back to the loader itself until setDetached(false) is called.
		 */
		private boolean detached = true;
		/**
		 * Set only when the task finishes while attached with no callback, so attach() can replay
		 * it later.
		 */
		private Object loadedData;
		private Throwable error;

		public LoadTask(LoadCallback aLoader) {
			loader = aLoader;
		}

		@Override
		protected void onPreExecute() {
			loader.onStart();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				loader.load();
			} catch (Throwable t) {
				MapLog.errorWithCause(LoadTask.class.getSimpleName(), "doInBackground :: load failed", t);
				error = t;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aNothing) {
			// Detached sends the result to the loader. Attached with no callback caches the data.
			// Attached with a callback delivers to it.
			if (detached) {
				deliver(loader, loader, error);
			} else if (loadCallback == null) {
				loadedData = loader.getLoadedData();
				// Returning here skips the removal below, so find() can still locate the task for
				// a later attach().
				return;
			} else {
				deliver(loadCallback, loader, error);
			}
			tasksByKey.remove(loader.getAssociatedAsyncTaskKey());
		}

		/**
		 * Data is always read from aSource, which did the loading, even when another callback
		 * receives it.
		 */
		private static void deliver(LoadCallback aTarget,
				LoadCallback aSource, Throwable aError) {
			if (aError == null) {
				aTarget.onLoaded(aSource.getLoadedData());
				aTarget.onSuccess();
			} else {
				aTarget.onError();
			}
		}

		public void setDetached(boolean aDetached) {
			detached = aDetached;
		}

		public void attach(LoadCallback aCallback) {
			loadCallback = aCallback;
			// A FINISHED task has already run onPostExecute, so the cached result or error is
			// delivered here directly.
			if (AsyncTask.Status.FINISHED == getStatus()) {
				tasksByKey.remove(loadCallback.getAssociatedAsyncTaskKey());
				if (error == null) {
					loadCallback.onLoaded(loadedData);
					loadCallback.onSuccess();
				} else {
					loadCallback.onError();
				}
			}
		}
	}

	public static interface LoadCallback {
		void load() throws Throwable;

		Object getLoadedData();
		void onLoaded(Object aData);
		void onStart();
		void onError();
		void onSuccess();

		String getAssociatedAsyncTaskKey();
	}
}
