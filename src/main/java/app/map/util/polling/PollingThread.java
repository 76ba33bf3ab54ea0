package app.map.util.polling;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belronor.android.framework.map.util.MapLog;

/**
 * Thread, that periodically polls specified callback for data.
 */
public class PollingThread extends HandlerThread {
	/**
	 * Name of thread, should correspond to polling target name
	 */
	private final String name;
	
	/**
	 * Poll message what
	 */
	private static final int DATA_POLL_MESSAGE = 1;
	
	
	/**
	 * Handler that used to schedule data polling
	 */
	private Handler handler;
	
	/**
	 * Data polling callback
	 */
	private PollingCallback callback;
	
	/**
	 * Flag, that indicates, wether looper is
	 * prepared and ready to accept messages
	 */
	private boolean started;
	
	/**
	 * Flag, that indicates, whether this thread
	 * is already released
	 */
	private boolean released;
	
	/**
	 * Flag that shows either data polling is currently paused
	 */
	private boolean paused;
	
	/**
	 * Constructs polling thread with specified name
	 * 
	 * @param name
	 *            name of thread
	 */
	public PollingThread(String name) {
		super(name);
		this.name = name;
	}
	
	/**
	 * Checks that this thread is already released
	 * @param errorMessage error message of {@link IllegalStateException} thrown in case when thread is released
	 * @throws IllegalStateException if thread is released
	 */
	private void checkNotReleased(String errorMessage) throws IllegalStateException {
		if(released) {
			throw new IllegalStateException(errorMessage);
		}
	}

	/**
	 * Releases and kills polling thread.
	 * NOTE: Executes asynchronously.
	 * 
	 * @throws IllegalStateException if thread is already released
	 */
	public synchronized void release() throws IllegalStateException {
		MapLog.debug(name, "release :: mCallback = " + callback);
		checkNotReleased("Cannot release already released polling thread");
		// stopPolling must run before released is set, because it throws once the thread is
		// released.
		stopPolling();
		callback = null;
		// quit returns false if the looper is not running yet; release still marks the thread
		// released.
		if(quit()) {
			MapLog.debug(name, "release :: successfully stoppded polling thread");
		}
		released = true;
	}
	
	/**
	 * Resumes polling, data will be polled with time interval returned by {@code getPollingPeriod()}
	 * NOTE: If no data polling callback is set, method will be skipped
	 * 
	 * @throws IllegalStateException if thread is already released
	 */
	public synchronized void resumePolling() throws IllegalStateException {
		MapLog.debug(name, "resumePolling :: mCallback = " + callback);
		checkNotReleased("Cannot resume polling on released polling thread");
		// Before the looper is ready the call does nothing; onLooperPrepared starts polling
		// instead, though paused stays true from any earlier stop.
		if(started && callback != null) {	
		  final long pollingPeriod = callback.getPollingPeriod();
			// A zero or negative period leaves polling paused and posts nothing.
			if (0 < pollingPeriod) {
			  MapLog.debug(name, "resumePolling :: resuming data polling, polling priod [" 
		        + pollingPeriod + "]");
				handler.removeMessages(DATA_POLL_MESSAGE);
				handler.sendEmptyMessage(DATA_POLL_MESSAGE);
				paused = false;
			} else {
	      MapLog.debug(name, "resumePolling :: resuming data polling, polling priod [" 
          + pollingPeriod + "]");
			}
		}
	}
	
	/**
	 * Sets polling callback.
	 * NOTE: If {@code mCallback == null} data polling will will be stopped.
	 * Also callback must return positive polling period. If don't, polling will be stopped
	 * NOTE: No callback should be set unless this thread has been started and no initial
	 * polling parameters specified at thread start AKA runtime initialized variant of data
	 * polling loop should not be applied.
	 * @param aCallback callback that will be used
	 * 		  for polling data on regular basis
	 * @throws IllegalStateException if thread is already released
	 */ 
	public synchronized void setPollingCallback(PollingCallback aCallback) throws IllegalStateException {
		MapLog.debug(name, "setDataPollingCallback :: callback = " + aCallback);
		checkNotReleased("Cannot schedule polling on released polling thread");
		if(started) {
			// Pending poll messages are removed before the new callback is set, so two poll chains
			// never run at once.
			stopPolling();
			callback = aCallback;
			// The first poll runs right away on the polling thread; later ones follow the
			// callback's period.
			handler.sendEmptyMessage(DATA_POLL_MESSAGE);
			MapLog.debug(name, "setDataPollingCallback :: successfully scheduled data polling; mCallback = " + callback);
		} else {
			MapLog.debug(name, "setDataPollingCallback :: polling will be started when looper is initialized");
			callback = aCallback;
		}
		paused = false;
	}
	
	/**
	 * Stops data polling, if the one was previously scheduled
	 * NOTE: To resume polling {@code resumePolling()} should be called.
	 * 
	 * @throws IllegalStateException if thread is already released
	 */
	public synchronized void stopPolling() throws IllegalStateException {
		MapLog.debug(name, "stopPolling :: mCallback = " + callback);
		checkNotReleased("Cannot stop polling on released polling thread");
		if(started) {
			handler.removeMessages(DATA_POLL_MESSAGE);
		}
		paused = true;
	}
	
	/**
	 * Handles data polling end schedules it.
	 */
	private class PollingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what != DATA_POLL_MESSAGE) {
				super.handleMessage(msg);
			} else {
			  // Runs on the polling thread while the public methods may change callback from other
			  // threads; fields are read without taking the lock, except when the next poll is scheduled.
			  if(callback != null) {
			    try {
	          callback.poll();
          } catch (Exception e) {
            MapLog.errorWithCause(name, 
                  "handleMessage :: got error while polling for data", e);
          } finally {
	          long period = 0L;
	          // The period is read again after each poll, so a callback can change its rate or
	          // stop by returning 0 or less.
	          synchronized (PollingThread.this) {
	            if(!paused && callback != null && 
	                0L < (period = callback.getPollingPeriod())) {
	              handler.sendEmptyMessageDelayed(DATA_POLL_MESSAGE, period);
	            }
	          }
          }
			  } else {
          MapLog.warn(name, 
              "handleMessage :: no data polling callback set, polling will be stopped");
          paused = true;
			  }
			}
		}

	}

	@Override
	protected synchronized void onLooperPrepared() {
		MapLog.debug(name, "onLooperPrepared :: mCallback = " + callback);
		handler = new PollingHandler();
		// Picks up a callback set before the thread started, unless polling was stopped or the
		// thread released meanwhile.
		if(!released && !paused && callback != null) {
			handler.sendEmptyMessage(DATA_POLL_MESSAGE);
		}
		// Set last, so the start-time message is the only one posted before public methods may
		// post their own.
		started = true;
	}
}
