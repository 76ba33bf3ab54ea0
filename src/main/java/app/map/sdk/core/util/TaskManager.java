package app.map.sdk.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks of the map framework on one shared worker thread.
 */
public final class TaskManager {
    private static final TaskExecutor executor = new TaskExecutor();

    private TaskManager() {
    }

    public static TaskExecutor getExecutor() {
        return executor;
    }

    /**
     * Work run off the main thread.
     */
    public interface Task {
        void execute() throws Throwable;

        /**
         * Called with the last failure once every attempt has failed.
         */
        void onError(Throwable t) throws Throwable;
    }

    public static class TaskExecutor {
        /**
         * A single thread runs tasks one after another in submit order, so a slow or long-retrying
         * task delays every later one.
         */
        private final ExecutorService service = Executors.newSingleThreadExecutor();

        /**
         * Runs the task, trying up to attempts times with delayMillis between tries.
         */
        public void submit(final Task task, final int attempts, final int delayMillis) {
            service.submit(new Runnable() {
                @Override
                public void run() {
                    Throwable last = null;
                    // Zero or negative attempts still run the task once.
                    for (int i = 0; i < Math.max(1, attempts); i++) {
                        try {
                            task.execute();
                            return;
                        } catch (Throwable t) {
                            last = t;
                        }
                        // The delay also follows the last failed try, before onError is called.
                        try {
                            Thread.sleep(delayMillis);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            // An interrupt ends the retries early, and onError still gets the last
                            // failure.
                            break;
                        }
                    }
                    // Anything onError throws is dropped here.
                    try {
                        task.onError(last);
                    } catch (Throwable ignore) {
                    }
                }
            });
        }
    }
}
