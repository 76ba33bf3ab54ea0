package app.map.util.polling;

/**
 * Polling callback, used by polling thread to execute
 * polling tasks
 */
public interface PollingCallback {
	
	/**
	 * Gets period of polling
	 * @return polling period in milliseconds
	 */
	long getPollingPeriod();
	
	/**
	 * Method invoked by polling thread during 
	 * polling
	 */
	void poll();

}
